/*
 * Builds the JSON bodies for a payment report and a login request. Each call returns a new object
 * with every argument set, and null strings become JSON null.
 */
package models;

import com.eclipsesource.json.JsonObject;

/**
 * 请求信息实体对象
 */
public class RequestBodies {

    /**
     * 构建支付上报参数
     */
    public static JsonObject buildPayReport(String payStatus, String payId, String orderId, String channelName, String priceStr, String openId, String channlePayId, String reportMethodName) {
        JsonObject json=new JsonObject();
        // Keys differ from parameter names: orderId goes to sdkOrderId, channlePayId to
        // channelOrderId, and reportMethodName to reportType.
        json.set("status",payStatus);
        json.set("payId",payId);
        json.set("sdkOrderId",orderId);
        json.set("channelName",channelName);
        json.set("price",priceStr);
        json.set("openId",openId);
        json.set("channelOrderId",channlePayId);
        json.set("reportType",reportMethodName);
        return json;
    }

    /**
     * 构建登录请求参数
     */
    public static JsonObject buildLoginBody(String token, String openId, String channel, int gameId, String cv, int isMoreServer) {
        JsonObject json=new JsonObject();
        json.set("token",token);
        json.set("openId",openId);
        json.set("channel",channel);
        // gameId and isMoreServer are written as JSON numbers, the latter under the key
        // bMoreServer.
        json.set("gameId",gameId);
        json.set("cv",cv);
        json.set("bMoreServer",isMoreServer);
        return json;
    }
}
