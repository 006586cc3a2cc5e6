package cn.norrovia.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calronia.gameapp.game152.mi.GameActivity;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Assert;
import org.robolectric.Robolectric;

import cn.norrovia.launch.ULSplashActivity;

/**
 * Test helper: starts the app as the launcher does and reads what the game received.
 */
public final class TestGame {

    /** ULSplashActivity, then the game activity it starts (which initialises the SDK). */
    public static GameActivity start() {
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        GameActivity.received.clear();
        return Robolectric.buildActivity(GameActivity.class, next).setup().get();
    }

    /** Runs the main looper until background work (HTTP calls) has come back, up to timeoutMs. */
    public static void settle(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the last message with that cmd the game received, or null. */
    public static JsonObject received(String cmd) {
        for (int i = GameActivity.received.size() - 1; i >= 0; i--) {
            JsonObject message = Json.parse(GameActivity.received.get(i)).asObject();
            if (cmd.equals(message.getString("cmd", ""))) {
                return message.get("data").asObject();
            }
        }
        return null;
    }

    /** Sends the game's message json and waits up to timeoutMs for resultCmd, which must come. */
    public static JsonObject call(GameActivity game, String json, String resultCmd, long timeoutMs) throws InterruptedException {
        GameActivity.received.clear();
        game.send(json);
        JsonObject result = await(resultCmd, timeoutMs);
        Assert.assertNotNull(json + " got no " + resultCmd, result);
        return result;
    }

    /** Waits (running the main looper) until the game received that cmd, up to timeoutMs. */
    public static JsonObject await(String cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        JsonObject data;
        while ((data = received(cmd)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return data;
    }
}
