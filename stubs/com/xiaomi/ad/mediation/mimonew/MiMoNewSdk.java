package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;

import com.xiaomi.ad.mediation.PlaceholderAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

/**
 * STAND-IN for the Xiaomi ad mediation SDK's entry: init succeeds for a non-empty app id and
 * fails with code -1 without one; the answer comes on the main thread.
 */
public class MiMoNewSdk {
    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config, final IMediationConfigInitListener listener) {
        final boolean ok = context != null && appId != null && !appId.isEmpty();
        PlaceholderAd.post(() -> {
            if (ok) {
                listener.onSuccess();
            } else {
                listener.onFailed(-1);
            }
        });
    }
}
