package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.view.View;

import com.xiaomi.ad.mediation.PlaceholderAd;

/** STAND-IN for a loaded full-screen interstitial: shows the placeholder over the whole activity. */
public class MMFullScreenInterstitialAd {
    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msg);
    }

    private final String placementId;
    private FullScreenInterstitialAdInteractionListener listener;
    private View view;

    MMFullScreenInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        final FullScreenInterstitialAdInteractionListener l = listener;
        // The grey placeholder stands in for the ad; this stub never calls onAdVideoComplete,
        // onAdVideoSkipped or onAdRenderFail, which the SDK can raise.
        view = PlaceholderAd.show(activity, null, "Interstitial " + placementId, () -> l.onAdClicked(this), () -> l.onAdClosed(this));
        PlaceholderAd.post(() -> l.onAdShown(this));
    }

    public void onDestroy() {
        PlaceholderAd.remove(view);
        view = null;
    }
}
