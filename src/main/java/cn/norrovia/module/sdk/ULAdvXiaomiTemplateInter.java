/*
 * Shows a Xiaomi template interstitial centered over the current activity. initAdv sizes the ad to
 * four fifths of the screen's portrait width and attaches a full-screen RelativeLayout overlay
 * that all instances share. It then adds this instance's FrameLayout to the overlay, builds the
 * MMAdTemplate and its config, wires two listeners, and starts the first load through requestLoad.
 * templateListener receives load results, keeps the first returned ad in ad and reports loaded or
 * failed. showAdv shows ad with interactionListener, whose callbacks dim the overlay on show, undo
 * that and reload on dismiss, and clear ad and retry on errors. loadAdv uses template, which only
 * initAdv creates, so initAdv must run first.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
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
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import ads.AdvLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Interstitial backed by a Xiaomi template ad. One ad is kept ready in ad. Every ad loaded and not
 * yet dismissed is kept in ads so destroyAdv can release them all.
 */
public class ULAdvXiaomiTemplateInter extends ULAdvObjectBase {
    /**
     * Created and onCreate'd in initAdv, and it issues every load, so loadAdv depends on initAdv
     * having run.
     */
    private MMAdTemplate template;
    private MMAdConfig adConfig;
    private MMAdTemplate.TemplateAdListener templateListener;
    private MMTemplateAd.TemplateAdInteractionListener interactionListener;
    /**
     * Static, so it is shared by every instance and added to each activity only once. Each instance
     * adds its own templateContainer inside it.
     */
    private static RelativeLayout container;
    /**
     * This instance's slot inside the shared overlay, handed to adConfig so the template renders
     * there, centered and adWidth wide.
     */
    private FrameLayout templateContainer;
    /**
     * The ad that showAdv will show, taken from the latest successful load. Null means nothing is
     * ready, and showAdv then reports failure instead of showing.
     */
    private MMTemplateAd ad;
    private List<MMTemplateAd> ads = new ArrayList<>();
    /**
     * Holds the screen width as measured in portrait: the width when portrait, the height when
     * landscape.
     */
    private int screenWidth;
    /**
     * Four fifths of screenWidth. For example, 1080 gives 1080*4/5 = 864 pixels.
     */
    private int adWidth;
    /**
     * WRAP_CONTENT, so the slot's height follows the rendered template.
     */
    private int adHeight;

    private static final String tag = ULAdvXiaomiTemplateInter.class.getSimpleName();

    /**
     * The third argument yields a key such as ULAdvXiaomiTemplateInter_<advId>, which makes each
     * ad id distinct.
     */
    public ULAdvXiaomiTemplateInter(String advId) {
        super(advId, ULAdvManager.typeExp.inter.name(), String.format("%s%s%s", tag, "_", advId));
        setConfigName("ULXiaomiAdv");
    }

    /**
     * Needs container to be attached and adWidth and adHeight to be set, so initAdv calls it after
     * both. Each call creates a new FrameLayout and replaces the field.
     */
    private void addTemplateView(Activity activity) {
        templateContainer = new FrameLayout(activity);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        templateContainer.setVisibility(View.VISIBLE);
        container.addView(templateContainer, containerLayoutParams);
    }

    /**
     * No-op. The overlay is cleared only by onAdDismissed.
     */
    @Override
    public void hideAdv() {
    }

    @Override
    public String getModuleName() {
        return "ULAdvXiaomi";
    }

