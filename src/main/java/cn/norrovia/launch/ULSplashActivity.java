package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.norrovia.base.AppLogger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.ULTool;

/**
 * The launcher: goes on to the game activity named in the settings ("main_activity").
 */
public class ULSplashActivity extends Activity {
    public static final String TAG = "ULSplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startGame();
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
