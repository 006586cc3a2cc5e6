package cn.norrovia.utils;

import android.os.Build;

import java.io.File;

/**
 * Root checks: an su binary in the usual places, or a build signed with test keys.
 */
public class RootUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/system/sd/xbin/su", "/system/app/Superuser.apk"};

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** Rooted, counted only while the COP turns the root check (condition 3) on. */
    public static boolean isRootedByCondition() {
        return ULTool.hasCondition(3) && isRooted();
    }
}
