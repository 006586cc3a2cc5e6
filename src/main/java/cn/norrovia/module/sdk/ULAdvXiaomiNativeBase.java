/*
 * Provides native-feed Xiaomi ad slots, shared by the banner, embed and inter variants. initAdv
 * marks the slot loaded at once and registers a factory for ULAdvXiaomiNativeLoader adapters on
 * the shared ULAdvXiaomi.nativeAdvLoader. Each showAdv asks that loader for an ad. On success the
 * ad's title, description, image, button text and source are stored as native data and returned,
 * either as the show result or as a module check. Click and close requests look the ad up again by
 * advId. The tags map carries each advId's tag from showAdv to a later click.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.NativeAdvLoader;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.base.AppLogger;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import ads.AdvContext;
import ads.AdvEventListener;
import ads.AdvFactory;
import ads.AdvLogger;
import ads.AdvRequestCallback;

import java.util.HashMap;
import java.util.List;

public class ULAdvXiaomiNativeBase extends ULAdvNativeObjectBase {
    /**
     * The DEFAULT_* values stand in when the ad supplies a null or empty field. The button text
     * always uses DEFAULT_TARGET_TITLE.
     */
    public static final String DEFAULT_TITLE = "广告";
    public static final String DEFAULT_DESC = "哇!这个实在太棒啦!";
    public static final String DEFAULT_TARGET_TITLE = "查看广告";

    /**
     * Null until initAdv runs. showAdv and the click and close handlers dereference it.
     */
    public NativeAdvLoader adLoader;
    /**
     * Maps each advId to the tag from its latest showAdv; entries are overwritten and never
     * removed.
     */
    public HashMap<String, String> tags = new HashMap<>();

    public ULAdvXiaomiNativeBase(String advId, String type, String subTag) {
        super(advId, type, subTag);
        setConfigName("ULXiaomiNativeAdv");
    }

    @Override
    public void onNativeAdvClick(JsonValue value) {
        JsonObject jsonObject = value.asObject();
        String advId = ULTool.getString(jsonObject, "advId", "");
        // A tag is filled in only when the request has none and advId is valid; an advId that was
        // never shown gets "".
        if ("".equals(ULTool.getString(jsonObject, "tag", "")) && ULTool.isValidString(advId)) {
            String tag = tags.get(advId);
            jsonObject.add("tag", tag != null ? tag : "");
        }

        // A null context means the loader holds no ad for this id, and then no click is reported.
        AdvContext advContext = adLoader.getAdvContext(advId);
        if (advContext != null) {
            advContext.markClicked();
            MMFeedAd feedAd = (MMFeedAd) advContext.getData();
            JsonObject adInfo = new JsonObject();
            adInfo.set("title", getAdTitle(feedAd));
            notifyClicked(adInfo);
            // Recycling the context and dropping it from the cache keeps the clicked ad from being
            // returned again.
            adLoader.recycleAdvContext(advContext);
            adLoader.removeCache(advId);
        }
    }

    @Override
    public void onNativeAdvClose(JsonValue value) {
        // The showing flag is always cleared. notifyClosed fires only while native is showing, so
        // a repeated close reports once.
        setAdvShowing(false);
        JsonObject jsonObject = value.asObject();
        String advId = ULTool.getString(jsonObject, "advId", "");

        AdvContext advContext = adLoader.getAdvContext(advId);
        JsonObject adInfo = new JsonObject();
        if (advContext == null) {
            adInfo.set("title", "");
        } else {
            MMFeedAd feedAd = (MMFeedAd) advContext.getData();
            adInfo.set("title", getAdTitle(feedAd));
        }
        if (isNativeShowing()) {
            setNativeShowing(false);
            notifyClosed(adInfo);
        }
    }

    /**
     * Always returns an empty source, and final keeps subclasses from changing it.
     */
    public final String getAdSource(MMFeedAd ad) {
        return "";
    }

    public String getAdDesc(MMFeedAd ad) {
        String desc = ad.getDescription();
        // For example, a null or "" description gives DEFAULT_DESC; any other text is returned
        // unchanged.
        return null == desc || "".equals(desc) ? DEFAULT_DESC : desc;
    }

    @Override
    public void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        if (null == activity || !advEnabled || initialized) return;
        initialized = true;
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(getLogTag(), "initAdv", getAdvKey(), getAdvId()));
        // Marked loaded at once, because ads are fetched per show through the shared loader rather
        // than by loadAdv.
        setLoadState(LOAD_STATE_LOADED);
        adLoader = ULAdvXiaomi.nativeAdvLoader;
        // An existing factory under this key is kept, so repeated setup does not replace it.
        if (null == adLoader.getFactory(getAdvKey())) {
            adLoader.registerFactory(getAdvKey(), new AdvFactory() {
                @Override
                public AdvRequestCallback createAdapter(Activity activity, String advId, String arg, AdvEventListener listener) {
                    return new ULAdvXiaomiNativeLoader(activity, advId, arg, listener);
                }
            });
        }
    }

    @Override
    public void loadAdv() {

    }

    @Override
    public void destroyAdv() {
        if (null != adLoader) {
            // The null check covers a slot whose initAdv never ran.
            adLoader.unregister(getAdvKey());
        }
    }

    @Override
    public void showAdv(final JsonObject value) {
        String advId = ULTool.getString(value, "advId", "");
        String tag = ULTool.getString(value, "tag", "");
        // The tag is recorded before loading, so it is there for a click even if the load fails.
        tags.put(advId, tag);
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(getLogTag(), "showAdv", getAdvKey(), getAdvId()));
        final Activity activity = NorroViaManager.getActivity();
        adLoader.loadAdv(activity, getAdvKey(), getAdvId(), value, new NativeAdvLoader.LoadCallback() {
            @Override
            public void onLoadFailed(JsonObject jsonObject, String advId, String arg, String errMsg) {
                AppLogger.error(getLogTag(), "onLoadFailed: arg = " + arg + "; errMsg = " + errMsg);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(getLogTag(), "showAdv", "onLoadFailed", getAdvId(), arg, errMsg));
                notifyShowFailed(errMsg);
            }

            @Override
            public void onLoadSuccess(JsonObject jsonObject, String advId, String arg, AdvContext advContext) {
                AppLogger.info(getLogTag(), "onLoadSuccess:" + arg);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(getLogTag(), "showAdv", "onLoadSuccess", getAdvId(), arg));
                setAdvShowing(true);
                // Both flags are set on success, and onNativeAdvClose clears them.
                setNativeShowing(true);
                MMFeedAd ad = (MMFeedAd) advContext.getData();
                JsonObject adData = new JsonObject();
                adData.set("title", getAdTitle(ad));
                adData.set("desc", getAdDesc(ad));
                adData.set("url", getAdImageUrl(ad));
                adData.set("targetTitle", getAdTargetTitle(ad));
                adData.set("adSource", getAdSource(ad));
                setNativeAdData(adData);

                notifyShown(null);
                // A module-check request gets the ad data as a module check instead of the normal
                // result with status 1.
                if (ULTool.getBoolean(jsonObject, "isModuleCheck", false)) {
                    notifyModuleCheck(adData.toString());
                } else {
                    ULAdvManager.sendAdvResult(jsonObject, getAdvId(), 1, "加载原生广告数据成功", adData);
                }
            }
        });
    }

    @Override
    public void updateAdvConfig(JsonValue value) {

    }

    @Override
    public String getModuleName() {
        return "ULAdvXiaomi";
    }

    @Override
    public void hideAdv() {

    }

    public String getAdTargetTitle(MMFeedAd ad) {
        return DEFAULT_TARGET_TITLE;
    }

    public String getAdTitle(MMFeedAd ad) {
        String title = ad.getTitle();
        return null == title || "".equals(title) ? DEFAULT_TITLE : title;
    }

    public String getAdImageUrl(MMFeedAd ad) {
        // A null ad gives "".
        if (null == ad) return "";
        List<MMAdImage> list = ad.getImageList();
        String url = "";
        // Only the first image is used; a null first entry leaves url empty.
        if (null != list && list.size() > 0) {
            MMAdImage image = list.get(0);
            if (image != null) {
                url = image.getUrl();
            }
        }
        // fall back to the icon when there is no usable image
        if (TextUtils.isEmpty(url)) {
            MMAdImage image = ad.getIcon();
            if (image != null) {
                url = image.getUrl();
            }
        }
        // Never returns null. For example, an empty image list plus a null icon gives "".
        return url == null ? "" : url;
    }
}
