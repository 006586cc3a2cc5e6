package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import ads.AdvLogger;
import cn.norrovia.base.AppLogger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ParamConfig;
import cn.norrovia.utils.ULTool;

/**
 * The game's ad requests and their answers. The slots in the settings ({@link #SLOTS_KEY}: advId →
 * {module, type, placementId}) say which ad module shows an advId and as which of its ad objects
 * ({@code cn.norrovia.module.sdk.<module><type>}). Answers go to the game as
 * {@code {advId, tag, userData, code, msg[, data]}}, code 1 for success.
 */
public class ULAdvManager {
    public static final String TAG = "ULAdvManager";
    public static final String SLOTS_KEY = "o_sdk_adv_slots";
    /** The advId of the splash slot shown at launch; none when empty. */
    public static final String SPLASH_KEY = "s_sdk_adv_splash_id";

    public static final String CMD_SHOW_RESULT = "/c/showAdvResult";
    public static final String CMD_CLICK_RESULT = "/c/clickAdvResult";
    public static final String CMD_CLOSE_RESULT = "/c/closeAdvResult";
    public static final String CMD_REWARD_RESULT = "/c/rewardAdvResult";
    public static final String CMD_COMPLETE_RESULT = "/c/completeAdvResult";
    public static final String CMD_LOAD_RESULT = "/c/loadAdvResult";

    public enum typeExp {banner, inter, interVideo, video, template, embed, splash}

    public enum oldTypeExp {interstitial, fullscreen, embedded}

    /** The ad modules by name, registered where NorroViaManager creates the modules. */
    public static final Map<String, ULAdvBase> moduleMap = new HashMap<>();

    /** The slot of an advId in the settings, or null. */
    public static JsonObject getSlot(String advId) {
        return ULTool.getJsonObject(ULTool.getConfigJsonObject(SLOTS_KEY, null), advId, null);
    }

    /** The game's show request {advId, tag, userData}. */
    public static void showAdv(JsonObject request) {
        ULAdvObjectBase adv = findAdv(request, CMD_SHOW_RESULT);
        if (adv != null) {
            adv.show(request);
        }
    }

    /** The game's close request {advId, userData}. */
    public static void closeAdv(JsonObject request) {
        ULAdvObjectBase adv = findAdv(request, CMD_CLOSE_RESULT);
        if (adv != null) {
            adv.closeAdv(request);
        }
    }

    /** The game's click on a native ad it drew {advId, tag}. */
    public static void clickNativeAdv(JsonObject request) {
        ULAdvObjectBase adv = findAdv(request, CMD_CLICK_RESULT);
        if (adv instanceof ULAdvNativeObjectBase) {
            ((ULAdvNativeObjectBase) adv).onNativeAdvClick(request);
        }
    }

    /** The game closed a native ad it drew {advId}. */
    public static void closeNativeAdv(JsonObject request) {
        ULAdvObjectBase adv = findAdv(request, CMD_CLOSE_RESULT);
        if (adv instanceof ULAdvNativeObjectBase) {
            ((ULAdvNativeObjectBase) adv).onNativeAdvClose(request);
        }
    }

    /**
     * At launch, in the splash activity: requests and shows the splash slot the settings name
     * (type Splash or NativeSplash). Returns its object, or null when there is none.
     */
    public static ULAdvObjectBase showSplash() {
        String advId = ULTool.getConfigString(SPLASH_KEY, "");
        JsonObject slot = getSlot(advId);
        if (slot == null) {
            return null;
        }
        String name = NorroViaManager.MODULE_PACKAGE + ULTool.getString(slot, "module", "") + ULTool.getString(slot, "type", "");
        ULAdvObjectBase adv;
        try {
            adv = (ULAdvObjectBase) Class.forName(name).getConstructor(String.class).newInstance(ULTool.getString(slot, "placementId", ""));
        } catch (ReflectiveOperationException | ClassCastException e) {
            AppLogger.error(TAG, "no splash " + name + ": " + e);
            return null;
        }
        AdvLogger.getInstance().appendLines(TAG, "showSplash", advId);
        adv.prepare();
        adv.requestAd();
        adv.showSplash(new JsonObject().add("advId", advId));
        return adv;
    }

    /** The object of the request's slot, created by its module on first use; a failure answer when there is none. */
    static ULAdvObjectBase findAdv(JsonObject request, String resultCmd) {
        String advId = ULTool.getString(request, "advId", "");
        AdvLogger.getInstance().appendLines(TAG, resultCmd, advId);
        JsonObject slot = getSlot(advId);
        ULAdvBase module = moduleMap.get(ULTool.getString(slot, "module", ""));
        ULAdvObjectBase adv = module == null ? null : module.getAdvObject(ULTool.getString(slot, "type", ""), ULTool.getString(slot, "placementId", ""));
        if (adv == null) {
            AppLogger.error(TAG, "no ad for advId " + advId);
            sendResult(resultCmd, request, 0, "广告位未配置:" + advId, null);
        }
        return adv;
    }

    // ---- answers to the game ----

    /** Sends cmd to the game with the request's advId, tag and userData; returns the data sent. */
    public static JsonObject sendResult(String cmd, JsonValue request, int code, String msg, JsonObject data) {
        JsonObject req = ULTool.toJsonObject(request, new JsonObject());
        JsonObject result = new JsonObject()
                .add("advId", ULTool.getString(req, "advId", ""))
                .add("tag", ULTool.getString(req, "tag", ""))
                .add("userData", ULTool.getString(req, "userData", ""))
                .add("code", code)
                .add("msg", msg == null ? "" : msg);
        if (data != null) {
            result.add("data", data);
        }
        NorroViaManager.JsonRpcCall(cmd, result);
        return result;
    }

    /** Native ad data for a show request. */
    public static void sendAdvResult(JsonObject request, String advId, int code, String msg, JsonObject data) {
        AdvLogger.getInstance().appendLines(TAG, CMD_LOAD_RESULT, advId, msg);
        sendResult(CMD_LOAD_RESULT, request, code, msg, data);
    }

    public static void sendClickResult(JsonObject request, int code, String msg) {
        sendResult(CMD_CLICK_RESULT, request, code, msg, null);
    }

    /** The answer to a close request. */
    public static void sendCloseResult(JsonValue request, int code, String msg) {
        sendResult(CMD_CLOSE_RESULT, request, code, msg, null);
    }

    // ---- player flags (shown on the debug page), set by the remote config ----

    public static boolean isAdvRiskUser() {
        return ULTool.getBoolean(ParamConfig.getEffectiveConfig(), "b_sdk_adv_risk_user", false);
    }

    public static boolean isAdvBlackListUser() {
        return ULTool.getBoolean(ParamConfig.getEffectiveConfig(), "b_sdk_adv_black_list_user", false);
    }
}
