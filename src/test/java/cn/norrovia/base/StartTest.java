package cn.norrovia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import cn.norrovia.module.sdk.ULAccountTask;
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
        assertEquals(ULConfig.configJson.get("modules").asArray().size(), NorroViaManager.getModules().size());
        assertEquals("152", ULConfig.getGameId());

        game.send("{\"cmd\":\"/c/levelStart\",\"data\":{\"key\":\"L1\"}}");
        JsonObject last = NorroViaManager.getCommunicationLogs().get(NorroViaManager.getCommunicationLogs().size() - 1).asObject();
        assertEquals("/c/levelStart", ULTool.getString(ULTool.getJsonObject(last, "log", null), "cmd", ""));
        assertNotNull("a module got the message", ULTool.getJsonObject(ULTool.getJsonObject(ULAccountTask.eventStats, "levelStart", null), "L1", null));

        NorroViaManager.JsonRpcCall("/c/pingResult", new JsonObject().add("code", 1));
        assertEquals(1, TestGame.received("/c/pingResult").getInt("code", 0));
    }
}
