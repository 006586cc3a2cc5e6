package cn.norrovia.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calronia.gameapp.game152.mi.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import backend.ReplacementServer;
import cn.norrovia.launch.ULSplashActivity;

/**
 * Starts the app under Robolectric (ULApplication, ULSplashActivity, the game stand-in) with the
 * replacement server, sends the game messages in the file given as -Dmessages (one JSON per
 * line) and prints the SDK's log. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ReplacementServer.start(ReplacementServer.PORT);
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        settle();
        String file = System.getProperty("messages", "");
        List<String> lines = file.isEmpty() ? Collections.emptyList() : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                game.send(line.trim());
                settle();
            }
        }
    }

    /** Runs the main looper while background work (HTTP calls) comes back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
