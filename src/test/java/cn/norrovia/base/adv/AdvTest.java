package cn.norrovia.base.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calronia.gameapp.game152.mi.GameActivity;
import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.PlaceholderAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.AdController;
import cn.norrovia.base.TestGame;
import cn.norrovia.base.ULConfig;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

/** The ad jobs, driven by the game's messages on the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdvTest {

    private static JsonObject send(GameActivity game, String cmd, String data, String resultCmd) throws InterruptedException {
        GameActivity.received.clear();
        game.send("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}");
        JsonObject result = TestGame.await(resultCmd, 2000);
        assertNotNull(cmd + " " + data + " got no " + resultCmd, result);
        return result;
    }

    private static JsonObject tap(boolean close, String resultCmd) throws InterruptedException {
        GameActivity.received.clear();
        (close ? PlaceholderAd.last.findViewWithTag(PlaceholderAd.TAG_CLOSE) : PlaceholderAd.last).performClick();
        JsonObject result = TestGame.await(resultCmd, 2000);
        assertNotNull(resultCmd, result);
        return result;
    }

    @Test
    public void eachAdTypeShowsAndReportsClickAndClose() throws Exception {
        GameActivity game = TestGame.start();
        TestGame.settle(200);
        for (String advId : new String[]{"game_inter", "game_inter_video", "game_template", "game_template_inter", "game_template_banner", "game_banner"}) {
            JsonObject shown = send(game, "/c/showAdv", "{\"advId\":\"" + advId + "\",\"tag\":\"t\",\"userData\":\"u1\"}", "/c/showAdvResult");
            assertEquals(advId + " " + shown, 1, shown.getInt("code", -1));
            assertEquals("u1", shown.getString("userData", ""));
            assertEquals(advId, tap(false, "/c/clickAdvResult").getString("advId", ""));
            assertEquals(1, tap(true, "/c/closeAdvResult").getInt("code", -1));
            TestGame.settle(100);
        }
    }

    @Test
    public void rewardVideoReportsRewardAndComplete() throws Exception {
        GameActivity game = TestGame.start();
        send(game, "/c/showAdv", "{\"advId\":\"game_video\",\"userData\":\"v\"}", "/c/rewardAdvResult");
        assertEquals(1, TestGame.received("/c/showAdvResult").getInt("code", -1));
        assertEquals("v", TestGame.received("/c/completeAdvResult").getString("userData", ""));
        assertEquals(1, tap(true, "/c/closeAdvResult").getInt("code", -1));
    }

    @Test
    public void bannerClosesOnTheGamesCloseCmd() throws Exception {
        GameActivity game = TestGame.start();
        TestGame.settle(200);
        assertEquals(1, send(game, "/c/showAdv", "{\"advId\":\"game_banner\",\"userData\":\"s\"}", "/c/showAdvResult").getInt("code", -1));
        View shown = PlaceholderAd.last;
        JsonObject closed = send(game, "/c/closeAdv", "{\"advId\":\"game_banner\",\"userData\":\"c\"}", "/c/closeAdvResult");
        assertEquals("c", closed.getString("userData", ""));
        assertEquals(1, closed.getInt("code", -1));
        TestGame.settle(100);
        assertEquals(null, shown.getParent());
    }

    @Test
    public void unknownAdvIdAndFailedLoadAnswerFailure() throws Exception {
        GameActivity game = TestGame.start();
        JsonObject unknown = send(game, "/c/showAdv", "{\"advId\":\"no_such_slot\"}", "/c/showAdvResult");
        assertEquals(0, unknown.getInt("code", -1));

        ULTool.getConfigJsonObject(ULAdvManager.SLOTS_KEY, null).add("broken_inter",
                new JsonObject().add("module", "ULAdvXiaomi").add("type", "Inter").add("placementId", ""));
        send(game, "/c/showAdv", "{\"advId\":\"broken_inter\"}", "/c/showAdvResult");
        TestGame.settle(100);
        JsonObject failed = send(game, "/c/showAdv", "{\"advId\":\"broken_inter\"}", "/c/showAdvResult");
        assertEquals(0, failed.getInt("code", -1));
        assertTrue(failed.getString("msg", ""), failed.getString("msg", "").contains("placement id is empty"));
    }

    @Test
    public void showEventsCallbackAndAdLog() throws Exception {
        TestGame.start();
        TestGame.settle(200);
        final List<Object> callbacks = new ArrayList<>();
        final List<Object> records = new ArrayList<>();
        ULEventDispatcher.getInstance().addListener("eventShowXiaomiAdvCallBack", 0, e -> callbacks.add(e.data));
        ULEventDispatcher.getInstance().addListener("eventShowAdvRecord", 0, e -> records.add(e.data));
        ULEventDispatcher.getInstance().dispatchEvent("eventShowXiaomiInter", new JsonObject().add("advId", "game_inter").add("isModuleCheck", true));
        assertNotNull(TestGame.await("/c/showAdvResult", 2000));
        assertTrue(callbacks.toString(), callbacks.toString().contains("/c/showAdvResult"));
        assertTrue(String.valueOf(records), records.get(records.size() - 1).toString().contains("ULAdvXiaomiInter\nshowAdv"));
    }

    @Test
    public void sdkDrivenAdsStartAfterInitWhenTurnedOn() throws Exception {
        TestGame.start();
        TestGame.settle(200);
        ULConfig.configJson.set("b_sdk_adv_open_sdk_active_banner", true);
        AdController.instance = null;
        ULAdvManager.moduleMap.get("ULAdvXiaomi").onInitFinished(true);
        JsonObject shown = TestGame.await("/c/showAdvResult", 2000);
        assertNotNull(shown);
        assertEquals("sdk_active_banner", shown.getString("advId", ""));
    }
}
