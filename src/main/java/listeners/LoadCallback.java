/*
 * Reports a loaded result of type T, or a failure with a path string.
 */
package listeners;

/**
 * 结果回调
 */
public interface LoadCallback<T> {
    void onLoaded(T result);
    void fail(String path);
}
