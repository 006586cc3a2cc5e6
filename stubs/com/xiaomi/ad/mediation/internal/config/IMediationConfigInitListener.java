package com.xiaomi.ad.mediation.internal.config;

/** STAND-IN for the Xiaomi ad mediation SDK's init listener. */
public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int code);
}
