package com.xiaomi.ad.mediation.splashad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

/**
 * STAND-IN for the Xiaomi ad mediation SDK's splash ad: a load shows one placeholder in the
 * splash container; a tap is a click, its close control the dismissal.
 */
public class MMAdSplash {
    public interface SplashAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdSkip();

        void onAdDismissed();

        void onError(MMAdError error);
    }

    private final Activity activity;
    private final String placementId;

    public MMAdSplash(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final SplashAdInteractionListener listener) {
        final MMAdError error = PlaceholderAd.checkPlacement(placementId);
        PlaceholderAd.post(() -> {
            if (error != null) {
                listener.onError(error);
                return;
            }
            PlaceholderAd.show(activity, config.container, "Splash " + placementId, listener::onAdClicked, listener::onAdDismissed);
            listener.onAdShow();
        });
    }
}
