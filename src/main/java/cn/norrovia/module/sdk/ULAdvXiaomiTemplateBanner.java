/*
 * Shows a Xiaomi mediation template banner inside a container placed on a full-screen
 * RelativeLayout that every instance shares. initAdv reads the screen size and an optional style
 * entry to size, align and offset the container, then builds the SDK template, its config, a load
 * listener and an interaction listener, and finally calls requestLoad. loadAdv passes the config
 * and load listener to the SDK template, so initAdv must have run first. The load listener keeps
 * the first returned ad and shows it at once if a show is pending. The interaction listener
 * reports show, click and close events, and on show it schedules a timed reload. Closing,
 * dismissal and errors drop the current ad and ask for another load.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ads.AdvLogger;
import cn.norrovia.base.AppLogger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述:小米 模板横幅广告
 */
public class ULAdvXiaomiTemplateBanner extends ULAdvObjectBase {


    /**
     * Each static accessor takes the instance as an argument and reads or assigns one field; the
     * two setters return the value they just stored.
     */
    public static String getTag() {
        return TAG;
    }

    public static MMTemplateAd getTemplateAd(ULAdvXiaomiTemplateBanner object) {
        return object.templateAd;
    }

    public static int getOffsetY(ULAdvXiaomiTemplateBanner object) {
        return object.offsetY;
    }

    public static MMTemplateAd setTemplateAd(ULAdvXiaomiTemplateBanner object, MMTemplateAd arg) {
        object.templateAd = arg;
        return object.templateAd;
    }

    public static List getAds(ULAdvXiaomiTemplateBanner object) {
        return object.ads;
    }

    public static FrameLayout getAdContainer(ULAdvXiaomiTemplateBanner object) {
        return object.adContainer;
    }

    public static MMTemplateAd.TemplateAdInteractionListener getInteractionListener(ULAdvXiaomiTemplateBanner object) {
        return object.interactionListener;
    }

    public static RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public static int getRefreshInterval(ULAdvXiaomiTemplateBanner object) {
        return object.refreshInterval;
    }

    public static TimerTask getRefreshTask(ULAdvXiaomiTemplateBanner object) {
        return object.refreshTask;
    }

    public static TimerTask setRefreshTask(ULAdvXiaomiTemplateBanner object, TimerTask arg) {
        object.refreshTask = arg;
        return object.refreshTask;
    }

    public static Timer getTimer(ULAdvXiaomiTemplateBanner object) {
        return object.timer;
    }

    public static int getOffsetX(ULAdvXiaomiTemplateBanner object) {
        return object.offsetX;
    }

    public static final String TAG = "ULAdvXiaomiTemplateBanner";

    /**
     * Holds every ad taken from a load batch until it is closed or dismissed, so that destroyAdv
     * can release the ones that were never shown.
     */
    public List<MMTemplateAd> ads = new ArrayList<>();
    public FrameLayout adContainer;
    /**
     * Static, so banners created on the same activity all add their containers to one root view.
     */
    public static RelativeLayout rootLayout;
    public MMAdTemplate template;
    public MMAdTemplate.TemplateAdListener templateListener;
    public MMAdConfig adConfig;
    public MMTemplateAd templateAd;
    public MMTemplateAd.TemplateAdInteractionListener interactionListener;
    public boolean loaded = false;
    // 广告宽度
    public int adWidth;
    // 广告高度
    public int adHeight;
    /**
     * Pixel bases for the style fractions; initAdv fills them, and in landscape screenWidth is
     * taken from getScreenHeight instead of getScreenWidth.
     */
    public int screenWidth;
    public int screenHeight;
    // 0 无效果 1 左  2 中  3右
    public int horizontalAlign = 2;
    // 0 无效果 1 上  2 中  3下
    public int verticalAlign = 2;
    /**
     * Pixel shifts added to the container's laid-out position; they can be negative and are not
     * clamped to the screen.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Reload delay in seconds; values below 15, including the default 0, turn timed refresh off.
     */
    public int refreshInterval = 0;


