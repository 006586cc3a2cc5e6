/*
 * Groups four small callback interfaces. Nested interfaces are implicitly static, so each one
 * declares its own T independent of the outer Callbacks<T>.
 */
package listeners;

/**
 * 回调接口集合
 */
public interface Callbacks<T> {

    /**
     * 结果回调
     */
    interface ResultCallback<T> {
        void onSuccess(T result);
        void onError(Object error);
    }

    /**
     * 操作回调
     */
    interface ActionCallback {
        void onDone();
        void onError(Object error);
    }

    /**
     * 带值回调
     */
    interface ValueCallback<T> {
        void onValue(T value);
    }

    /**
     * 无参回调
     */
    interface VoidCallback {
        void onComplete();
    }
}
