package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

/** STAND-IN for the Xiaomi ad mediation SDK's reward video loader: a load answers one video. */
public class MMAdRewardVideo {
    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }

    private final String placementId;

    public MMAdRewardVideo(Activity activity, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final RewardVideoAdListener listener) {
        final MMAdError error = PlaceholderAd.checkPlacement(placementId);
        PlaceholderAd.post(() -> {
            if (error != null) {
                listener.onRewardVideoAdLoadError(error);
            } else {
                // Any non-empty placement id gets one video here; the SDK fetches it over the
                // network and can fail.
                listener.onRewardVideoAdLoaded(new MMRewardVideoAd(placementId, new MMAdReward(config.rewardName, config.rewardCount)));
            }
        });
    }
}
