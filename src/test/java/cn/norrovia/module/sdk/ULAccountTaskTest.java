/*
 * Tests that the SDK counts and sends statistics events, sends pay reports, redirects reports when
 * the test account is switched on, and handles the feedback screens. Reports reach the replacement
 * server asynchronously, so `arrived` polls `StatsService` for a path until a report matches a
 * predicate. `eventStats` is static and is reset before each test, so the count assertions are
 * exact. The feedback tests drive `ULFeedbackListActivity` and `ULFeedbackActivity` through
 * Robolectric and pass the form's result back to the list by hand.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.calronia.gameapp.game152.mi.GameActivity;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import backend.ReplacementServer;
import backend.StatsService;
import cn.norrovia.base.TestGame;
import cn.norrovia.base.ULFeedbackActivity;
import cn.norrovia.base.ULFeedbackListActivity;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ResUtils;
import cn.norrovia.utils.SharedPreferencesUtil;
import cn.norrovia.utils.ULTool;
import models.StatReporter;

@RunWith(RobolectricTestRunner.class)
public class ULAccountTaskTest {

    @Before
    public void setUp() throws Exception {
        ReplacementServer.start(ReplacementServer.PORT);
        // `eventStats` accumulates across tests, so without this reset a count of 1 could read 2.
        ULAccountTask.eventStats = new JsonObject();
    }

    /** The first report at that server path that matches, waiting up to 5 s. */
    private static JsonObject arrived(String path, Predicate<JsonObject> match) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Each pass rescans every report received so far at the path, so a report that arrives
            // between passes is still found.
            for (JsonValue v : StatsService.received(path)) {
                if (match.test(v.asObject())) {
                    return v.asObject();
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static Predicate<JsonObject> event(String event, String dataKey, String value) {
        // The predicate matches on the event name and on one field of `data` read as a string. The
        // expected value is therefore written as a string, as in "-2" for the numeric change sent
        // at 235.
        return o -> event.equals(o.getString("event", ""))
                && value.equals(ULTool.getString(ULTool.toJsonObject(o.get("data"), null), dataKey, ""));
    }

    @Test
    public void statisticsCmdsAreCountedAndSent() throws Exception {
        GameActivity game = TestGame.start();
        game.send("{\"cmd\":\"/c/levelStart\",\"data\":{\"key\":\"lv7\"}}");
        game.send("{\"cmd\":\"/c/coinChange\",\"data\":{\"key\":\"gold\",\"change\":5}}");
        game.send("{\"cmd\":\"/c/coinChange\",\"data\":{\"key\":\"gold\",\"change\":-2}}");
        game.send("{\"cmd\":\"/c/levelComplete\",\"data\":{\"key\":\"lv7\",\"time\":42}}");

        JsonObject stats = ULAccountTask.eventStats;
        // Each event is counted per `key`, so "lv7" has one `levelStart`.
        assertEquals(1, stats.get("levelStart").asObject().get("lv7").asObject().getInt("count", 0));
        JsonObject gold = stats.get("coinChange").asObject().get("gold").asObject();
        // The two gold changes are both counted and their amounts are summed: 5 + (-2) = 3.
        assertEquals(2, gold.getInt("count", 0));
        assertEquals(3, gold.getInt("change", 0));
        // For `levelComplete`, the `time` of 42 is stored alongside the count.
        assertEquals(42, stats.get("levelComplete").asObject().get("lv7").asObject().getInt("time", 0));

        JsonObject report = arrived("/statistics", event("levelStart", "key", "lv7"));
        assertNotNull(report);
        // Normal reports go to `/statistics` with the account id "152".
        assertEquals("152", report.getString("accountId", ""));
        assertNotNull(arrived("/statistics", event("coinChange", "change", "-2")));
    }

    @Test
    public void stepReportIsSent() throws Exception {
        TestGame.start();
        StatReporter.report();
        // `StatReporter.report` sends a "step" event; the test only checks that the step value
        // shown arrives.
        assertNotNull(arrived("/statistics", event("step", "step", "S_537")));
    }

    @Test
    public void payReportIsSent() throws Exception {
        TestGame.start();
        // The pay event's arguments are positional, and the report's `data` array keeps the same
        // order. Index 5 carries "pay_7" and index 7 carries "order-77".
        ULEventDispatcher.getInstance().dispatchEvent("eventULAccountTask",
                ULTool.buildEventArgs(new String[]{"2", "ULXiaomi", "", "6.0", "success", "pay_7", "", "order-77"}));
        JsonObject report = arrived("/statistics", o -> "pay".equals(o.getString("event", ""))
                && o.get("data").asArray().get(7).asString().equals("order-77"));
        assertNotNull(report);
        assertEquals("pay_7", report.get("data").asArray().get(5).asString());
    }

    @Test
    public void testSwitchRedirectsReportsWithTheTestIds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // These four values in the "ul_mc_config" preferences switch the test account on. With
        // them set, reports go to `/statistics/test` and carry the test account and user ids
        // instead of the normal ones.
        prefs.putBoolean(app, "ul_mc_config", "isTestAccountOpen", true);
        prefs.putString(app, "ul_mc_config", "testAccountAddr", ULAccountTask.defaultTestAccountAddr);
        prefs.putString(app, "ul_mc_config", "testAccountId", "acc-9");
        prefs.putString(app, "ul_mc_config", "testUserId", "user-9");

        TestGame.start().send("{\"cmd\":\"/c/itemBuy\",\"data\":{\"key\":\"sword-9\"}}");
        JsonObject report = arrived("/statistics/test", event("itemBuy", "key", "sword-9"));
        assertNotNull(report);
        assertEquals("acc-9", report.getString("accountId", ""));
        assertEquals("user-9", report.getString("userId", ""));
        // Events are still counted locally while their reports are redirected.
        assertEquals(1, ULAccountTask.eventStats.get("itemBuy").asObject().get("sword-9").asObject().getInt("count", 0));
    }

    @Test
    public void feedbackFromTheListReachesTheServerAndBothScreensClose() throws Exception {
        // `setup()` takes the list through create, start and resume. Clicking the charge item then
        // starts the form for a result with type "102".
        ULFeedbackListActivity list = Robolectric.buildActivity(ULFeedbackListActivity.class).setup().get();
        list.findViewById(ResUtils.getViewId(list, "ul_feedback_item_charge")).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("102", started.intent.getStringExtra("type"));

        // The form is built from the started intent, so it receives the same type and title
        // extras.
        ULFeedbackActivity form = Robolectric.buildActivity(ULFeedbackActivity.class, started.intent).setup().get();
        assertEquals("充值问题", form.titleView.getText().toString());
        ((EditText) form.findViewById(ResUtils.getViewId(form, "ul_feedback_edit_title"))).setText("lost gems");
        ((EditText) form.findViewById(ResUtils.getViewId(form, "ul_feedback_edit_content"))).setText("paid twice");
        form.findViewById(ResUtils.getViewId(form, "ul_feedback_btn_commit")).performClick();
        // With both fields filled, commit finishes the form at once. The upload is asynchronous,
        // which is why `arrived` polls for it.
        assertTrue(form.isFinishing());

        JsonObject sent = arrived("/feedback", o -> "paid twice".equals(o.getString("content", "")));
        assertNotNull(sent);
        assertEquals("102", sent.getString("type", ""));
        assertEquals("lost gems", sent.getString("title", ""));

        // The form's result code and intent are handed back to the list by hand, and the list
        // finishes in response.
        shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(list.isFinishing());
    }

    @Test
    public void emptyFieldsShowTheirToastAndSendNothing() throws Exception {
        // The intent mimics what the list would pass: type "0" and a title extra.
        Intent intent = new Intent().putExtra("type", "0").putExtra("title", "意见反馈");
        ULFeedbackActivity form = Robolectric.buildActivity(ULFeedbackActivity.class, intent).setup().get();
        form.commit(null);
        // Idling the main looper lets the posted toast show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each toast text identifies which field was empty: both, content only, or title only.
        assertEquals("请输入标题和内容", ShadowToast.getTextOfLatestToast());

        form.titleEdit.setText("only a title");
        form.commit(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        form.titleEdit.setText("");
        form.contentEdit.setText("only content");
        form.commit(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Absence of a send can only be shown by waiting, so the test sleeps and then checks that
        // no feedback with this content reached the server.
        Thread.sleep(300);
        for (JsonValue v : StatsService.received("/feedback")) {
            assertFalse(v.asObject().getString("content", "").equals("only content"));
        }
    }
}
