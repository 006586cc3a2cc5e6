package listeners;

import com.eclipsesource.json.JsonValue;

/**
 * 通用回调接口
 */
public interface ResponseHandler {

    /** 状态码：成功 */
    int STATUS_SUCCESS = 1;
    /** 状态码：失败 */
    int STATUS_FAILED = 2;
    /** 状态码：取消 */
    int STATUS_CANCELED = 3;

    /**
     * 通用响应回调
     * @param data 响应数据 JSON
     */
    void onSuccess(JsonValue data);

    /**
     * 登录回调
     * @param data 用户数据 JSON
     */
    void onLogin(JsonValue data);

    /**
     * 支付响应回调
     * @param data 支付响应数据 JSON
     */
    void onPay(JsonValue data);
}
