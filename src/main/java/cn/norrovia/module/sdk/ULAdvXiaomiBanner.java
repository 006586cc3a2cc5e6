/*
 * Manages one bottom banner slot on the current activity. initAdv builds the SDK banner object,
 * the load and action listeners, and a white container inside a full-screen RelativeLayout that
 * all banner instances share through a static field, then starts a load. loadAdv builds a fresh
 * config per request; a successful load keeps the first returned ad, and showAdv renders it into
 * the container. Dismissal, render failure, close and load error each clear the container and
 * destroy the current ad on the UI thread, then ask for another load.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.AppLogger;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import ads.AdvLogger;

import java.util.List;

public class ULAdvXiaomiBanner extends ULAdvObjectBase {

    public final static String TAG = "ULAdvXiaomiBanner";

    /**
     * Created by the first initAdv that passes its guards, and kept from then on. Every banner
     * container is added to it, so it must exist before addBannerContainer runs.
     */
    public static RelativeLayout sRootLayout;

    /**
     * The first ad from the latest successful load. It is null until then, and null again once
     * destroyAdOnUiThread's runnable has run.
     */
    public MMBannerAd bannerAd;

    public FrameLayout bannerContainer;

    public MMAdBanner mmBanner;

    public MMAdConfig adConfig;

    public MMAdBanner.BannerAdListener bannerListener;

    public MMBannerAd.AdBannerActionListener actionListener;

    @Override
    public String getModuleName() {
        return ULAdvXiaomi.getTag();
    }

    public ULAdvXiaomiBanner(String advId) {
        super(advId, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", TAG, "_", advId));
        setConfigName(ULAdvXiaomi.ADV_NAME);
    }

    @Override
    public void hideAdv() {

    }

    @Override
    public void initAdv() {

        Activity activity = NorroViaManager.getActivity();
        // A second call does nothing because initialized is set before any setup. A call with no
        // activity, or with the slot disabled, leaves initialized false, so a later call can still
        // do the setup.
        if (activity == null || !advEnabled || initialized) {
            return;
        }
        initialized = true;
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", getAdvId()));
        // Only the first banner to initialize creates and attaches the shared root layer; later
        // banners reuse it.
        if (sRootLayout == null) {
            sRootLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams rootLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(sRootLayout, rootLayoutParam);
        }

        mmBanner = new MMAdBanner(activity, getAdvId());
        mmBanner.onCreate();
        // 设置广告事件监听
        bannerListener = new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> ads) {
                AppLogger.info(TAG, "onBannerAdLoaded");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onBannerAdLoaded", getAdvId()));
                // A null or empty list is handled like a load error: the failure is reported, the
                // state is set to failed and a retry is started.
                if (ads != null && ads.size() > 0) {
                    // Only the first ad is kept; any further ads in the list are not referenced.
                    bannerAd = ads.get(0);
                    setLoadState(LOAD_STATE_LOADED);
                    notifyLoadSuccess();
                } else {
                    notifyLoadFailed("ad list is empty");
                    notifyModuleCheck("ad list is empty");
                    setLoadState(LOAD_STATE_FAILED);
                    retryLoad();
                }
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
                String errorMsg = error.toString();
                AppLogger.error(TAG, "onBannerAdLoadError:" + errorMsg);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onBannerAdLoadError", getAdvId(), errorMsg));
                notifyLoadFailed(errorMsg);
                setLoadState(LOAD_STATE_FAILED);
                // Clears whatever the container still shows and drops the previous ad before the
                // retry.
                destroyAdOnUiThread();
                retryLoad();
            }
        };

        actionListener = new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdClicked() {
                // 广告被点击
                AppLogger.info(TAG, "onAdClicked");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdClicked", getAdvId()));
                notifyClicked(null);
            }

            @Override
            public void onAdDismissed() {
                // 广告被关闭，请销毁广告

                AppLogger.info(TAG, "onAdDismissed");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdDismissed", getAdvId()));
                // The destroy is posted to the UI thread, the close is reported, and then a new
                // load is requested so the next show has an ad.
                destroyAdOnUiThread();
                notifyClosed(null);
                requestLoad();
            }

            @Override
            public void onAdRenderFail(int code, String msg) {
                String errorMsg = String.format("onAdRenderFail:code=%s;msg=%s", code, msg);
                AppLogger.error(TAG, errorMsg);
                // This callback writes no AdvLogger entry. The failure goes to the module check
                // and the show-failed notification, then the ad is dropped and a new load
                // requested.
                notifyModuleCheck(errorMsg);
                notifyShowFailed(errorMsg);
                destroyAdOnUiThread();
                requestLoad();
            }

            @Override
            public void onAdShow() {
                // 广告成功展示
                AppLogger.info(TAG, "onAdShow");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onAdShow", getAdvId()));
                notifyShown(null);
            }
        };
        // loadAdv reads bannerContainer, mmBanner and bannerListener, so all three are set before
        // the first load is requested.
        addBannerContainer(activity);
        requestLoad();
    }


    @Override
    public void loadAdv() {
        // A new config is built for every load, and the activity is read again each time, so each
        // load uses the activity current at that moment.
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;

        adConfig.imageWidth = 640;
        adConfig.imageHeight = 320;

        adConfig.viewWidth = 360;
        adConfig.viewHeight = 54;


        // The ad renders into the container added by addBannerContainer, so this relies on initAdv
        // having created that container.
        adConfig.setBannerContainer(bannerContainer);
        adConfig.setBannerActivity(NorroViaManager.getActivity());

        mmBanner.load(adConfig, bannerListener);
    }

    @Override
    public void showAdv(JsonObject object) {

        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "showAdv", getAdvId()));

        // Raises the shared root layer above content views added later, so the banner is not
        // covered.
        sRootLayout.bringToFront();

        if (bannerAd != null) {
            // The click, dismiss, render-fail and show callbacks for this ad arrive through
            // actionListener.
            bannerAd.show(actionListener);
        } else {
            AppLogger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // This class never assigns errorMessage, so the text reported is whatever the base
            // class holds.
            notifyShowFailed(errorMessage);
            requestLoad();
        }
    }

    @Override
    public void closeAdv(JsonValue param) {
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "closeAdv", getAdvId()));
        destroyAdOnUiThread();
        notifyClosed(null);
        // Reports the close back to the caller with code 1, before a new load is requested.
        ULAdvManager.sendCloseResult(param, 1, "关闭广告");
        requestLoad();
    }

    @Override
    public void destroyAdv() {
        // The ad destroy is only posted to the UI thread, while the references below are cleared
        // at once, so they are gone before that runnable runs.
        destroyAdOnUiThread();
        mmBanner = null;
        bannerListener = null;
        actionListener = null;
    }

    public final void destroyAdOnUiThread() {
        // Needs a current activity. Nothing is removed or destroyed until the posted runnable
        // runs, and the runnable reads bannerContainer and bannerAd at that moment, not when it
        // was posted.
        NorroViaManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.removeAllViewsInLayout();
                }

                if (bannerAd != null) {
                    // Nulling the field after destroy makes showAdv take its not-loaded branch
                    // instead of calling show on a destroyed ad.
                    bannerAd.destroy();
                    bannerAd = null;
                }
            }
        });
    }

    public final void addBannerContainer(final Activity activity) {
        bannerContainer = new FrameLayout(activity);
        bannerContainer.setBackgroundColor(Color.WHITE);
        // Uses the shorter screen side, so portrait 1080x2340 and landscape 2340x1080 both give
        // 1080.
        int width = ULTool.getScreenWidth(activity) > ULTool.getScreenHeight(activity) ? ULTool.getScreenHeight(activity) : ULTool.getScreenWidth(activity);
        // Height wraps the ad content; the container is pinned to the bottom edge and centered
        // horizontally in the shared root layer.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerContainer.setVisibility(View.VISIBLE);
        // sRootLayout must already exist here; initAdv creates it before calling this method.
        sRootLayout.addView(this.bannerContainer, containerParams);
    }

    public final void hideContainer() {
        // Does nothing when no container exists yet.
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    public final void showContainer() {
        // Unlike hideContainer, this assumes the container exists. It also marks the slot as
        // showing and reports a show itself, independent of the SDK's onAdShow callback.
        sRootLayout.bringToFront();
        bannerContainer.setVisibility(View.VISIBLE);
        setAdvShowing(true);
        notifyShown(null);
    }

    public static MMBannerAd getBannerAd(ULAdvXiaomiBanner advXiaomiBanner) {
        return advXiaomiBanner.bannerAd;
    }

    /**
     * Returns the ad it was given, so the call can be used as an expression.
     */
    public static MMBannerAd setBannerAd(ULAdvXiaomiBanner advXiaomiBanner, MMBannerAd bannerAd) {
        advXiaomiBanner.bannerAd = bannerAd;
        return bannerAd;
    }

    public static FrameLayout getBannerContainer(ULAdvXiaomiBanner advXiaomiBanner) {
        return advXiaomiBanner.bannerContainer;
    }


    public static String getTag() {
        return TAG;
    }

    /**
     * Same as calling destroyAdOnUiThread on the instance, so the destroy is posted rather than
     * done at once.
     */
    public static void destroyBanner(ULAdvXiaomiBanner ulAdvXiaomiBanner) {
        ulAdvXiaomiBanner.destroyAdOnUiThread();
    }

}
