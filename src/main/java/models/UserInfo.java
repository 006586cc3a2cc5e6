/*
 * Holds a logged-in user's IDs, login key, channel and server list, with getters, setters and a
 * JSON form that toString uses. The four strings and the array are public and mutable, and no
 * method validates them.
 */
package models;

import androidx.annotation.NonNull;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

/**
 * 用户信息模型
 */
public class UserInfo {

    /** OpenID */
    public String openId;

    /** 平台侧用户 ID */
    public String ogUserId;

    /** 用户登录 key */
    public String userLoginKey;

    /** 渠道标识 */
    public String channel;

    /** 服务器列表 */
    public JsonArray serverList;

    /**
     * Leaves all fields null, so toJson then writes null for each key.
     */
    public UserInfo() {
    }

    public String getChannel() { return channel; }

    public String getOgUserId() { return ogUserId; }

    public String getOpenId() { return openId; }

    public JsonArray getServerList() { return serverList; }

    public String getUserLoginKey() { return userLoginKey; }

    public void setChannel(String channel) { this.channel = channel; }

    public void setOgUserId(String ogUserId) { this.ogUserId = ogUserId; }

    public void setOpenId(String openId) { this.openId = openId; }

    public void setServerList(JsonArray serverList) { this.serverList = serverList; }

    public void setUserLoginKey(String userLoginKey) { this.userLoginKey = userLoginKey; }

    /**
     * Keys match the field names; null fields become JSON null. serverList is inserted as the same
     * array instance, so later edits to that array show in this object.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.set("openId", openId);
        json.set("ogUserId", ogUserId);
        json.set("userLoginKey", userLoginKey);
        json.set("channel", channel);
        // The guard is needed because set does not accept a null JsonValue, unlike the string
        // overload, which maps null to JSON null.
        json.set("serverList", serverList == null ? Json.NULL : serverList);
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the compact JSON text, so the output includes the login key.
        return toJson().toString();
    }

    /**
     * Keeps the caller's array reference, so the caller and this object share one server list.
     */
    public UserInfo(String openId, String ogUserId, String userLoginKey, String channel, JsonArray serverList) {
        this.openId = openId;
        this.ogUserId = ogUserId;
        this.userLoginKey = userLoginKey;
        this.channel = channel;
        this.serverList = serverList;
    }
}
