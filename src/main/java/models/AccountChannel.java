/*
 * Base type for a login channel. It holds id, name and channel strings set by the constructor and
 * serializes them to JSON. Subclasses supply login, which reports a ChannelInfo or a failure
 * message through LoginCallback.
 */
package models;

import androidx.annotation.NonNull;

import com.eclipsesource.json.JsonObject;

/**
 * 账号登录渠道
 */
public abstract class AccountChannel {

    /**
     * 渠道id
     */
    public String id;

    /**
     * 渠道名称
     */
    public String name;
    /**
     * 渠道
     */
    public String channel;

    public AccountChannel(String id, String name, String channel) {
        this.id = id;
        this.name = name;
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Null fields become JSON null, and toString returns this object's compact text.
     */
    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.set("id", id);
        object.set("name", name);
        object.set("channel", channel);
        return object;
    }

    @NonNull
    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * 登录接口
     */
    public abstract void login(LoginCallback<ChannelInfo> callback);
}
