package com.xiaomi.ad.mediation.rewardvideoad;

/** STAND-IN for the reward a reward video grants (the name and count the request asked for). */
public class MMAdReward {
    public final String name;
    public final int count;

    public MMAdReward(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
