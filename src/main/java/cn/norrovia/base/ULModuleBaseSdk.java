package cn.norrovia.base;

import android.app.Activity;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Random;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ResUtils;
import cn.norrovia.utils.SharedPreferencesUtil;
import cn.norrovia.utils.ULDialog;
import cn.norrovia.utils.ULTool;

/**
 * Base of a channel module (login, pay, exit, store page). The channel adds its options to the
 * settings in appendChannelInfo; the framework hands it the game's pay (requestPay, which builds a
 * PayRequest from the pay config entry and calls doPay), exit and store-page calls; the channel
 * reports back through onPayResult and notifyExitResult.
 */
public abstract class ULModuleBaseSdk extends ULBaseModule {
    public static final String TAG = "ULModuleBaseSdk";

    public enum exitState {exitConfirm, exitCancel}

    public enum payState {paySuccess, payFailed, payCancel}

    public enum sortLoopLevel {}

    /** This channel's settings and state, as the registry keeps them. */
    public static JsonObject moduleConfig = new JsonObject();
    public static JsonObject moduleState = new JsonObject();

    public static class ModuleRegistry {
        public static JsonObject config;
        public static JsonObject state;

        public static void setConfig(JsonObject c) {
            config = c;
        }

        public static void setState(JsonObject s) {
            state = s;
        }
    }

    /** One pay: the game's data, the product code of its pay config entry and a new CP order id. */
    public static class PayRequest {
        private final JsonValue payData;
        private final String payCode;
        private final String orderId;

        public PayRequest(JsonValue payData, String payCode) {
            this.payData = payData;
            this.payCode = payCode;
            this.orderId = System.currentTimeMillis() + String.format("%04d", new Random().nextInt(10000));
        }

        public JsonValue getPayData() {
            return payData;
        }

        public String getPayCode() {
            return payCode;
        }

        public String getOrderId() {
            return orderId;
        }
    }

    public abstract String getPayInfoKey();

    public abstract void onExit(exitState state);

    public abstract void exitGame(JsonValue jsonValue);

    public abstract void onExtraCall(JsonValue jsonValue);

    public abstract sortLoopLevel getSortLoopLevel();

    public abstract String getChannelInfo(String s);

    public abstract String getChannelExtra(String s);

    public abstract void doPay(PayRequest payInfo, boolean isDebugMode);

    public abstract void onPayState(payState state);

    public abstract JsonObject appendChannelInfo(JsonObject jo);

    public abstract void openAppStore(JsonValue jsonValue);

    @Override
    public JsonObject onCollectOptions(JsonObject options) {
        return appendChannelInfo(options);
    }

    /** The per-payId entries {proName, price (fen), payCode} of the COP key. */
    public static JsonObject getPayConfig(String key) {
        return ULTool.getJsonObject(ParamConfig.getEffectiveConfig(), key, null);
    }

    public static boolean isRetryDialogEnabled() {
        return ULTool.getCopInt("i_sdk_common_login_retry_dialog", 0) == 1;
    }

    public static void showRetryDialog(Activity activity, ULDialog.ClickListener retry, ULDialog.ClickListener exit) {
        ULDialog.getInstance().showConfirmDialog(activity,
                ResUtils.getString(activity, "ul_channel_force_login_message", "请登录后进入游戏"),
                ResUtils.getString(activity, "ul_btn_exit", "退出"),
                ResUtils.getString(activity, "ul_btn_reconnect", "重新登录"), exit, retry);
    }

    /** Login needs the game activity to show on. */
    public boolean canLogin() {
        return NorroViaManager.getActivity() != null;
    }

    public void enableLogin() {
        moduleState.set("loginEnabled", true);
    }

    /** The game's pay {payId, userData, ...}; debug pay (prefs ul_mc_config debugPayPrice > 0) uses debugPayCode. */
    public void requestPay(JsonValue payData) {
        JsonObject data = ULTool.toJsonObject(payData, new JsonObject());
        JsonObject entry = ULTool.getJsonObject(getPayConfig(getPayInfoKey()), ULTool.getString(data, "payId", ""), null);
        if (entry == null) {
            AppLogger.warn(TAG, "requestPay: no pay config for " + data);
            onPayResult(payState.payFailed, data, "", "", false);
            return;
        }
        Activity activity = NorroViaManager.getActivity();
        boolean debug = SharedPreferencesUtil.getInstance().getInt(activity, "ul_mc_config", "debugPayPrice", 0) > 0;
        String payCode = debug ? SharedPreferencesUtil.getInstance().getString(activity, "ul_mc_config", "debugPayCode", "ul_test")
                : ULTool.getString(entry, "payCode", "");
        doPay(new PayRequest(data, payCode), debug);
    }

    /** Tells the game the pay result (/c/payResult) and reports it (eventULAccountTask). */
    public void onPayResult(payState state, JsonObject payData, String channelOrderId, String cpOrderId, boolean debug) {
        String payId = ULTool.getString(payData, "payId", "");
        JsonObject ret = new JsonObject();
        ret.set("code", state == payState.paySuccess ? 1 : state == payState.payCancel ? 2 : 0);
        ret.set("msg", state == payState.paySuccess ? "支付成功" : state == payState.payCancel ? "支付取消" : "支付失败");
        ret.set("payId", payId);
        ret.set("userData", ULTool.getString(payData, "userData", ""));
        onPayState(state);
        NorroViaManager.JsonRpcCall("/c/payResult", ret);
        String price = String.valueOf(ULTool.getDouble(ULTool.getJsonObject(getPayConfig(getPayInfoKey()), payId, null), "price", 0) / 100);
        ULEventDispatcher.getInstance().dispatchEvent("eventULAccountTask", ULTool.buildEventArgs(new String[]{"2",
                getClass().getSimpleName(), channelOrderId, price, state == payState.paySuccess ? "success" : state == payState.payCancel ? "cancel" : "failed",
                payId, "", cpOrderId}));
    }

    /** Confirm ends the game; cancel tells the game (/c/exitGameResult). */
    public void notifyExitResult(exitState state, JsonValue value) {
        onExit(state);
        if (state == exitState.exitConfirm) {
            NorroViaManager.exitGame();
        } else {
            JsonObject ret = new JsonObject().add("code", 0).add("msg", "取消退出");
            ret.set("userData", ULTool.getString(ULTool.toJsonObject(value, null), "userData", ""));
            NorroViaManager.JsonRpcCall("/c/exitGameResult", ret);
        }
    }
}
