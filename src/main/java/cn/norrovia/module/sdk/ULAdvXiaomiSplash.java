/*
 * Shows a Xiaomi SDK splash ad in a full-screen container laid over the splash activity. requestAd
 * only marks the object loaded, and showSplash builds the ad config, starts a 5000 ms backstop
 * timeout and loads the ad. The load listener's callbacks send the show, click, close and failure
 * notifications and close the splash page. The backstop fires only if none of the show, skip,
 * dismiss or error callbacks cancels it within 5000 ms; it then marks the ad finished and closes
 * the page if ULSplashActivity allows it.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.AppLogger;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

import ads.AdCallback;
import ads.AdvLogger;
import ads.TimeoutAdRequester;

/**
 * 小米开屏对象
 */
public class ULAdvXiaomiSplash extends ULAdvObjectBase {

    public static final String TAG = "ULAdvXiaomiSplash";
    public static final int SPLASH_TIMEOUT = 3000; // 开屏广告超时时间
    /**
     * A new container is created on each showSplash call, and removeSplashContainer clears it
     * after an error.
     */
    public FrameLayout splashContainer;

    public ULAdvXiaomiSplash(String pos) {
        super(pos, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", TAG, "_", pos));
        setConfigName("ULXiaomiAdv");
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void requestAd() {
        if (!initialized || requested) {
            return;
        }
        requested = true;
        // The object is marked loaded with nothing fetched; the SDK load happens in showSplash.
        loadState = LOAD_STATE_LOADED;
    }

    @Override
    public void showSplash(final JsonObject extra) {
        //调用展示前检查 Activity 是否存在
        Activity activity = ULSplashActivity.activity;
        if (activity == null) {
            AppLogger.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            notifyShowFailed("开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        MMAdSplash splashAd = new MMAdSplash(activity, getAdvId());
        splashAd.onCreate();

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // Image and view sizes are fixed at 1080 by 1920, a portrait frame, whatever the device
        // screen is.
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.viewWidth = 1080;
        adConfig.splashAdTimeOut = SPLASH_TIMEOUT;
        adConfig.setSplashActivity(activity);
        // 开屏广告容器
        splashContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The container is laid over the activity's current content and then handed to the SDK
        // through setSplashContainer.
        activity.addContentView(splashContainer, layoutParams);
        adConfig.setSplashContainer(splashContainer);
        // 增加超时请求
        final TimeoutAdRequester timeoutAdRequester = new TimeoutAdRequester(5000, new AdCallback() {
            @Override
            public void onTimeout() {
                AppLogger.info(TAG, "onAdTimeOut：加载超时");
                ULSplashActivity.setAdFinished(true);
                if (ULSplashActivity.finishAllowed) {
                    ULSplashActivity.finishSplash(true);
                }
            }
        });
        timeoutAdRequester.request("ULAdvXiaomiSplashTimeOut");
        requestLoad();
        splashAd.load(adConfig, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdShow() {
                AppLogger.info(TAG, "onAdShow");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                    TAG, "showAdv", "onAdShow", getAdvId()
                ));
                // Once the ad has shown, the backstop is cancelled, and the skip or dismiss
                // callback closes the page instead.
                timeoutAdRequester.cancel("ULAdvXiaomiSplashTimeOut");
                ULSplashActivity.setAdFinished(true);
                notifyShown(null);
                notifyLoadSuccess();
            }

            @Override
            public void onAdClicked() {
                AppLogger.info(TAG, "onAdClicked");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                    TAG, "showAdv", "onAdClicked", getAdvId()
                ));
                // A click clears the finished flag and leaves the backstop timeout armed;
                // dismissal or the backstop sets the flag again later.
                ULSplashActivity.setAdFinished(false);
                notifyClicked(null);
            }

            @Override
            public void onAdSkip() {
                AppLogger.info(TAG, "onAdSkip");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                    TAG, "showAdv", "onAdSkip", getAdvId()
                ));
                timeoutAdRequester.cancel("ULAdvXiaomiSplashTimeOut");
                notifyClosed(null);
                ULSplashActivity.finishSplash(true);
            }

            @Override
            public void onAdDismissed() {
                AppLogger.info(TAG, "onAdDismissed");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                    TAG, "showAdv", "onAdDismissed", getAdvId()
                ));
                timeoutAdRequester.cancel("ULAdvXiaomiSplashTimeOut");
                notifyClosed(null);
                // When the object is paused, the dismissal waits 1000 ms, then marks the ad
                // finished and closes the page only if finishAllowed; otherwise the page closes at
                // once if canFinish allows it.
                if (paused) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.info(TAG, "onAdDismissed2");
                            ULSplashActivity.setAdFinished(true);
                            if (ULSplashActivity.finishAllowed) {
                                ULSplashActivity.finishSplash(true);
                            }
                        }
                    }, 1000);
                } else if (ULSplashActivity.canFinish()) {
                    AppLogger.info(TAG, "onAdDismissed1");
                    ULSplashActivity.finishSplash(true);
                }
            }

            @Override
            public void onError(MMAdError errorInfo) {
                String error = ULAdvXiaomi.getErrorMessage(errorInfo);
                AppLogger.error(TAG, "onError:" + error);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                    TAG, "showAdv", "onError", error, getAdvId()
                ));
                timeoutAdRequester.cancel("ULAdvXiaomiSplashTimeOut");
                // The container removal is posted to the main thread, so it can take place after
                // the failure has already been reported.
                notifyModuleCheck(error);
                removeSplashContainer();
                notifyLoadFailed(error);
            }
        });
    }

    /**
     * 销毁开屏广告容器
     */
    public final void removeSplashContainer() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                // A container is set to null only while it still has a parent, so a detached
                // container keeps its reference, and a run after the reference has been cleared
                // finds null and does nothing.
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                    splashContainer.removeAllViewsInLayout();
                    ViewGroup parent = (ViewGroup) splashContainer.getParent();
                    if (parent != null) {
                        parent.removeView(splashContainer);
                        splashContainer = null;
                    }
                }
            }
        });
    }

    @Override
    public void updateAdvConfig(JsonValue extraData) {

    }

    @Override
    public void hideAdv() {

    }

    @Override
    public String getModuleName() {
        return "ULAdvXiaomi";
    }
}