    @Override
    public void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        // Runs at most once. initialized is set before any work, so a repeated call returns at once.
        if(activity==null || !advEnabled || initialized){
            return;
        }
        initialized = true;
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                tag,"initAdv",getAdvId()
        ));

        // Orientation decides which dimension is the portrait width.
        if(!ULTool.isLandscape(activity)){
            screenWidth = ULTool.getScreenWidth(activity);
        }else{
            screenWidth = ULTool.getScreenHeight(activity);
        }
        // The multiplication comes before the division, so integer truncation happens once. For
        // example, 1081*4 = 4324, and 4324/5 = 864.
        adWidth = screenWidth*4/5;
        adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The first instance on an activity creates and attaches the overlay. Later instances on it
        // reuse it.
        if(container==null || container.getContext()!=activity) {
            container = new RelativeLayout(activity);
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            activity.addContentView(container,layoutParams);
        }

        addTemplateView(activity);
        // The template is bound to the current activity and this ad id. onCreate precedes any
        // load.
        template = new MMAdTemplate(activity, getAdvId());
        template.onCreate();
        adConfig = new MMAdConfig();
        adConfig.setTemplateContainer(templateContainer);
        // Requests portrait-sized 1080x1920 creatives.
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.supportDeeplink = true;

        templateListener = new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                // A load error is reported as both a load failure and a module check, then the
                // state is marked failed and retryLoad is asked for another attempt.
                final String errorText = error.toString();
                AppLogger.error(tag, "onTemplateAdLoadError:" + errorText);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onTemplateAdLoadError",getAdvId(),errorText
                ));

                notifyLoadFailed(errorText);
                notifyModuleCheck(errorText);

                setLoadState(LOAD_STATE_FAILED);
                retryLoad();
            }

            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                AppLogger.info(tag, "onTemplateAdLoaded:arg="+getAdvId());
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                            tag,"initAdv","onTemplateAdLoaded",getAdvId()
                ));
                // A null or empty list is handled like a load error, with the message size=0, so
                // ad is left unchanged.
                if (list == null || list.isEmpty()) {
                    AppLogger.error(tag, "onTemplateAdLoaded:size=0");
                    AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                            tag,"initAdv","onTemplateAdLoaded",getAdvId(),"size=0"
                    ));
                    String msg = "size=0";
                    notifyLoadFailed(msg);
                    notifyModuleCheck(msg);

                    setLoadState(LOAD_STATE_FAILED);
                    retryLoad();
                    return;
                }
                // Only the first ad in the list is used. Any others are ignored and never reach
                // ads.
                ad = list.get(0);
                // The contains check keeps an ad that arrives twice from being listed twice, which
                // would otherwise make destroyAdv destroy it twice.
                if (!ads.contains(ad)) {
                    ads.add(ad);
                }

                // The state is set to loaded before listeners are notified of success.
                setLoadState(LOAD_STATE_LOADED);
                notifyLoadSuccess();
            }
        };
        interactionListener = new MMTemplateAd.TemplateAdInteractionListener() {
            @Override
            public void onAdClicked() {
                AppLogger.info(tag, "onAdClicked");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdClicked",getAdvId()
                ));
                notifyClicked(null);
            }

            @Override
            public void onAdDismissed() {
                AppLogger.info(tag, "onAdDismissed");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdDismissed",getAdvId()
                ));
                // Undoes onAdShow: the overlay stops capturing touches and turns transparent, so
                // the app underneath is usable again.
                container.setClickable(false);
                container.setBackgroundColor(Color.TRANSPARENT);
                notifyClosed(null);

                // The dismissed ad is released. Clearing ad makes the next showAdv report failure
                // until the reload below completes.
                if (ad != null) {
                    ads.remove(ad);
                    ad.destroy();
                }
                ad = null;

                // Starts loading the next ad right after dismissal, so a later showAdv can
                // succeed.
                requestLoad();
            }

            @Override
            public void onAdLoaded() {
                AppLogger.info(tag, "onAdLoaded");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdLoaded",getAdvId()
                ));
            }

            @Override
            public void onAdRenderFailed() {
                final String errorText = "渲染失败";
                AppLogger.error(tag, "onAdRenderFailed:"+errorText);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdRenderFailed",getAdvId(),errorText
                ));

                // Stored so that a later showAdv made while ad is null reports this same text.
                errorMessage = errorText;
                notifyShowFailed(errorText);

                // Cleared so showAdv does not try this ad again. retryLoad fetches a replacement.
                ad = null;

                retryLoad();
            }

            @Override
            public void onAdShow() {
                AppLogger.info(tag, "onAdShow:");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdShow",getAdvId()
                ));
                // dim the screen behind the ad and swallow touches
                container.setClickable(true);
                // ARGB value: alpha 0x66 is 102 of 255, about 40% opaque black.
                container.setBackgroundColor(0x66000000);
                // Raises the overlay above views added to the activity after it.
                container.bringToFront();
                notifyShown(null);
            }

            @Override
            public void onError(MMAdError error) {
                // Show errors are formatted by ULAdvXiaomi.getErrorMessage, while load errors use
                // toString.
                final String errorText = ULAdvXiaomi.getErrorMessage(error);
                AppLogger.error(tag, "onError:"+errorText);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onError",getAdvId(),errorText
                ));
                notifyShowFailed(errorText);
                ad = null;
                retryLoad();
            }
        };

        requestLoad();
    }

    @Override
    public void loadAdv() {
        // Each call issues a fresh load. The outcome arrives in templateListener, which replaces
        // ad on success.
        template.load(adConfig, templateListener);
    }

    @Override
    public void destroyAdv() {
        // Releases every loaded ad, empties the list and clears ad, so showAdv cannot show a released
        // ad. The template and the shared container are left in place.
        for (MMTemplateAd ad : ads) {
            ad.destroy();
        }
        ads.clear();
        ad = null;
    }

    /**
     * No-op. Config updates are ignored.
     */
    @Override
    public void updateAdvConfig(JsonValue value) {
    }

    @Override
    public void showAdv(JsonObject params) {
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                tag,"showAdv",getAdvId()
        ));
        // With nothing loaded, no show is attempted. The last stored errorMessage is reported and
        // a load is started for next time.
        if(ad==null){
            AppLogger.error(tag, "广告未加载就绪,直接跳过当前广告展示");
            notifyShowFailed(errorMessage);
            requestLoad();
        }else{
            // Passing interactionListener means the show, dismiss and error callbacks above manage
            // the overlay and ad.
            ad.showAd(interactionListener);
        }
    }
}
