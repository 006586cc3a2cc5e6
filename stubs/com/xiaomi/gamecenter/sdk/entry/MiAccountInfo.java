package com.xiaomi.gamecenter.sdk.entry;

/** STAND-IN for the Xiaomi game-center SDK: the signed-in account. */
public class MiAccountInfo {
    private final String uid;
    private final String nikename;

    public MiAccountInfo(String uid, String nikename) {
        this.uid = uid;
        this.nikename = nikename;
    }

    public String getUid() {
        return uid;
    }

    public String getNikename() {
        return nikename;
    }
}
