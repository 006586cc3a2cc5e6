package cn.norrovia.base;

import android.app.Application;

/**
 * Holds the Application and the player's privacy consent.
 */
public class NorroVia {
    static Application application;
    /** Set once the player has agreed to the privacy terms; guards device identifiers. */
    public static boolean accessAllowed;
    public static boolean allowGetAndroidId;

    public static Application getApplication() {
        return application;
    }

    public static boolean isAccessAllowed() {
        return accessAllowed;
    }
}
