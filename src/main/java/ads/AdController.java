/*
 * Runs a main-thread scheduler that shows the enabled built-in ad slots through ULAdvManager once
 * ad config is loaded and NorroViaManager.initialized is true. loadConfig must run before start
 * can pass its gate. Until both conditions hold, start reposts itself every 5 seconds. After that,
 * the banner slot and the timed-interstitial slot each re-show on their own self-reposting Handler
 * loop, while the cross-promotion slot is shown once. The config fields and the started flag are
 * shared by these calls, and the Handler runs every reposted step on the main thread.
 */
package ads;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.AppLogger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * 广告控制器 — 管理各类广告的调度
 * 单例模式，管理广告的定时加载与刷新
 */
public class AdController {

    public static final String TAG = "NorroViaAdvController";

    /** 主动横幅广告 ID */
    public static final String ACTIVE_BANNER_ID = "sdk_active_banner";
    /** 定时插屏广告 ID */
    public static final String TIMING_INTER_ID = "sdk_timing_inter";
    /** 跨游展示广告 ID */
    public static final String CROSS_PROMOTION_ID = "sdk_cross_promotion";

    /** 默认横幅刷新间隔(毫秒) */
    public static final int DEFAULT_BANNER_INTERVAL_MS = 60000;
    /** 默认插屏刷新间隔(毫秒) */
    public static final int DEFAULT_INTER_INTERVAL_MS = 180000;

    // 配置
    public int bannerIntervalMs = DEFAULT_BANNER_INTERVAL_MS;
    /**
     * Timed interstitial period in milliseconds. Unlike the banner period, loadConfig puts no
     * lower bound on it.
     */
    public int interInterval = DEFAULT_INTER_INTERVAL_MS;
    public boolean activeBannerEnabled = false;
    public boolean crossPromotionEnabled = false;
    public boolean timingInterEnabled = false;

    /**
     * Bound to the main Looper, so every retry and loop tick posted here runs on the UI thread.
     */
    public Handler handler;
    public boolean started = false;
    public boolean configLoaded = false;

    public static AdController instance;

    public AdController() {
        ensureHandler();
    }

    public static void loopBanner(AdController controller, String tag) {
        controller.loopBanner(tag);
    }

    public static AdController getInstance() {
        synchronized (AdController.class) {
            if (instance == null) {
                instance = new AdController();
            }
        }
        return instance;
    }

    public final void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * 加载广告配置
     */
    public void loadConfig() {
        activeBannerEnabled = ULTool.getConfigBoolean("b_sdk_adv_open_sdk_active_banner", false);
        crossPromotionEnabled = ULTool.getConfigBoolean("b_sdk_adv_open_sdk_cross_promotion", false);
        timingInterEnabled = ULTool.getConfigBoolean("b_sdk_adv_open_sdk_timing_inter", false);
        bannerIntervalMs = ULTool.getConfigInt("i_sdk_adv_sdk_active_banner_refresh_interval", DEFAULT_BANNER_INTERVAL_MS);
        interInterval = ULTool.getConfigInt("i_sdk_adv_sdk_timing_inter_refresh_interval", DEFAULT_INTER_INTERVAL_MS);
        // Clamps the banner period to at least 60 s. A configured 30000 becomes 60000, while 90000
        // is kept.
        if (bannerIntervalMs < 60000) {
            bannerIntervalMs = 60000;
        }
        configLoaded = true;
    }

    /**
     * 启动广告调度，配置或 SDK 未就绪时 5 秒后重试
     */
    public void start() {
        AppLogger.debug(TAG, "start");
        if (started) return;
        // Both loadConfig and SDK initialization must have happened. Otherwise start retries in 5
        // s, with no limit on the number of retries.
        if (!configLoaded || !NorroViaManager.initialized) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdController.this.start();
                }
            }, 5000L);
            return;
        }

        AppLogger.debug(TAG, "ready");
        if (activeBannerEnabled) {
            loopBanner(ACTIVE_BANNER_ID);
        }
        if (crossPromotionEnabled) {
            loadAd(CROSS_PROMOTION_ID);
        }
        if (timingInterEnabled) {
            loopTimingInter(TIMING_INTER_ID);
        }
        // Set only after the loops are scheduled, so a retry that gets this far posts them once.
        started = true;
    }

    /**
     * 加载广告 — 通过 ULAdvManager.showAdv
     */
    public final void loadAd(String tag) {
        // advId and tag both carry the slot ID, and userData is the text of an empty JSON object.
        JsonObject args = new JsonObject();
        args.set("advId", tag);
        args.set("tag", tag);
        args.set("userData", "{}");
        ULAdvManager.showAdv(args);
    }

    /**
     * 循环横幅广告
     */
    public final void loopBanner(final String tag) {
        // Shows the ad now, then posts the next tick. The period is read at post time, so a later
        // change by loadConfig applies from the next tick.
        loadAd(tag);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.this.loopBanner(tag);
            }
        }, bannerIntervalMs);
    }

    /**
     * 循环定时插屏广告
     */
    public final void loopTimingInter(final String tag) {
        loadAd(tag);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.this.loopTimingInter(tag);
            }
        }, interInterval);
    }
}
