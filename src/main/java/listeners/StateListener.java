/*
 * Two no-argument hooks fired on open and on close.
 */
package listeners;

/**
 * 打开/关闭状态监听
 */
public interface StateListener {
    void onOpened();
    void onClosed();
}
