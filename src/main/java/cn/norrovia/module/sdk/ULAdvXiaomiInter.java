/*
 * Drives a full-screen interstitial slot through the ad SDK. initAdv creates the SDK interstitial
 * object, one reusable load config and two listeners, then starts a load; loadAdv repeats that
 * load with the same config and load listener. Each loaded ad is recorded in loadedAds and becomes
 * loadedAd, and showAdv attaches the interaction listener to it at show time. Close and render
 * failure clear loadedAd, release that ad and start another load, while destroyAdv releases
 * whatever is still listed.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.AppLogger;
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
 * Full-screen interstitial slot. The latest loaded ad is the one shown; an ad is released when it
 * closes or fails to render, and the rest in destroyAdv.
 */
public class ULAdvXiaomiInter extends ULAdvObjectBase {

    public final static String TAG = "ULAdvXiaomiInter";


    @Override
    public String getModuleName() {
        return ULAdvXiaomi.getTag();
    }


    /**
     * Set only in initAdv. loadAdv calls load on it, so loading depends on initAdv having run with
     * an activity.
     */
    public MMAdFullScreenInterstitial interstitialAd;
    /**
     * The ad that showAdv will display. Each successful load sets it, and close or render failure
     * clears it.
     */
    public MMFullScreenInterstitialAd loadedAd;
    public MMAdConfig adConfig;
    /**
     * Every ad loaded and not yet released, with no duplicates. Entries are removed on close or
     * render failure, and in destroyAdv.
     */
    public List<MMFullScreenInterstitialAd> loadedAds = new ArrayList<>();
    public MMAdFullScreenInterstitial.FullScreenInterstitialAdListener loadListener;
    public MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener interactionListener;

    public ULAdvXiaomiInter(String advId) {
        super(advId, ULAdvManager.typeExp.inter.name(), String.format("%s%s%s", TAG, "_", advId));
        setConfigName(ULAdvXiaomi.ADV_NAME);
        setOldAdvType(ULAdvManager.oldTypeExp.interstitial.name());
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void hideAdv() {

    }

    @Override
    public void initAdv() {

        Activity activity = NorroViaManager.getActivity();
        // initialized is set before any setup, so only the first qualifying call builds the
        // objects. Calls with no activity, or with the slot disabled, leave it false.
        if (activity == null || !advEnabled || initialized) {
            return;
        }
        initialized = true;
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", getAdvId()));
        interstitialAd = new MMAdFullScreenInterstitial(activity, getAdvId());
        interstitialAd.onCreate();

        // Built once and reused for every load. The orientation is fixed from
        // the activity at init time.
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;

        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;

        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;

        // A landscape activity gives a horizontal interstitial; any other orientation gives a
        // vertical one.
        adConfig.interstitialOrientation = ULTool.isLandscape(activity) ? MMAdConfig.Orientation.ORIENTATION_HORIZONTAL : MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        adConfig.setInsertActivity(activity);

        loadListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                AppLogger.info(TAG, "onFullScreenInterstitialAdLoaded");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onFullScreenInterstitialAdLoaded", getAdvId()));
                // Example: if the same ad object arrives twice, the contains check keeps the list
                // at one entry, so destroyAdv calls onDestroy on it once. If ads A and then B
                // arrive before a show, the list holds both and loadedAd is B.
                if (!loadedAds.contains(ad)) {
                    loadedAds.add(ad);
                }
                // The newest ad replaces loadedAd even when an earlier one was never shown. That
                // earlier ad never gets the interaction listener, so it stays in loadedAds until
                // destroyAdv.
                loadedAd = ad;
                setLoadState(LOAD_STATE_LOADED);
                notifyLoadSuccess();
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                String msgError = error.toString();
                AppLogger.error(TAG, "onFullScreenInterstitialAdLoadError:" + msgError);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onFullScreenInterstitialAdLoadError", getAdvId(), msgError));
                // The load failure is reported both to callers and to the module check before the
                // retry starts.
                notifyLoadFailed(msgError);
                notifyModuleCheck(msgError);
                setLoadState(LOAD_STATE_FAILED);
                retryLoad();
            }
        };
        // Attached to an ad only in showAdv, so these callbacks come only from ads that were
        // actually shown.
        interactionListener = new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                AppLogger.info(TAG, "onAdShown:");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdShown", getAdvId()));
                notifyShown(null);
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                AppLogger.info(TAG, "onAdClicked");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdClicked", getAdvId()));
                notifyClicked(null);
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                AppLogger.info(TAG, "onAdClosed");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdClosed", getAdvId()));
                // The close is reported first. Then the shown ad is released and a new load is
                // requested so the next showAdv has an ad.
                notifyClosed(null);
                loadedAd = null;
                loadedAds.remove(ad);
                // The ad is removed from the list before onDestroy, so destroyAdv does not destroy
                // it a second time.
                ad.onDestroy();
                requestLoad();
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                AppLogger.info(TAG, "onAdVideoComplete");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdVideoComplete", getAdvId()));
            }


            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msgError) {
                String msg = "渲染失败:code=" + code + ";msg=" + msgError;
                AppLogger.error(TAG, "onAdRenderFail:" + msg);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onVideoAdFailed", getAdvId(), msg));
                // Stored so that this render failure text is also what a later showAdv reports if
                // no ad is loaded by then.
                errorMessage = msg;
                notifyShowFailed(errorMessage);
                loadedAd = null;
                loadedAds.remove(ad);
                ad.onDestroy();
                // Render failure starts a retry rather than a plain load request, the same call
                // used after a load error.
                retryLoad();
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                AppLogger.info(TAG, "onAdVideoSkipped");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdVideoSkipped", getAdvId()));
            }
        };
        requestLoad();
    }

    @Override
    public void loadAdv() {
        interstitialAd.load(adConfig, loadListener);
    }

    @Override
    public void showAdv(JsonObject object) {
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "showAdv", getAdvId()));
        // With no ad ready, the show fails at once, reporting the stored errorMessage, and a load
        // is requested for the next attempt.
        if (loadedAd == null) {
            AppLogger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            notifyShowFailed(errorMessage);
            requestLoad();
        } else {
            // The listener is attached before showAd so that the shown, clicked and closed events
            // for this ad reach this slot.
            loadedAd.setInteractionListener(interactionListener);
            loadedAd.showAd(NorroViaManager.getActivity());
        }
    }

    @Override
    public void closeAdv(JsonValue param) {

    }

    @Override
    public void destroyAdv() {
        // Releases every ad still listed, including loaded ads that were never shown, then empties
        // the list.
        for (MMFullScreenInterstitialAd ad : loadedAds) {
            ad.onDestroy();
        }
        loadedAds.clear();
    }

    /**
     * Returns the value it stored, so the call can be used as an expression.
     */
    public static MMFullScreenInterstitialAd setLoadedAd(ULAdvXiaomiInter advXiaomiInter, MMFullScreenInterstitialAd loadedAd) {
        advXiaomiInter.loadedAd = loadedAd;
        return loadedAd;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change what destroyAdv
     * releases.
     */
    public static List getLoadedAds(ULAdvXiaomiInter advXiaomiInter) {
        return advXiaomiInter.loadedAds;
    }
}
