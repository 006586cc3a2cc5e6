package com.xiaomi.ad.mediation.mimonew;

/** STAND-IN for the Xiaomi ad mediation SDK's init settings (none are set by the module). */
public class MIMOAdSdkConfig {
    public static class Builder {
        public MIMOAdSdkConfig build() {
            return new MIMOAdSdkConfig();
        }
    }
}
