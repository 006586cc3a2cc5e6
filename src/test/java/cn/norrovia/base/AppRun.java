package cn.norrovia.base;

import com.calronia.gameapp.game152.mi.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import backend.ReplacementServer;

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
        GameActivity game = TestGame.start();
        TestGame.settle(2000);
        String file = System.getProperty("messages", "");
        List<String> lines = file.isEmpty() ? Collections.emptyList() : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                game.send(line.trim());
                TestGame.settle(2000);
            }
        }
    }
}
