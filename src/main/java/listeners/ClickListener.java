/*
 * Five no-argument hooks for an ad's open, close, reload, cancel and click.
 */
package listeners;

/**
 * 广告事件回调接口
 */
public interface ClickListener {
    void onOpen();
    void onClose();
    void onReload();
    void onCancel();
    void onClick();
}
