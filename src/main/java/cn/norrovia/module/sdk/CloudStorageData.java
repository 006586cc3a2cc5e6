package cn.norrovia.module.sdk;

import com.eclipsesource.json.JsonObject;

/**
 * One cloud save: the player (openId), its version, the game's data (content), the install that
 * wrote it (userId) and when it was uploaded.
 */
public class CloudStorageData {
    public String openId = "";
    public int version;
    public String content = "";
    public String userId = "";
    public long uploadTime;

    public String toJsonString() {
        return new JsonObject().add("openId", openId).add("version", version).add("content", content)
                .add("userId", userId).add("uploadTime", uploadTime).toString();
    }
}
