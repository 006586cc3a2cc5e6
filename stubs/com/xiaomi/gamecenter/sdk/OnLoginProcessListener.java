package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/** STAND-IN for the Xiaomi game-center SDK: sign-in result (0 ok, -12 cancel, -102 fail, -18006 busy). */
public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo info);
}