    /**
     * Created in initAdv; onAdShow schedules refresh tasks on it, so it is null until
     * initialization.
     */
    public Timer timer;
    public TimerTask refreshTask;

    /**
     * The key is built from the class name plus the ad id, so banners with different ids stay
     * separate; the config name selects the Xiaomi settings block.
     */
    public ULAdvXiaomiTemplateBanner(String advId) {
        super(advId, ULAdvManager.typeExp.banner.name(), "ULAdvXiaomiTemplateBanner_" + advId);
        setConfigName("ULXiaomiAdv");
    }

    @Override
    public void destroyAdv() {
        // This destroys every ad not yet closed or dismissed, including ones no longer shown, then
        // empties the list and cancels a pending refresh.
        for (MMTemplateAd ad : ads) {
            ad.destroy();
        }
        ads.clear();
        // With templateAd null, showAdv reports a show failure and requests a load until a new
        // batch arrives.
        templateAd = null;
        if (null != refreshTask) {
            refreshTask.cancel();
        }
    }

    /**
     * Needs rootLayout to exist and adWidth/adHeight to be set, so it is only called from initAdv
     * after both are ready. Alignment values outside 1–3 add no rule, which leaves the container
     * at the parent's top-left.
     */
    private void addAdContainer(Activity activity) {
        adContainer = new FrameLayout(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adWidth, adHeight);
        switch (horizontalAlign) {
            case 1:
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 2:
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 3:
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        switch (verticalAlign) {
            case 1:
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2:
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case 3:
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
        adContainer.setVisibility(View.VISIBLE);
        // 布局完成后再按偏移量移动容器
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // For example, a centered 864‑px container on a 1080‑px screen sits at x=108; with
                // offsetX 54 it moves to 162.
                adContainer.setX(adContainer.getX() + offsetX);
                adContainer.setY(adContainer.getY() + offsetY);
            }
        });

