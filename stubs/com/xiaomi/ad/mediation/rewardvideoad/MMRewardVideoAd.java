package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.PlaceholderAd;

/**
 * STAND-IN for a loaded reward video: shows the placeholder over the whole activity; the
 * "video" plays to its end at once, so complete and the reward follow the show.
 */
public class MMRewardVideoAd {
    public interface RewardVideoAdInteractionListener {
        void onAdClicked(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdShown(MMRewardVideoAd ad);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }

    private final String placementId;
    private final MMAdReward reward;
    private RewardVideoAdInteractionListener listener;

    MMRewardVideoAd(String placementId, MMAdReward reward) {
        this.placementId = placementId;
        this.reward = reward;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        final RewardVideoAdInteractionListener l = listener;
        PlaceholderAd.show(activity, null, "Reward video " + placementId, () -> l.onAdClicked(this), () -> l.onAdClosed(this));
        PlaceholderAd.post(() -> {
            l.onAdShown(this);
            l.onAdVideoComplete(this);
            l.onAdReward(this, reward);
        });
    }
}
