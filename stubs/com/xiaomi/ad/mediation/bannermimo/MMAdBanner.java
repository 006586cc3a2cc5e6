package com.xiaomi.ad.mediation.bannermimo;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

import java.util.Collections;
import java.util.List;

/** STAND-IN for the Xiaomi ad mediation SDK's banner loader: a load answers one banner. */
public class MMAdBanner {
    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> ads);

        void onBannerAdLoadError(MMAdError error);
    }

    private final Activity activity;
    private final String placementId;

    public MMAdBanner(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final BannerAdListener listener) {
        final MMAdError error = PlaceholderAd.checkPlacement(placementId);
        PlaceholderAd.post(() -> {
            if (error != null) {
                // Any non-empty placement id gets one banner here; the SDK fetches ads over the
                // network and can fail.
                listener.onBannerAdLoadError(error);
            } else {
                listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(activity, config, placementId)));
            }
        });
    }
}
