/*
 * Runs a Xiaomi mediation full-screen interstitial as an interVideo ad slot. setAdvOpen(true)
 * calls initAdv, which creates the SDK object, a config and two listeners, then calls requestLoad;
 * loadAdv starts an SDK load with that config and load listener. A successful load stores the ad
 * in fullScreenAd. showAdv either shows that ad with the interaction listener attached, or reports
 * a show failure and requests a new load. Closing or a render failure clears fullScreenAd,
 * destroys that ad and loads again. loadAdv and showAdv rely on the fields that initAdv sets.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.AppLogger;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import ads.AdvLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen interstitial video slot. The ad ready to show is held in fullScreenAd, which is null
 * whenever nothing is ready. Every ad delivered is also kept in loadedAds until it closes or fails
 * to render, so destroyAdv can release the rest.
 */
public class ULAdvXiaomiInterVideo extends ULAdvObjectBase {

    /**
     * Used as the log tag and as the prefix of the sub-tag passed to the base class.
     */
    public static final String TAG = ULAdvXiaomiInterVideo.class.getSimpleName();

    /**
     * Created once in initAdv and null until then; loadAdv dereferences it.
     */
    public MMAdFullScreenInterstitial interstitialAd;
    public MMFullScreenInterstitialAd fullScreenAd;
    /**
     * Attached to an ad only at show time, in showAdv, not when the ad loads.
     */
    public MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener interactionListener;//交互监听器
    public MMAdConfig adConfig;
    /**
     * The same listener instance is passed to every load call, so its callbacks serve all loads of
     * this slot.
     */
    public MMAdFullScreenInterstitial.FullScreenInterstitialAdListener loadListener;
    /**
     * Holds every ad handed back by the load listener, without duplicates, so destroyAdv can call
     * onDestroy on each. A closed or failed ad is released and removed at once.
     */
    public List<MMFullScreenInterstitialAd> loadedAds = new ArrayList<>();

    public ULAdvXiaomiInterVideo(String advId) {
        // The sub-tag is TAG, an underscore and the id; for example, advId "123" gives
        // "ULAdvXiaomiInterVideo_123".
        super(advId, ULAdvManager.typeExp.interVideo.name(), String.format("%s%s%s", TAG, "_", advId));
        setConfigName("ULXiaomiAdv");
        setOldAdvType(ULAdvManager.oldTypeExp.fullscreen.name());
    }

    @Override
    public void setAdvOpen(boolean isOpen) {
        // The flag is stored even when closing, and initAdv checks it. Turning the slot off does
        // not destroy ads or stop a load already in progress.
        this.advEnabled = isOpen;
        if (!isOpen) return;
        initAdv();
    }

    @Override
    public void updateAdvConfig(JsonValue value) {

    }

    @Override
    public void showAdv(JsonObject value) {
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "showAdv", getAdvId()));
        // fullScreenAd is null before the first load, and again after the shown ad closes or fails
        // to render.
        if (null != fullScreenAd) {
            // The listener is set right before showing, so close and render-fail callbacks reach
            // this object whichever loaded ad is shown.
            fullScreenAd.setInteractionListener(interactionListener);
            fullScreenAd.showAd(NorroViaManager.getActivity());
        } else {
            AppLogger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // errorMessage carries the text of the last render failure recorded by onAdRenderFail,
            // or whatever value the base class holds.
            notifyShowFailed(errorMessage);
            // Starts a reload so that a later showAdv can find an ad ready.
            requestLoad();
        }
    }

    @Override
    public String getModuleName() {
        return "ULAdvXiaomi";
    }

    @Override
    public void hideAdv() {

    }

    @Override
    public void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        // initialized is set before any SDK work, so a second call returns early even if this one
        // throws partway.
        if (null == activity || !advEnabled || initialized) return;
        initialized = true;
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", getAdvId()));
        interstitialAd = new MMAdFullScreenInterstitial(activity, getAdvId());
        interstitialAd.onCreate();
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // The image and view sizes are fixed at 1080x1920 whatever the orientation. Only
        // interstitialOrientation follows the device.
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        // The orientation is read once, at init time, from the application's current
        // configuration.
        adConfig.interstitialOrientation = ULTool.isLandscape(NorroVia.getApplication()) ? MMAdConfig.Orientation.ORIENTATION_HORIZONTAL : MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        adConfig.setInsertActivity(activity);
        loadListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                final String error = mmAdError.toString();
                AppLogger.error(TAG, "onFullScreenInterstitialAdLoadError:" + error);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onFullScreenInterstitialAdLoadError", getAdvId(), error));
                notifyLoadFailed(error);
                notifyModuleCheck(error);
                // The slot is marked failed before retryLoad, so the retry starts from the failed
                // state.
                setLoadState(LOAD_STATE_FAILED);
                retryLoad();
            }

            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                AppLogger.info(TAG, "onFullScreenInterstitialAdLoaded");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onFullScreenInterstitialAdLoaded", getAdvId()));
                // The contains check keeps loadedAds free of duplicates if the SDK hands back the
                // same object twice.
                if (!loadedAds.contains(mmFullScreenInterstitialAd)) {
                    loadedAds.add(mmFullScreenInterstitialAd);
                }
                // A newer ad replaces the one in fullScreenAd. The older ad stays in loadedAds
                // until it closes or destroyAdv runs.
                fullScreenAd = mmFullScreenInterstitialAd;
                setLoadState(LOAD_STATE_LOADED);
                notifyLoadSuccess();
            }
        };
        interactionListener = new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int code, String message) {
                String error = "渲染失败:code=" + code + ";msg=" + message;
                AppLogger.error(TAG, "onAdRenderFail:" + error);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onVideoAdFailed", getAdvId(), error));
                // The error is stored so that a later showAdv with no ad ready reports this text.
                errorMessage = error;
                notifyShowFailed(errorMessage);
                // The ad is unlinked and removed from the list before onDestroy, so destroyAdv
                // never destroys it a second time. retryLoad is used here rather than requestLoad.
                fullScreenAd = null;
                loadedAds.remove(mmFullScreenInterstitialAd);
                mmFullScreenInterstitialAd.onDestroy();
                retryLoad();
            }

            @Override
            public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                AppLogger.info(TAG, "onAdShown:");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdShown", getAdvId()));
                notifyShown(null);
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                AppLogger.info(TAG, "onAdVideoComplete");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdVideoComplete", getAdvId()));
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                AppLogger.info(TAG, "onAdVideoSkipped");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdVideoSkipped", getAdvId()));
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                AppLogger.info(TAG, "onAdClicked");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdClicked", getAdvId()));
                notifyClicked(null);
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                AppLogger.info(TAG, "onAdClosed");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdClosed", getAdvId()));
                notifyClosed(null);
                // Close follows the same release order as render failure, but reloads with
                // requestLoad.
                fullScreenAd = null;
                loadedAds.remove(mmFullScreenInterstitialAd);
                mmFullScreenInterstitialAd.onDestroy();
                requestLoad();
            }
        };
        requestLoad();
    }

    @Override
    public void loadAdv() {
        // Needs initAdv to have run first, because interstitialAd and adConfig are only set there.
        interstitialAd.load(adConfig, loadListener);
    }

    @Override
    public void destroyAdv() {
        // Calls onDestroy on every ad still tracked, then empties the list.
        for (MMFullScreenInterstitialAd ad : loadedAds) {
            ad.onDestroy();
        }
        loadedAds.clear();
    }
}
