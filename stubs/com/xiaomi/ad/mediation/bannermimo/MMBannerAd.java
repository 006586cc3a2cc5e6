package com.xiaomi.ad.mediation.bannermimo;

import android.app.Activity;
import android.view.View;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.PlaceholderAd;

/** STAND-IN for a loaded banner: shows the placeholder in the configured banner container. */
public class MMBannerAd {
    public interface AdBannerActionListener {
        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String msg);

        void onAdShow();
    }

    private final Activity activity;
    private final MMAdConfig config;
    private final String placementId;
    private View view;

    MMBannerAd(Activity activity, MMAdConfig config, String placementId) {
        this.activity = activity;
        this.config = config;
        this.placementId = placementId;
    }

    public void show(final AdBannerActionListener listener) {
        // Shows a grey placeholder, not a fetched creative, so onAdRenderFail is never called
        // here, unlike the SDK.
        view = PlaceholderAd.show(activity, config.container, "Banner " + placementId, listener::onAdClicked, listener::onAdDismissed);
        PlaceholderAd.post(listener::onAdShow);
    }

    public void destroy() {
        PlaceholderAd.remove(view);
        view = null;
    }
}
