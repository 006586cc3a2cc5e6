/*
 * Registers an ad provider module. On module init it sets up events, creates a fresh native ad
 * loader and starts the ad SDK through MiMoNewSdk.init, reporting the outcome with onInitFinished.
 * When moduleMap already holds the ULAdvXToutiao key, SDK start can be deferred: either the
 * dispatch of eventULAdvXToutiaoInitiated or a later eventInitULAdvXiaomi event leads to initSdk.
 * The banner and interstitial slot classes use ADV_NAME as their config name and getTag as their
 * module name.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.NativeAdvLoader;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.AppLogger;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import ads.AdvLogger;

public class ULAdvXiaomi extends ULAdvBase {

    public final static String ADV_NAME = "ULXiaomiAdv";
    public final static String NATIVE_ADV_NAME = "ULXiaomiNativeAdv";
    public final static String TAG = "ULAdvXiaomi";

    /**
     * The module-wide native ad loader; replaced with a new instance on every onInitModule call.
     */
    public static NativeAdvLoader nativeAdvLoader = new NativeAdvLoader();

    /**
     * Gives a printable message for an SDK error, and a fixed fallback text when the error is
     * null.
     */
    public static String getErrorMessage(MMAdError error) {
        return error != null ? error.toString() : "未知错误";
    }

    @Override
    public void onInitModule() {
        AppLogger.info(TAG, "onInitModule!");
        // initEvents runs before the dependency check, so the eventInitULAdvXiaomi listener
        // already exists when the SDK start is deferred.
        initEvents();
        initNativeAdvLoader();
        // 依赖头条广告初始化完成以后再进行初始化动作
        if (!ULAdvManager.moduleMap.keySet().contains("ULAdvXToutiao")) {
            AppLogger.info(TAG, TAG + "先初始化");
            initSdk();
        } else {
            // With that module key present, the SDK starts here only if dispatchEvent returns
            // true. Otherwise nothing starts in this method, and the listener added by initEvents
            // is the remaining path to initSdk.
            if (ULEventDispatcher.getInstance().dispatchEvent("eventULAdvXToutiaoInitiated", null)) {
                AppLogger.info(TAG, TAG + "后初始化");
                initSdk();
            }
        }
    }

    public final void initSdk() {
        // Config values are read on every call. A missing app id becomes "0" and a missing app
        // name becomes an empty string.
        String appId = ULTool.getConfigString(ULConfig.configJson, "s_sdk_adv_xiaomi_appid", "0");
        String appName = ULTool.getConfigString(ULConfig.configJson, "app_name", "");
        // Uses default builder settings. The listener reports the result through onInitFinished:
        // on success before the AdvLogger entry, on failure after it.
        MiMoNewSdk.init(NorroVia.getApplication(), appId, appName, new MIMOAdSdkConfig.Builder().build(), new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                AppLogger.info(TAG, "onSuccess:sdk init success");
                onInitFinished(true);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "onInitModule", "onSucceed:sdk init success"));
            }

            @Override
            public void onFailed(int code) {
                AppLogger.error(TAG, "onFailed:code=" + code);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "onInitModule", "onFailed:sdk init failed because: code=" + code));
                onInitFinished(false);
            }
        });
    }

    @Override
    public void onRelease() {

    }


    /**
     * Replaces the shared static loader. Code that kept the previous instance still holds the old
     * one, while getNativeAdvLoader returns the new one.
     */
    public final void initNativeAdvLoader() {
        nativeAdvLoader = new NativeAdvLoader();
    }

    public static NativeAdvLoader getNativeAdvLoader() {
        return nativeAdvLoader;
    }

    @Override
    public String getAdvInfo(String str) {
        return null;
    }

    @Override
    public String getExtraInfo(final String key) {
        return null;
    }

    @Override
    public JsonObject handleCustomConfig(JsonObject customAdv) {
        return null;
    }

    @Override
    public void dispatchShowCallback(String data) {
        ULEventDispatcher.getInstance().dispatchEvent("eventShowXiaomiAdvCallBack", data);
    }

    @Override
    public void initEvents() {
        // Hands the base class the show event name together with ten ad type names.
        addCallEvent("eventShowXiaomi", "Inter", "InterVideo", "Video", "Banner", "Template", "TemplateInter", "TemplateBanner", "NativeInter", "NativeBanner", "NativeEmbed");
        // Registered with priority -1. Every delivery of this event runs initSdk again, so
        // repeated events repeat the SDK init.
        ULEventDispatcher.getInstance().addListener("eventInitULAdvXiaomi", -1, new ULEvent.Listener() {
            @Override
            public void onEvent(ULEvent event) {
                event.consume();
                AppLogger.info(TAG, TAG + "被通知初始化");
                initSdk();
            }
        });
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static entry point that only calls initSdk on the given module.
     */
    public static void runInitSdk(ULAdvXiaomi xiaomi) {
        xiaomi.initSdk();
    }
}
