package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

import cn.norrovia.utils.ULTool;

/**
 * The settings file shipped in assets, with the options the modules add to it.
 */
public class ULConfig {
    public static final String FILE_NAME = "norrovia_config.json";
    public static JsonObject configJson = new JsonObject();

    public static String getGameId() {
        return ULTool.getString(configJson, "gameId", "");
    }

    public static String getBaseUrl() {
        return ULTool.getString(configJson, "s_sdk_base_url", "");
    }

    public static String getOnlineBaseUrl() {
        return ULTool.getString(configJson, "s_sdk_online_base_url", "");
    }
}
