package com.calronia.gameapp.game152.mi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norrovia.base.NorroViaManager;

/**
 * STAND-IN for the game engine's activity (the engine is not part of this SDK layer). It starts
 * the SDK and forwards its lifecycle as a game would, receives and logs every SDK message, and
 * offers the engine's send path ({@link #send(String)}).
 */
public class GameActivity extends Activity implements NorroViaManager.GameReceiver {
    public static final String TAG = "Game";
    /** Every message the SDK sent to the game, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorroViaManager.setGameReceiver(this);
        NorroViaManager.init(this);
        NorroViaManager.lifecycle().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NorroViaManager.lifecycle().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NorroViaManager.lifecycle().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorroViaManager.lifecycle().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NorroViaManager.lifecycle().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NorroViaManager.lifecycle().onDestroy();
    }

    /** The engine's send path: game message {"cmd":"/c/...","data":{...}} to the SDK. */
    public void send(String json) {
        Log.i(TAG, "game -> SDK " + json);
        NorroViaManager.callJsonAPI(json);
    }

    @Override
    public void onJsonRpc(String json) {
        Log.i(TAG, "SDK -> game " + json);
        received.add(json);
    }
}
