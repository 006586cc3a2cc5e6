package com.xiaomi.gamecenter.sdk;

/** STAND-IN for the Xiaomi game-center SDK: billing result (0 paid, -18003 fail, -18004 cancel, -18006 busy). */
public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