        // The rules set on lp only take effect because the parent is a RelativeLayout.
        rootLayout.addView(adContainer, lp);
    }

    /**
     * Removes only the views; the ad object itself stays alive until it is destroyed elsewhere.
     */
    private void removeAdViews() {
        adContainer.removeAllViews();
    }

    @Override
    public void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        // Returning before initialized is set lets a later call try again once an activity exists
        // and the ad is enabled.
        if (activity == null || !advEnabled) {
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", getAdvId()));
        timer = new Timer();
        if (ULTool.isLandscape(activity)) {
            screenWidth = ULTool.getScreenHeight(activity);
        } else {
            screenWidth = ULTool.getScreenWidth(activity);
        }
        screenHeight = ULTool.getScreenHeight(activity);
        // Default size before any style is applied: 4/5 of the width (1080 → 864) and WRAP_CONTENT
        // height.
        adWidth = screenWidth * 4 / 5;
        adHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        // The style entry for this ad id is used first, with the "b*" entry as a fallback; with no
        // entry at all, the defaults above stay.
        JsonObject style = ULTool.getConfigJsonObject("o_sdk_adv_xiaomi_template_style_setting", null);
        if (style != null) {
            JsonObject item = ULTool.getJsonObject(style, getAdvId(), null);
            if (item == null) {
                item = ULTool.getJsonObject(style, "b*", null);
            }
            if (item != null) {
                AppLogger.info(TAG, "style:" + item);
                // Once an entry exists, its own defaults apply: a missing width gives full screen
                // width rather than 4/5, and a missing gy gives bottom alignment (3) rather than
                // centre.
                double tmpWidth = ULTool.getDouble(item, "width", 1.0d);
                double tmpHeight = ULTool.getDouble(item, "height", -1.0d);
                int gx = ULTool.getInt(item, "gx", 2);
                int gy = ULTool.getInt(item, "gy", 3);
                double tmpX = ULTool.getDouble(item, "x", 0.0d);
                double tmpY = ULTool.getDouble(item, "y", 0.0d);
                refreshInterval = ULTool.getInt(item, "refresh", 0);
                // Only fractions in (0, 1] are accepted; for example, height 0.1 on a 1920‑px
                // screen gives 192 px, while a missing height (-1) keeps WRAP_CONTENT.
                if (tmpWidth > 0 && tmpWidth <= 1) {
                    adWidth = (int) (screenWidth * tmpWidth);
                }
                if (tmpHeight > 0 && tmpHeight <= 1) {
                    adHeight = (int) (screenHeight * tmpHeight);
                }
                if (gx == 1 || gx == 2 || gx == 3) {
                    horizontalAlign = gx;
                }
                if (gy == 1 || gy == 2 || gy == 3) {
                    verticalAlign = gy;
                }
                // An offset fraction of 0.05 on a 1080‑px width gives 54 px.
                offsetX = (int) (screenWidth * tmpX);
                offsetY = (int) (screenHeight * tmpY);
            }
        }
        AppLogger.info(TAG, getAdvId() + ":initAdv:width:" + adWidth);
        AppLogger.info(TAG, getAdvId() + ":initAdv:height:" + adHeight);
        AppLogger.info(TAG, getAdvId() + ":initAdv:x:" + offsetX);
        AppLogger.info(TAG, getAdvId() + ":initAdv:y:" + offsetY);
        // rootLayout is static, so it is created and added to each activity's content only once and
        // is shared by every banner instance on it.
        if (rootLayout == null || rootLayout.getContext() != activity) {
            rootLayout = new RelativeLayout(activity);
            ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(rootLayout, rootParams);
        }
        // The container must exist before setTemplateContainer below, because the SDK renders the
        // ad into it.
        addAdContainer(activity);
        template = new MMAdTemplate(activity, getAdvId());
        template.onCreate();
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.setTemplateContainer(adContainer);
        // Load results: either the failure path (report, mark failed, retry) or keeping the ad and
        // marking it loaded.
        templateListener = new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                String errorMessage = mmAdError.toString();
                AppLogger.debug(TAG, "onTemplateAdLoadError:" + errorMessage);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv",
                        "onTemplateAdLoadError", getAdvId(), errorMessage));
                notifyModuleCheck(errorMessage);
                notifyLoadFailed(errorMessage);
                setLoadState(LOAD_STATE_FAILED);
                retryLoad();
            }

            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                AppLogger.info(TAG, "onTemplateAdLoaded:arg=" + getAdvId());
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv",
                        "onTemplateAdLoaded", getAdvId()));
                // A batch that is null or empty counts as a load failure and takes the same retry
                // path as an SDK error.
                if (list == null || list.isEmpty()) {
                    AppLogger.debug(TAG, "onTemplateAdLoaded:size=0");
                    AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv",
                            "onTemplateAdLoaded", getAdvId(), "size=0"));
                    notifyModuleCheck("size=0");
                    notifyLoadFailed("size=0");
                    setLoadState(LOAD_STATE_FAILED);
                    retryLoad();
                    return;
                }
                // Only the first ad of the batch is used. Every distinct ad is kept in ads until it is
                // closed or dismissed, so destroyAdv can destroy the rest later.
                templateAd = list.get(0);
                if (!ads.contains(templateAd)) {
                    ads.add(templateAd);
                }
                // When a show was requested before the load finished, the ad is shown right away;
                // old views are cleared so that two banners never stack in the container.
                if (isShowRequested()) {
                    adContainer.removeAllViews();
                    templateAd.showAd(interactionListener);
                }
                setLoadState(LOAD_STATE_LOADED);
                notifyLoadSuccess();
            }
        };
        // Events for a shown ad; show failures clear templateAd, so the next showAdv cannot reuse
        // a broken ad.
        interactionListener = new MMTemplateAd.TemplateAdInteractionListener() {
            @Override
            public void onError(MMAdError mmAdError) {
                String errorMessage = ULAdvXiaomi.getErrorMessage(mmAdError);
                AppLogger.debug(TAG, "onError:" + errorMessage);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", "onError", getAdvId(), errorMessage));
                ULAdvXiaomiTemplateBanner.this.errorMessage = errorMessage;
                notifyShowFailed(errorMessage);
                // The failed ad stays in ads, so destroyAdv can still release it.
                templateAd = null;
                retryLoad();
            }

            @Override
            public void onAdRenderFailed() {
                String errorMessage = "渲染失败";
                AppLogger.debug(TAG, "onAdRenderFailed:" + errorMessage);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv",
                        "onAdRenderFailed", getAdvId(), errorMessage));
                notifyShowFailed(errorMessage);
                templateAd = null;
                retryLoad();
            }

            @Override
            public void onAdLoaded() {
                AppLogger.info(TAG, "onAdLoaded");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv",
                        "onAdLoaded", getAdvId()));
            }

            @Override
            public void onAdShow() {
                AppLogger.info(TAG, "onAdShow:");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv",
                        "onAdShow", getAdvId()));
                // Raises the shared root above content added to the activity after it.
                rootLayout.bringToFront();
                notifyShown(null);
                setAdvShowing(true);
                // 刷新间隔不少于15秒时定时重新加载
                if (refreshInterval >= 15) {
                    // Cancelling first keeps at most one reload pending when onAdShow fires again.
                    if (null != refreshTask) {
                        refreshTask.cancel();
                    }
                    refreshTask = new TimerTask() {
                        @Override
                        public void run() {
                            requestLoad();
                        }
                    };
                    // The delay is in milliseconds, so a refresh of 30 becomes 30000; requestLoad
                    // then runs on the Timer's thread, not the UI thread.
                    timer.schedule(refreshTask, refreshInterval * 1000);
                }
            }

            @Override
            public void onAdClicked() {
                AppLogger.info(TAG, "onAdClicked");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv",
                        "onAdClicked", getAdvId()));
                notifyClicked(null);
            }

            @Override
            public void onAdDismissed() {
                AppLogger.info(TAG, "onAdDismissed");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv",
                        "onAdDismissed", getAdvId()));
                notifyClosed(null);
                // The dismissed ad is untracked and destroyed before the refresh is dropped and a
                // fresh load is requested.
                if (null != templateAd) {
                    ads.remove(templateAd);
                    templateAd.destroy();
                }
                templateAd = null;
                if (null != refreshTask) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                requestLoad();
            }
        };
        // Starts the first load as soon as the listeners exist.
        requestLoad();
    }

    @Override
    public void loadAdv() {
        // Uses template, adConfig and templateListener, which are all set in initAdv, so calling
        // this before initialization would fail on a null template.
        template.load(adConfig, templateListener);
    }

    @Override
    public void showAdv(JsonObject arg) {
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "showAdv", getAdvId()));
        // Shows the kept ad through the interaction listener; the SDK renders it into the
        // container set in adConfig.
        if (null != templateAd) {
            templateAd.showAd(interactionListener);
        } else {
            AppLogger.debug(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // errorMessage is set only by the interaction onError callback, so it may still be null
            // here.
            notifyShowFailed(errorMessage);
            requestLoad();
        }
    }

    @Override
    public void hideAdv() {
    }


    @Override
    public void closeAdv(JsonValue argParams) {
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "closeAdv", getAdvId()));
        // Views are removed first, then the current ad is destroyed and untracked. Unlike
        // dismissal, the cancelled refresh task stays referenced, and onAdShow cancels it again
        // before replacing it.
        removeAdViews();
        if (null != templateAd) {
            ads.remove(templateAd);
            templateAd.destroy();
            templateAd = null;
        }
        if (null != refreshTask) {
            refreshTask.cancel();
        }
        notifyClosed(null);
        ULAdvManager.sendCloseResult(argParams, 1, "关闭广告");
        // A replacement is loaded right away, so a later showAdv can succeed without another init.
        requestLoad();
    }

    @Override
    public String getModuleName() {
        // Returns the shared Xiaomi module name rather than this class's own name.
        return "ULAdvXiaomi";
    }


}
