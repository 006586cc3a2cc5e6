/*
 * Manages one Xiaomi mediation template ad slot, showing its ad in a container placed over the
 * current activity. initAdv reads an optional per-slot style from config to size and align a
 * FrameLayout inside a full-screen RelativeLayout overlay. It then creates the MMAdTemplate, the
 * request config and two listeners, and requests a load. The load listener keeps the first
 * returned ad, showAdv displays it, and dismissal destroys it and loads again. loadAdv and showAdv
 * rely on template, adConfig and the listeners that only initAdv creates, so initAdv must run
 * first.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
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

public class ULAdvXiaomiTemplate extends ULAdvObjectBase {

    public static final String TAG = "ULAdvXiaomiTemplate";

    /**
     * Taken from getScreenHeight in landscape and getScreenWidth otherwise, while screenHeight
     * always uses getScreenHeight, so in landscape both fields hold the same value.
     */
    public int screenWidth;

    public int screenHeight;

    /**
     * Container size in pixels; adHeight stays WRAP_CONTENT unless a style gives a height fraction
     * in (0, 1].
     */
    public int adWidth;
    public int adHeight;

    /**
     * addAdView maps 1 to the left edge, 2 to centred and 3 to the right edge.
     */
    public int horizontalAlign = 2;

    /**
     * addAdView maps 1 to the top edge, 2 to centred and 3 to the bottom edge.
     */
    public int verticalAlign = 2;

    /**
     * Pixel shifts added to the container's laid-out position; they are derived from screen
     * fractions in initAdv.
     */
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * Static, so every instance adds its container to the same overlay; it is replaced when the
     * current activity differs from the one it was built with.
     */
    public static RelativeLayout rootLayout;
    public FrameLayout adContainer;

    public MMAdConfig adConfig;
    public MMAdTemplate template;

    public MMAdTemplate.TemplateAdListener templateListener;

    public MMTemplateAd templateAd;
    public MMTemplateAd.TemplateAdInteractionListener interactionListener;
    /**
     * When true, the overlay is dimmed and made clickable while the ad shows, then restored on
     * dismissal.
     */
    public boolean transparentBg;

    /**
     * Ads loaded but not yet dismissed or released; destroyAdv destroys every entry.
     */
    public List<MMTemplateAd> loadedAds = new ArrayList<>();

    public ULAdvXiaomiTemplate(String advId) {
        super(advId, ULAdvManager.typeExp.template.name(), TAG + "_" + advId);
        setConfigName("ULXiaomiAdv");
    }

    @Override
    public void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        // initialized is set before any setup, so a repeated call cannot add a second container or
        // template.
        if (activity == null || !advEnabled || initialized) return;
        initialized = true;

        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", getAdvId()));

        // sized from the short side, as its two siblings are
        if (ULTool.isLandscape(activity)) {
            screenWidth = ULTool.getScreenHeight(activity);
        } else {
            screenWidth = ULTool.getScreenWidth(activity);
        }
        screenHeight = ULTool.getScreenHeight(activity);

        // This is the default when no style matches. For example, 1080 * 4 / 5 = 864 px.
        adWidth = screenWidth * 4 / 5;
        adHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        // A style keyed by this slot's advId takes precedence over the "*" entry; with neither
        // present, all defaults set above stay.
        JsonObject styles = ULTool.getConfigJsonObject("o_sdk_adv_xiaomi_template_style_setting", null);
        JsonObject style = null;
        if (styles != null) {
            style = ULTool.getJsonObject(styles, getAdvId(), null);
            if (style == null) {
                style = ULTool.getJsonObject(styles, "*", null);
            }
        }
        if (style != null) {
            AppLogger.info(TAG, "style:" + style);
            // Once any style matches, an absent width defaults to 1, so adWidth becomes the full
            // screenWidth rather than four fifths; the height default of -1 fails the range check
            // and keeps WRAP_CONTENT.
            double width = ULTool.getDouble(style, "width", 1D);
            double height = ULTool.getDouble(style, "height", -1D);
            int horizontal = ULTool.getInt(style, "gx", 2);
            int vertical = ULTool.getInt(style, "gy", 2);
            double x = ULTool.getDouble(style, "x", 0D);
            double y = ULTool.getDouble(style, "y", 0D);
            int bg = ULTool.getInt(style, "bg", 0);

            // Only fractions in (0, 1] apply. For example, width 0.9 with screenWidth 1080 gives
            // 972 px, while 1.5 or 0 leaves the previous value.
            if (width > 0 && width <= 1) adWidth = (int) (screenWidth * width);
            if (height > 0 && height <= 1) adHeight = (int) (screenHeight * height);
            // gx or gy values other than 1, 2 or 3 leave the alignment at its prior value.
            if (horizontal == 1) horizontalAlign = 1;
            else if (horizontal == 2) horizontalAlign = 2;
            else if (horizontal == 3) horizontalAlign = 3;
            if (vertical == 1) verticalAlign = 1;
            else if (vertical == 2) verticalAlign = 2;
            else if (vertical == 3) verticalAlign = 3;
            // x and y are fractions of the screen and may be negative. For example, y = -0.1 with
            // screenHeight 1920 gives offsetY -192, shifting the container up; the int cast
            // truncates toward zero.
            offsetX = (int) (screenWidth * x);
            offsetY = (int) (screenHeight * y);
            transparentBg = bg == 1;
        }
        AppLogger.info(TAG, getAdvId() + ":initAdv:width:" + adWidth);
        AppLogger.info(TAG, getAdvId() + ":initAdv:height:" + adHeight);
        AppLogger.info(TAG, getAdvId() + ":initAdv:x:" + offsetX);
        AppLogger.info(TAG, getAdvId() + ":initAdv:y:" + offsetY);

        // rootLayout is static, so every template slot shares one full-screen overlay, and it is
        // added to each activity only once.
        if (rootLayout == null || rootLayout.getContext() != activity) {
            rootLayout = new RelativeLayout(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(rootLayout, params);
        }
        // Must follow both the size calculation and the rootLayout setup, because addAdView reads
        // adWidth, adHeight and the alignments and attaches to rootLayout.
        addAdView(activity);

        template = new MMAdTemplate(activity, getAdvId());
        template.onCreate();

        // 2. 创建请求
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // The requested image size is fixed and independent of the computed container size; the
        // container passed next is where the template renders.
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.setTemplateContainer(adContainer);

        // 3. 创建监听器
        templateListener = new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> ads) {
                String function = "onTemplateAdLoaded";
                AppLogger.info(TAG, function + ":arg=" + getAdvId());
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", function, getAdvId()));
                // A null or empty result is handled like a load error: the slot is marked failed
                // and a retry is scheduled.
                if (ads == null || ads.isEmpty()) {
                    String errMsg = "size=0";
                    AppLogger.error(TAG, function + ":" + errMsg);
                    AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", function, getAdvId(), errMsg));
                    notifyLoadFailed(errMsg);
                    setLoadState(LOAD_STATE_FAILED);
                    retryLoad();
                    return;
                }
                // Only the first ad is shown. loadedAds keeps every distinct ad not yet dismissed so
                // destroyAdv can release them all.
                templateAd = ads.get(0);
                // The contains check keeps the same ad from being listed twice if it is delivered
                // again.
                if (!loadedAds.contains(templateAd)) loadedAds.add(templateAd);
                setLoadState(LOAD_STATE_LOADED);
                notifyLoadSuccess();
            }

            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                String function = "onTemplateAdLoadError";
                String msg = error.toString();
                AppLogger.error(TAG, function + ":" + msg);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", function, getAdvId(), msg));
                notifyLoadFailed(msg);
                // Only this path calls notifyModuleCheck; the empty-list path above does not.
                notifyModuleCheck(msg);
                setLoadState(LOAD_STATE_FAILED);
                retryLoad();
            }
        };
        interactionListener = new MMTemplateAd.TemplateAdInteractionListener() {
            @Override
            public void onAdClicked() {
                String function = "onAdClicked";
                AppLogger.info(TAG, function);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", function, getAdvId()));
                notifyClicked(null);
            }

            @Override
            public void onAdDismissed() {
                String function = "onAdDismissed";
                AppLogger.info(TAG, function);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", function, getAdvId()));
                // Reverses the dim and click-blocking applied in onAdShow so the overlay no longer
                // covers the game.
                if (transparentBg) {
                    rootLayout.setClickable(false);
                    rootLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                notifyClosed(null);
                // The dismissed ad is released and cleared before reloading so that showAdv cannot
                // reuse it.
                if (templateAd != null) {
                    loadedAds.remove(templateAd);
                    templateAd.destroy();
                }
                templateAd = null;
                requestLoad();
            }

            @Override
            public void onAdLoaded() {
                String function = "onAdLoaded";
                AppLogger.info(TAG, function);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", function, getAdvId()));
            }

            // Clears templateAd without destroying it, so the ad stays in loadedAds and is
            // released only by destroyAdv.
            @Override
            public void onAdRenderFailed() {
                String function = "onAdRenderFailed";
                String errMsg = "渲染失败";
                AppLogger.error(TAG, function + ":" + errMsg);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", function, getAdvId(), errMsg));
                notifyShowFailed(errMsg);
                templateAd = null;
                retryLoad();
            }

            @Override
            public void onAdShow() {
                String function = "onAdShow";
                AppLogger.info(TAG, function + ":");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", function, getAdvId()));
                // #66000000 is black at partial opacity; a clickable overlay consumes touches
                // outside the ad container.
                if (transparentBg) {
                    rootLayout.setClickable(true);
                    rootLayout.setBackgroundColor(Color.parseColor("#66000000"));
                }
                // Raises the overlay above content views added to the activity after it, so the ad
                // is not hidden.
                rootLayout.bringToFront();
                notifyShown(null);
            }

            @Override
            public void onError(MMAdError error) {
                String function = "onError";
                String errMsg = ULAdvXiaomi.getErrorMessage(error);
                AppLogger.error(TAG, function + ":" + errMsg);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "initAdv", function, getAdvId(), errMsg));
                notifyShowFailed(errMsg);
                templateAd = null;
                retryLoad();
            }
        };
        requestLoad();
    }

    /**
     * Both rules combine; for example, horizontal 3 and vertical 3 anchor the container to the
     * bottom-right corner.
     */
    private void addAdView(Activity activity) {
        adContainer = new FrameLayout(activity);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        switch (horizontalAlign) {
            case 1:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 2:
                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 3:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                break;
        }
        switch (verticalAlign) {
            case 1:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2:
                adParams.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case 3:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                break;
        }
        adContainer.setVisibility(View.VISIBLE);
        // Apply the configured offset once the container has been laid out
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                adContainer.setX(adContainer.getX() + offsetX);
                adContainer.setY(adContainer.getY() + offsetY);
            }
        });
        // Each instance adds its own container to the shared overlay, so several slots can be
        // present at once.
        rootLayout.addView(adContainer, adParams);
    }

    @Override
    public void loadAdv() {
        // Each load result arrives through templateListener, which stores the ad or triggers a
        // retry.
        template.load(adConfig, templateListener);
    }

    @Override
    public void showAdv(JsonObject adv_setting) {
        // 展示模板广告。
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(TAG, "showAdv", getAdvId()));
        // templateAd is non-null only between a successful load and a dismissal, render failure or
        // error; the ad's events then go to interactionListener.
        if (templateAd != null) {
            templateAd.showAd(interactionListener);
        } else {
            AppLogger.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            notifyShowFailed(errorMessage);
            // A missing ad also starts a new load, so a later showAdv call can succeed.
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
    public void updateAdvConfig(JsonValue adv_setting) {

    }

    @Override
    public void destroyAdv() {
        // Destroys every ad still retained, including the one held in templateAd, then clears both
        // so showAdv reports failure until a new load completes.
        for (MMTemplateAd ad : loadedAds) {
            ad.destroy();
        }
        loadedAds.clear();
        templateAd = null;
    }
}
