package cn.norrovia.base;

import android.content.Context;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.SharedPreferencesUtil;
import cn.norrovia.utils.ULHttpUtil;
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

    /** A null override clears it. It is kept in prefs ul_mc_config for the next start. */
    public static void setOverrideConfig(JsonObject config) {
        overrideConfig = config;
        SharedPreferencesUtil.getInstance().putString(NorroVia.getApplication(), MC_CONFIG, "coverCop", config == null ? "" : config.toString());
        update();
    }

    public static final String MC_CONFIG = "ul_mc_config";

    /** The test COP address while that switch is on (module check), else the settings' cop_url. */
    public static String getCopUrl(Context context) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        if (prefs.getBoolean(context, MC_CONFIG, "isTestCopOpen", false)) {
            return prefs.getString(context, MC_CONFIG, "testCopAddr", "");
        }
        return ULTool.getConfigString("cop_url", "");
    }

    /**
     * At start: the kept override comes back, and the remote COP is fetched, with the COP debug
     * city, provider and template while that mode is on. Reply {code:0, data:{...}}.
     */
    public static void start(Context context) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        overrideConfig = ULTool.toJsonObject(ULTool.parseJson(prefs.getString(context, MC_CONFIG, "coverCop", "")), null);
        update();
        HashMap<String, String> params = new HashMap<>();
        params.put("gameId", ULConfig.getGameId());
        if (prefs.getBoolean(context, MC_CONFIG, "isCopDebugOpen", false)) {
            params.put("cityId", String.valueOf(prefs.getInt(context, MC_CONFIG, "copDebugCityId", 0)));
            params.put("providerId", String.valueOf(prefs.getInt(context, MC_CONFIG, "copDebugProviderId", 0)));
            params.put("templateId", prefs.getString(context, MC_CONFIG, "copDebugTemplateId", ""));
        }
        ULHttpUtil.executeRequest(new ULHttpUtil.HttpRequest(getCopUrl(context), null, params, ULHttpUtil.ULHttpMethod.GET),
                new ULHttpUtil.ResponseCallback.JsonResponseCallback() {
                    @Override
                    public void onJsonSuccess(JsonValue result) {
                        JsonObject reply = ULTool.toJsonObject(result, null);
                        if (ULTool.getInt(reply, "code", -1) == 0) {
                            setRemoteConfig(ULTool.getJsonObject(reply, "data", new JsonObject()));
                        } else {
                            onError(String.valueOf(result));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        AppLogger.warn("ParamConfig", "remote COP not fetched: " + msg);
                    }
                });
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
