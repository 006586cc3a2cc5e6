package cn.norrovia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calronia.gameapp.game152.mi.GameActivity;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashStartsTheGameAndMessagesGoBothWays() {
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GameActivity game = TestGame.start();
        assertTrue(NorroViaManager.initialized);
        assertEquals("152", ULConfig.getGameId());

        game.send("{\"cmd\":\"/c/ping\",\"data\":{\"n\":7}}");
        JsonObject last = NorroViaManager.getCommunicationLogs().get(NorroViaManager.getCommunicationLogs().size() - 1).asObject();
        assertEquals("/c/ping", ULTool.getString(ULTool.getJsonObject(last, "log", null), "cmd", ""));

        NorroViaManager.JsonRpcCall("/c/pingResult", new JsonObject().add("code", 1));
        assertEquals(1, TestGame.received("/c/pingResult").getInt("code", 0));
    }
}
