/*
 * Robolectric tests of app start and of the shared event and timer services. The first test
 * follows the splash to the game, checks that the configured modules were all loaded, then sends a
 * message from the game and a call back to it. The second test dispatches on ULEventDispatcher and
 * drives TimeoutManager on the paused main looper.
 */
package cn.norrovia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calronia.gameapp.game152.mi.GameActivity;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ULTool;
import timeout.TimeoutTask;
import timer.TimeoutManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashStartsTheGameAndMessagesGoBothWays() {
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The splash only forwards: it starts the game activity and finishes itself.
        assertTrue(splash.isFinishing());

        GameActivity game = TestGame.start();
        assertTrue(NorroViaManager.initialized);
        // There must be one loaded module for each entry in the config's modules array.
        assertEquals(ULConfig.configJson.get("modules").asArray().size(), NorroViaManager.getModules().size());
        assertEquals("152", ULConfig.getGameId());

        game.send("{\"cmd\":\"/c/levelStart\",\"data\":{\"key\":\"L1\"}}");
        // The newest communication log entry must hold the message just sent, under log.cmd.
        JsonObject last = NorroViaManager.getCommunicationLogs().get(NorroViaManager.getCommunicationLogs().size() - 1).asObject();
        assertEquals("/c/levelStart", ULTool.getString(ULTool.getJsonObject(last, "log", null), "cmd", ""));
        // The level start must be counted in ULAccountTask.eventStats under the event name and
        // then the level key.
        assertNotNull("a module got the message", ULTool.getJsonObject(ULTool.getJsonObject(ULAccountTask.eventStats, "levelStart", null), "L1", null));

        NorroViaManager.JsonRpcCall("/c/pingResult", new JsonObject().add("code", 1));
        // The call reaches the game's received list at once, with no looper run in between.
        assertEquals(1, TestGame.received("/c/pingResult").getInt("code", 0));
    }

    @Test
    public void busOrdersByPriorityAndStopsAtConsumeAndTimersFireOnlyOnce() {
        List<String> heard = new ArrayList<>();
        ULEventDispatcher bus = ULEventDispatcher.getInstance();
        bus.addListener("eventRuleTest", -1, event -> heard.add("low"));
        // Priority 5 runs before -1 and consume stops delivery, so the low listener never hears;
        // dispatchEvent returns true when a listener heard and false when none did.
        bus.addListener("eventRuleTest", 5, event -> {
            heard.add("high:" + event.data);
            event.consume();
        });
        assertTrue(bus.dispatchEvent("eventRuleTest", 1));
        assertEquals(Arrays.asList("high:1"), heard);
        assertFalse(bus.dispatchEvent("eventNobodyHears", null));

        List<String> expired = new ArrayList<>();
        TimeoutManager.timeoutManager.add(new TimeoutTask("t", new Date(System.currentTimeMillis() + 1000), r -> expired.add("first")));
        // The same tag replaces the first task, so only this listener fires, and it receives the
        // tag in its result.
        TimeoutManager.timeoutManager.add(new TimeoutTask("t", new Date(System.currentTimeMillis() + 1000), r -> expired.add(r.getTag())));
        TimeoutManager.timeoutManager.add(new TimeoutTask("cancelled", new Date(System.currentTimeMillis() + 1000), r -> expired.add("cancelled")));
        TimeoutManager.getInstance().cancel("cancelled");
        // Two seconds of looper time pass both one-second expiries, and the expired task is
        // removed from the manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("t"), expired);
        assertNull(TimeoutManager.getInstance().get("t"));
    }
}
