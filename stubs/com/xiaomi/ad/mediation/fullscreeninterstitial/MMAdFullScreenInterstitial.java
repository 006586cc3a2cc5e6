package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

/** STAND-IN for the Xiaomi ad mediation SDK's full-screen interstitial loader: a load answers one ad. */
public class MMAdFullScreenInterstitial {
    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }

    private final String placementId;

    public MMAdFullScreenInterstitial(Activity activity, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final FullScreenInterstitialAdListener listener) {
        final MMAdError error = PlaceholderAd.checkPlacement(placementId);
        PlaceholderAd.post(() -> {
            if (error != null) {
                listener.onFullScreenInterstitialAdLoadError(error);
            } else {
                // Any non-empty placement id yields one interstitial here; the SDK loads it over
                // the network and can fail.
                listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd(placementId));
            }
        });
    }
}
