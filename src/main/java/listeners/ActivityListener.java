/*
 * Declares one method per Activity callback, from creation and window focus to back presses,
 * configuration changes and new intents. Each method has parameters matching the Activity method
 * of the same name.
 */
package listeners;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * 生命周期回调 — 对应 Activity 生命周期
 */
public interface ActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onAttachedToWindow();
    void onBackPressed();
    void onConfigurationChanged(Configuration newConfig);
    void onCreate();
    void onDestroy();
    void onNewIntent(Intent intent);
    void onPause();
    void onRestart();
    void onResume();
    void onStart();
    void onStop();
    void onWindowFocusChanged(boolean hasFocus);
}
