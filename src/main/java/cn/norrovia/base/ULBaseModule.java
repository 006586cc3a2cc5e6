package cn.norrovia.base;

import android.content.Intent;
import android.content.res.Configuration;

import com.eclipsesource.json.JsonObject;

import listeners.ActivityListener;

/**
 * Base of every SDK module. NorroViaManager creates the modules named in the settings, calls
 * onInitModule, collects their options, hands every game message to onJsonAPI and every message
 * to the game to onJsonRpcResult, and forwards the game activity's lifecycle.
 */
public abstract class ULBaseModule implements ActivityListener {

    public void onInitModule() {
    }

    public void onDisposeModule() {
    }

    /** Sees every game message {"cmd","data"} as JSON text. */
    public String onJsonAPI(String json) {
        return null;
    }

    /** Sees every message the SDK sends to the game. */
    public String onJsonRpcResult(String json) {
        return null;
    }

    /** Adds this module's options to the settings object. */
    public JsonObject onCollectOptions(JsonObject options) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
