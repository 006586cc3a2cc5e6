package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.norrovia.base.AppLogger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ULTool;

/**
 * The launcher: shows the splash ad the settings name (ULAdvManager.SPLASH_KEY), if any, and goes
 * on to the game activity named in the settings ("main_activity") when the ad is done.
 */
public class ULSplashActivity extends Activity {
    public static final String TAG = "ULSplashActivity";

    /** This activity while its splash ad runs. */
    public static Activity activity;
    /** True while this activity is in the foreground. */
    public static boolean finishAllowed;
    public static boolean nativeAdShown;
    /** Set when the ad may end the splash; the splash then goes on when it is back in the foreground. */
    private static boolean adFinished;
    private ULAdvObjectBase splashAdv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        finishAllowed = false;
        nativeAdShown = false;
        adFinished = false;
        splashAdv = ULAdvManager.showSplash();
        if (splashAdv == null) {
            startGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finishAllowed = true;
        if (splashAdv != null) {
            if (splashAdv.paused && adFinished) {
                // back in the foreground after the ad ended
                finishSplash(true);
            }
            splashAdv.paused = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        finishAllowed = false;
        if (splashAdv != null) {
            splashAdv.paused = true;
        }
    }

    public static void setAdFinished(boolean finished) {
        adFinished = finished;
    }

    public static boolean canFinish() {
        return finishAllowed;
    }

    /** Ends the splash once: on to the game (toGame) or just closed. */
    public static void finishSplash(boolean toGame) {
        Activity splash = activity;
        activity = null;
        if (splash instanceof ULSplashActivity && !splash.isFinishing()) {
            if (toGame) {
                ((ULSplashActivity) splash).startGame();
            } else {
                splash.finish();
            }
        }
    }

    private void startGame() {
        String name = ULTool.getString(ULConfig.configJson, "main_activity", "");
        try {
            startActivity(new Intent(this, Class.forName(name)));
        } catch (ClassNotFoundException e) {
            AppLogger.error(TAG, "game activity not found: " + name);
        }
        finish();
    }
}
