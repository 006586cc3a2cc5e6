package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

/**
 * The COP parameters: the defaults from the settings file, the remote ones, an override, and
 * the effective set made of the three (later ones win). Every change dispatches eventOnCopUpdate.
 */
public class ParamConfig {
    private static JsonObject defaultConfig;
    private static JsonObject remoteConfig;
    private static JsonObject overrideConfig;
    private static JsonObject effectiveConfig = new JsonObject();

    public static JsonObject getDefaultConfig() {
        return defaultConfig;
    }

    public static JsonObject getRemoteConfig() {
        return remoteConfig;
    }

    public static JsonObject getOverrideConfig() {
        return overrideConfig;
    }

    public static JsonObject getEffectiveConfig() {
        return effectiveConfig;
    }

    public static void setDefaultConfig(JsonObject config) {
        defaultConfig = config;
        update();
    }

    public static void setRemoteConfig(JsonObject config) {
        remoteConfig = config;
        update();
    }

    /** A null override clears it. */
    public static void setOverrideConfig(JsonObject config) {
        overrideConfig = config;
        update();
    }

    private static void update() {
        JsonObject effective = new JsonObject();
        for (JsonObject part : new JsonObject[]{defaultConfig, remoteConfig, overrideConfig}) {
            if (part != null) {
                ULTool.mergeJson(effective, part, true);
            }
        }
        effectiveConfig = effective;
        ULEventDispatcher.getInstance().dispatchEvent("eventOnCopUpdate", effective);
    }
}
