package listeners;

import com.eclipsesource.json.JsonObject;

/**
 * 渠道处理器
 */
public interface ChannelHandler {

    /**
     * 解析渠道名称
     * @param key 渠道原始标识
     * @return 渠道名称
     */
    String resolveName(String key);

    /**
     * 处理 SDK 退出
     */
    void onExit();

    /**
     * Login, pay and logout take no arguments, so any state they need must be held by the
     * implementer.
     */
    void onLogin();

    void onPay();

    /**
     * 转换渠道数据格式
     * @param raw 原始数据 JSON
     * @return 转换后的 JSON
     */
    JsonObject transform(JsonObject raw);

    void onLogout();

    /**
     * 解析渠道标识
     * @param key 渠道原始标识
     * @return 渠道标识
     */
    String resolveKey(String key);
}
