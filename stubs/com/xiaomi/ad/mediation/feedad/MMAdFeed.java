package com.xiaomi.ad.mediation.feedad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the Xiaomi ad mediation SDK's native (feed) ad loader: a load answers one ad whose
 * image is the placeholder served by the ad server named in the app's manifest meta-data
 * "mimo_stand_in_server".
 */
public class MMAdFeed {
    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> ads);

        void onFeedAdLoadError(MMAdError error);
    }

    private final Activity activity;
    private final String placementId;

    public MMAdFeed(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final FeedAdListener listener) {
        final MMAdError error = PlaceholderAd.checkPlacement(placementId);
        // The image address is built from a manifest setting with no request made; the SDK fetches
        // the ad, image included, from its servers.
        final String image = server() + "/ad/image.png?w=" + config.imageWidth + "&h=" + config.imageHeight;
        PlaceholderAd.post(() -> {
            if (error != null) {
                listener.onFeedAdLoadError(error);
            } else {
                listener.onFeedAdLoaded(Collections.singletonList(new MMFeedAd("Ad " + placementId, "Native ad of " + placementId, image)));
            }
        });
    }

    private String server() {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("mimo_stand_in_server", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
