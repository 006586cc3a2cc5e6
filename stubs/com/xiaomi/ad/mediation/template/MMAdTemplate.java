package com.xiaomi.ad.mediation.template;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

import java.util.Collections;
import java.util.List;

/** STAND-IN for the Xiaomi ad mediation SDK's template ad loader: a load answers one ad. */
public class MMAdTemplate {
    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> ads);

        void onTemplateAdLoadError(MMAdError error);
    }

    private final Activity activity;
    private final String placementId;

    public MMAdTemplate(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final TemplateAdListener listener) {
        final MMAdError error = PlaceholderAd.checkPlacement(placementId);
        PlaceholderAd.post(() -> {
            if (error != null) {
                listener.onTemplateAdLoadError(error);
            } else {
                // Any non-empty placement id gets one template ad here; the SDK fetches ads over
                // the network and can fail.
                listener.onTemplateAdLoaded(Collections.singletonList(new MMTemplateAd(activity, config, placementId)));
            }
        });
    }
}
