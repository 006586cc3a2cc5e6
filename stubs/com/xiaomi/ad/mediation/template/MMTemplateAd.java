package com.xiaomi.ad.mediation.template;

import android.app.Activity;
import android.view.View;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

/** STAND-IN for a loaded template ad: renders the placeholder into the configured container. */
public class MMTemplateAd {
    public interface TemplateAdInteractionListener {
        void onAdClicked();

        void onAdDismissed();

        void onAdLoaded();

        void onAdRenderFailed();

        void onAdShow();

        void onError(MMAdError error);
    }

    private final Activity activity;
    private final MMAdConfig config;
    private final String placementId;
    private View view;

    MMTemplateAd(Activity activity, MMAdConfig config, String placementId) {
        this.activity = activity;
        this.config = config;
        this.placementId = placementId;
    }

    public void showAd(final TemplateAdInteractionListener listener) {
        // Shows a grey placeholder rather than a rendered template, so onAdRenderFailed and
        // onError are never called here, unlike the SDK.
        view = PlaceholderAd.show(activity, config.container, "Template " + placementId, listener::onAdClicked, listener::onAdDismissed);
        PlaceholderAd.post(() -> {
            listener.onAdLoaded();
            listener.onAdShow();
        });
    }

    public void destroy() {
        PlaceholderAd.remove(view);
        view = null;
    }
}
