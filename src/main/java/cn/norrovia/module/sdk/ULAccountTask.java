package cn.norrovia.module.sdk;

import cn.norrovia.base.AppLogger;
import cn.norrovia.base.ULBaseModule;

/**
 * Statistics module: account and pay step reports.
 */
public class ULAccountTask extends ULBaseModule {
    public static final String TAG = "ULAccountTask";

    public static void reportAccountStep(String step, String code, String msg) {
        AppLogger.info(TAG, "step " + step + " code=" + code + " msg=" + msg);
    }
}
