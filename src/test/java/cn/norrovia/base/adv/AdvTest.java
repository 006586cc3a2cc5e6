/*
 * Robolectric tests of the ad module. Game messages such as /c/showAdv go in through TestGame, the
 * ad views are driven through PlaceholderAd.last, and results are read from the messages the game
 * received. Some tests add slots or settings to ULConfig and the COP-backed config before a show.
 * The splash tests drive ULSplashActivity through its lifecycle by hand, and one test checks
 * FrequencyCounter against stored counts and reset dates.
 */
package cn.norrovia.base.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calronia.gameapp.game152.mi.GameActivity;
import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.PlaceholderAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ads.AdController;
import ads.AdvLogger;
import ads.FrequencyCounter;
import cn.norrovia.base.TestGame;
import cn.norrovia.base.ULConfig;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.ULAdvXiaomiTemplate;
import cn.norrovia.module.sdk.ULAdvXiaomiTemplateBanner;
import cn.norrovia.utils.ResUtils;
import cn.norrovia.utils.ULTool;

/** The ad jobs, driven by the game's messages on the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdvTest {

    private static JsonObject send(GameActivity game, String cmd, String data, String resultCmd) throws InterruptedException {
        // Builds the message from the cmd and raw JSON data and waits 2 s for resultCmd; call
        // clears the received list first, so only replies to this send count.
        return TestGame.call(game, "{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}", resultCmd, 2000);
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
        // Each type goes through show, click and close in turn, with a short settle so the closed
        // ad is gone before the next show.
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
        // The wait is for the reward result; by then the show and complete results must also be in
        // the received list.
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
        // The game's close command detaches the banner view from its parent.
        assertEquals(null, shown.getParent());
    }

    @Test
    public void templateSlotsOpenedAfterTheGameActivityIsRecreatedShowOnTheNewOne() throws Exception {
        // The first game activity is left behind; the second start makes a new one, and slots
        // created after that must attach to its window.
        TestGame.start();
        TestGame.settle(200);
        GameActivity game = TestGame.start();
        for (String type : new String[]{"TemplateInter", "TemplateBanner"}) {
            // New slot ids make each ad object get created after the new activity exists.
            ULAdvObjectBase adv = ULAdvManager.moduleMap.get("ULAdvXiaomi").getAdvObject(type, "mi_new_" + type);
            TestGame.settle(100);
            adv.show(new JsonObject());
            assertSame(type, game.getWindow().getDecorView(), PlaceholderAd.last.getRootView());
        }
    }

    @Test
    public void templateStyleHeightIsAShareOfTheScreenHeight() throws Exception {
        GameActivity game = TestGame.start();
        TestGame.settle(200);
        // A style sets this slot's height to 0.5 of the screen height; the banner slot is expected
        // at 0.1. On a 1920 px screen that is 960 and 192, with the cast truncating.
        ULTool.getConfigJsonObject("o_sdk_adv_xiaomi_template_style_setting", null).add("mi_template_half", new JsonObject().add("height", 0.5));
        ULAdvXiaomiTemplate template = (ULAdvXiaomiTemplate) ULAdvManager.moduleMap.get("ULAdvXiaomi").getAdvObject("Template", "mi_template_half");
        ULAdvXiaomiTemplateBanner banner = (ULAdvXiaomiTemplateBanner) ULAdvManager.moduleMap.get("ULAdvXiaomi").getAdvObject("TemplateBanner", "mi_template_banner_01");
        assertEquals(ULTool.getScreenHeight(game) / 2, template.adContainer.getLayoutParams().height);
        assertEquals((int) (ULTool.getScreenHeight(game) * 0.1), banner.adContainer.getLayoutParams().height);
    }

    @Test
    public void unknownAdvIdAndFailedLoadAnswerFailure() throws Exception {
        GameActivity game = TestGame.start();
        JsonObject unknown = send(game, "/c/showAdv", "{\"advId\":\"no_such_slot\"}", "/c/showAdvResult");
        assertEquals(0, unknown.getInt("code", -1));

        // A slot with an empty placement id is added to the config at run time.
        ULTool.getConfigJsonObject(ULAdvManager.SLOTS_KEY, null).add("broken_inter",
                new JsonObject().add("module", "ULAdvXiaomi").add("type", "Inter").add("placementId", ""));
        // The answer to the first show of the broken slot is ignored; only the second show, after
        // a settle, must fail with the placement message.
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
        // The show event goes straight onto the bus instead of coming from a game message, yet the
        // game must still get a result and both events must fire.
        ULEventDispatcher.getInstance().dispatchEvent("eventShowXiaomiInter", new JsonObject().add("advId", "game_inter").add("isModuleCheck", true));
        assertNotNull(TestGame.await("/c/showAdvResult", 2000));
        assertTrue(callbacks.toString(), callbacks.toString().contains("/c/showAdvResult"));
        // The newest ad record holds the ad class name and the showAdv step on separate lines.
        assertTrue(String.valueOf(records), records.get(records.size() - 1).toString().contains("ULAdvXiaomiInter\nshowAdv"));
    }

    @Test
    public void sdkDrivenAdsStartAfterInitWhenTurnedOn() throws Exception {
        TestGame.start();
        TestGame.settle(200);
        // With the setting on and AdController.instance cleared, onInitFinished(true) must show
        // sdk_active_banner with no message from the game.
        ULConfig.configJson.set("b_sdk_adv_open_sdk_active_banner", true);
        AdController.instance = null;
        ULAdvManager.moduleMap.get("ULAdvXiaomi").onInitFinished(true);
        JsonObject shown = TestGame.await("/c/showAdvResult", 2000);
        assertNotNull(shown);
        assertEquals("sdk_active_banner", shown.getString("advId", ""));
    }

    @Test
    public void nativeAdDataClickAndClose() throws Exception {
        GameActivity game = TestGame.start();
        JsonObject loaded = send(game, "/c/showAdv", "{\"advId\":\"game_native_embed\",\"tag\":\"n\"}", "/c/loadAdvResult");
        JsonObject data = loaded.get("data").asObject();
        // A native ad is only loaded and its data handed to the game, so no close result comes at
        // this point.
        assertEquals("no close while the game shows it", null, TestGame.received("/c/closeAdvResult"));
        assertEquals("Ad mi_native_embed_01", data.getString("title", ""));
        // The image url carries the width and height as query parameters.
        assertTrue(data.getString("url", "").endsWith(".png?w=1080&h=608"));
        JsonObject clicked = send(game, "/c/clickNativeAdv", "{\"advId\":\"game_native_embed\"}", "/c/clickAdvResult");
        assertEquals("n", clicked.getString("tag", ""));
        assertTrue(AdvLogger.getInstance().getLog().toString().contains("ULAdvXiaomiNativeLoader\nonAdClicked\nmi_native_embed_01"));
        assertEquals(1, send(game, "/c/closeNativeAdv", "{\"advId\":\"game_native_embed\"}", "/c/closeAdvResult").getInt("code", -1));
    }

    @Test
    public void periodCountsLastTheirWholePeriodAcrossMonthEnds() {
        // key, days since its last reset (the month's day: the previous month's last day), count then
        Object[][] cases = {{"wGift", 6, 3L}, {"wGift", 8, 0L}, {"mGift", Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 3L}, {"yGift", 180, 3L}};
        // Each case stores the count 3 and a reset date that many days back; getCount keeps 3
        // while the period lasts, so a week gives 3 at 6 days and 0 at 8.
        for (Object[] c : cases) {
            Calendar reset = Calendar.getInstance();
            reset.add(Calendar.DAY_OF_YEAR, -(Integer) c[1]);
            FrequencyCounter.getInstance().writeLong(FrequencyCounter.countTableName, (String) c[0], 3);
            // The reset date is stored as the long read from its yyyyMMdd string.
            FrequencyCounter.getInstance().writeLong(FrequencyCounter.countDataTableName, (String) c[0], Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(reset.getTime())));
            assertEquals(c[0] + " " + c[1], c[2], FrequencyCounter.getInstance().getCount((String) c[0]));
        }
    }

    /**
     * Sets the splash slot and creates the splash; only when resume is true does the looper run
     * and the activity reach visible. Returns the activity the splash started, or null if it
     * started none.
     */
    private static Intent launch(String splashAdvId, boolean resume) {
        ULConfig.configJson.set(ULAdvManager.SPLASH_KEY, splashAdvId);
        ActivityController<ULSplashActivity> controller = Robolectric.buildActivity(ULSplashActivity.class).create();
        if (resume) {
            shadowOf(Looper.getMainLooper()).idle();
            controller.start().postCreate(null).resume().visible();
        }
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashAtLaunchGoesOnToTheGameWhenDismissedOrFailed() throws Exception {
        // While the splash ad is up the game is not started; closing the ad starts it, which is
        // seen on the application.
        assertEquals(null, launch("sdk_splash", true));
        assertEquals("Splash mi_splash_01", ((TextView) ((ViewGroup) PlaceholderAd.last).getChildAt(0)).getText().toString());
        PlaceholderAd.last.findViewWithTag(PlaceholderAd.TAG_CLOSE).performClick();
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());

        // An empty placement id makes the splash fail, and the launch goes straight on to the
        // game.
        ULTool.getJsonObject(ULTool.getConfigJsonObject(ULAdvManager.SLOTS_KEY, null), "sdk_splash", null).set("placementId", "");
        assertEquals(GameActivity.class.getName(), launch("sdk_splash", true).getComponent().getClassName());
    }

    @Test
    public void nativeSplashGoesOnToTheGameWhenTimedOutOrShownAndSkipped() throws Exception {
        // the request timer runs in real time: the SDK's answer waits on the paused main looper
        launch("sdk_native_splash", false);
        // Waits up to 10 s of real time for the native splash's timer log line, then runs the
        // looper so the timeout's posted work can start the game.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowLog.getLogsForTag("ULAdvXiaomiNativeSplash").stream().noneMatch(l -> l.msg.contains("定时时间到了")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The timer ran out before any native ad was shown.
        assertEquals(false, ULSplashActivity.nativeAdShown);
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertEquals(null, launch("sdk_native_splash", true));
        assertTrue(ULSplashActivity.nativeAdShown);
        Activity splash = ULSplashActivity.activity;
        assertEquals("Ad mi_native_splash_01", ((TextView) splash.findViewById(ResUtils.getViewId(splash, "ul_native_title"))).getText().toString());
        // Skip starts the game once 300 ms of looper time have passed.
        splash.findViewById(ResUtils.getViewId(splash, "ul_native_skip_text")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
