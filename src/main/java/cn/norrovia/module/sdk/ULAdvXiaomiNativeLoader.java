/*
 * Loads a single Xiaomi feed ad for one placement when the ad loader calls onDataReady. The SDK
 * listener turns the result into onSuccess, with an AdvContext carrying the first ad and a
 * click-target view, or into onFailure with a reason. release clears the listener, after which
 * late load results are dropped without a callback. Clicks on the registered view are only logged.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;

import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.List;

import ads.AdvContext;
import ads.AdvEventListener;
import ads.AdvLogger;
import ads.AdvRequestCallback;
import cn.norrovia.base.AppLogger;

/**
 * The Xiaomi native adapter of the native ad loader: loads one MMFeedAd for a placement id and
 * hands back an AdvContext whose data is the ad and whose click target reports a click to the
 * SDK.
 */
public class ULAdvXiaomiNativeLoader implements AdvRequestCallback {
    public static final String TAG = "ULAdvXiaomiNativeLoader";

    private final Activity activity;
    private final String key;
    private final String placementId;
    /**
     * Not final because release sets it to null to cut off callbacks.
     */
    private AdvEventListener listener;

    public ULAdvXiaomiNativeLoader(Activity activity, String key, String placementId, AdvEventListener listener) {
        this.activity = activity;
        this.key = key;
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Starts the request for this placement. */
    @Override
    public void onDataReady(final JsonObject request) {
        AdvLogger.getInstance().appendLines(TAG, "load", placementId);
        MMAdFeed feed = new MMAdFeed(activity, placementId);
        feed.onCreate();
        MMAdConfig config = new MMAdConfig();
        // The requested image size is fixed at 1080 by 608 for every placement.
        config.imageWidth = 1080;
        config.imageHeight = 608;
        feed.load(config, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> ads) {
                // Reading the field once into a local means a release during the callback cannot
                // turn it null between the check and the call.
                AdvEventListener l = listener;
                if (l == null) {
                    return;
                }
                // A null or empty ad list counts as a failure with the reason "size=0".
                if (ads == null || ads.isEmpty()) {
                    l.onFailure(request, key, TAG, "size=0");
                    return;
                }
                // Only the first ad is used; any others in the list are ignored.
                MMFeedAd ad = ads.get(0);
                View clickTarget = new View(activity);
                ad.registerView(clickTarget, new MMFeedAd.FeedAdInteractionListener() {
                    @Override
                    public void onAdClicked(MMFeedAd clicked) {
                        AppLogger.info(TAG, "onAdClicked");
                        AdvLogger.getInstance().appendLines(TAG, "onAdClicked", placementId);
                    }
                });
                // Success names ULAdvXiaomi.TAG as the source, while failures name this class's
                // TAG.
                l.onSuccess(request, new AdvContext(activity, ad, null, clickTarget, l), key, ULAdvXiaomi.TAG);
            }

            @Override
            public void onFeedAdLoadError(MMAdError error) {
                AppLogger.error(TAG, "onFeedAdLoadError:" + error);
                AdvEventListener l = listener;
                if (l != null) {
                    l.onFailure(request, key, TAG, ULAdvXiaomi.getErrorMessage(error));
                }
            }
        });
    }

    @Override
    public void release() {
        listener = null;
    }
}
