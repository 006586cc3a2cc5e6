package com.xiaomi.gamecenter.sdk;

/** STAND-IN for the Xiaomi game-center SDK: exit dialog result (10001 confirm, else cancel). */
public interface OnExitListner {
    void onExit(int code);
}
