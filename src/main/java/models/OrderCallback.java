package models;

/**
 * 订单回调接口
 */
public interface OrderCallback {

    /**
     * 成功
     */
    void onSuccess(PayResult result);

    /**
     * 取消
     */
    void onCancel(PayResult result);

    /**
     * 失败
     */
    void onError(PayResult result,String msg);
}
