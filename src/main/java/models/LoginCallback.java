package models;

/**
 * 登录回调接口
 *
 * @param <T> 成功时的数据类型
 */
public interface LoginCallback<T> {

    /** 登录成功
     * @param data 成功回调数据 */
    void onSuccess(T data);

    /** 登录失败
     * @param msg 失败信息 */
    void fail(String msg);
}
