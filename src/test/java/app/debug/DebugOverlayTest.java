/*
 * Robolectric tests of the in-game debug overlay. Each test taps the float ball to open the
 * container, finds buttons by their label and clicks them, then checks each page's text against
 * what the game sent or what the local HTTP server served. start() launches the game through the
 * splash and runs the main looper so the ball's window gets attached. The helpers walk the view
 * tree, and TestGame.settle runs the looper while background HTTP replies arrive.
 */
package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.calronia.gameapp.game152.mi.GameActivity;
import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.PlaceholderAd;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimerTask;

import app.floatball.FloatWindow;
import backend.CopService;
import backend.ReplacementServer;
import cn.norrovia.base.ParamConfig;
import cn.norrovia.base.TestGame;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.utils.SharedPreferencesUtil;
import cn.norrovia.utils.ULTool;

@RunWith(RobolectricTestRunner.class)
public class DebugOverlayTest {

    @BeforeClass
    public static void server() throws Exception {
        // One server serves the whole class; tests register replies with CopService.put before
        // start() so the fetch during launch gets them.
        ReplacementServer.start(ReplacementServer.PORT);
    }

    /** The first view under root showing that text (or hint, or list item), topmost page first; or null. */
    static View find(View root, String text) {
        // contentEquals compares the CharSequence directly; a missing hint becomes the string
        // "null", so it only matches a search for that word.
        if (root instanceof TextView && (text.contentEquals(((TextView) root).getText())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return root;
        }
        // An AdapterView matches when the string form of any of its items equals text; the adapter
        // view itself is returned, not a row.
        if (root instanceof AdapterView) {
            for (int i = 0; i < ((AdapterView<?>) root).getCount(); i++) {
                if (text.equals(String.valueOf(((AdapterView<?>) root).getItemAtPosition(i)))) {
                    return root;
                }
            }
        }
        if (root instanceof ViewGroup) {
            // Children are walked last to first, so among pages stacked in the container the one
            // added last, which is drawn on top, is searched first.
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the first TextView under root whose text holds part, or "". */
    static String textWith(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return ((TextView) root).getText().toString();
        }
        if (root instanceof ViewGroup) {
            // Unlike find, this walks children first to last, and an empty text counts as not
            // found.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String text = textWith(((ViewGroup) root).getChildAt(i), part);
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    static void click(String text) throws InterruptedException {
        find(MCULManager.containerView, text).performClick();
        // The 100 ms settle lets the click's posted work and any HTTP reply reach the views before
        // the next assertion runs.
        TestGame.settle(100);
    }

    /** The game started, with the float ball's window added (its first try comes before the window has a token). */
    static GameActivity start() throws InterruptedException {
        GameActivity game = TestGame.start();
        // Moves the paused main looper's clock ahead 600 ms so the ball's later attempt to add its
        // window runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return game;
    }

    /** A tap where the finger goes down and up at one point. */
    static void tapBall() throws InterruptedException {
        tapBall(300);
    }

    static void tapBall(long settleMs) throws InterruptedException {
        View ball = MCULManager.floatBall.getFloatWindow().view;
        long now = SystemClock.uptimeMillis();
        // Both events use the same time and the point (10, 10) in the ball's own coordinates, so
        // the ball sees no movement between down and up.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        TestGame.settle(settleMs);
    }

    static void awaitCop(String key, String value) throws InterruptedException {
        // Polls up to 60 times with a 50 ms settle each, about three seconds, then asserts, so a
        // value that never arrives fails showing both strings.
        for (int i = 0; i < 60 && !value.equals(ULTool.getCopString(key, "")); i++) {
            TestGame.settle(50);
        }
        assertEquals(value, ULTool.getCopString(key, ""));
    }

    @Test
    public void floatBallTapTogglesTheContainerAndSnapsToTheEdge() throws Exception {
        start();
        FloatWindow window = MCULManager.floatBall.getFloatWindow();
        assertTrue(window.attached);
        // At x 5 the ball is off the edge; after the tap opens the container, it is expected to
        // have snapped to x 0.
        window.layoutParams.x = 5;
        tapBall();
        assertEquals(View.VISIBLE, MCULManager.containerView.getVisibility());
        assertEquals(0, window.layoutParams.x);
        tapBall();
        assertEquals(View.GONE, MCULManager.containerView.getVisibility());
    }

    @Test
    public void aTouchOrDestroyDuringASnapEndsItWithoutACrash() throws Exception {
        start();
        FloatWindow window = MCULManager.floatBall.getFloatWindow();
        window.layoutParams.x = 150;
        // A settle of 0 leaves the snap running, so snapTask holds that first snap's timer task.
        tapBall(0);
        TimerTask first = window.snapTask;
        tapBall(300);
        // The second tap must end the first snap: after 100 ms of real time its last execution
        // time has not moved, so the task no longer runs.
        long last = first.scheduledExecutionTime();
        Thread.sleep(100);
        assertEquals(last, first.scheduledExecutionTime());
        window.layoutParams.x = 150;
        tapBall(0);
        // Destroying the ball while a new snap runs must stop it; the test passes if the following
        // settle throws nothing.
        MCULManager.floatBall.destroy();
        TestGame.settle(300);
    }

    @Test
    public void commLogListsGameMessagesAndItsCloseRemovesIt() throws Exception {
        GameActivity game = start();
        // The message is sent before the log page opens, so the page must list entries that were
        // logged earlier.
        game.send("{\"cmd\":\"/c/debugPing\",\"data\":{\"n\":1}}");
        tapBall();
        click("通信日志");
        ListView list = findList(MCULManager.containerView);
        assertNotNull(list);
        View page = (View) list.getParent();
        // Goes to the last page of the log, where the newest message is.
        click("尾页");
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter and searched, so the check does not depend on
            // which rows the ListView has on screen.
            View row = list.getAdapter().getView(i, null, list);
            listed |= find(row, "cmd:/c/debugPing") != null;
        }
        assertTrue(listed);
        click("关闭");
        // Closing removes the page from its parent, not just hides it.
        assertNull(page.getParent());
    }

    static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eventStatsPageShowsTheCountedEvents() throws Exception {
        GameActivity game = start();
        game.send("{\"cmd\":\"/c/levelComplete\",\"data\":{\"key\":\"debug_lv\",\"time\":42}}");
        tapBall();
        click("事件统计");
        // The stats line shows the event key with its count and the time taken from the message.
        assertNotNull(find(MCULManager.containerView, "debug_lv:【count=1,time=42】"));
    }

    @Test
    public void configPageFiltersTheCopByKey() throws Exception {
        start();
        tapBall();
        click("COP调试");
        click("cop参数配置");
        ((EditText) find(MCULManager.containerView, "参数关键词")).setText("GAMEID");
        assertNotNull(find(MCULManager.containerView, "gameId:152\n"));
    }

    @Test
    public void copFetchedAtStartIsEffectiveAndTheCoverSetsAndClearsTheOverride() throws Exception {
        // The regular COP and the cover COP answer different values for s_sdk_probe, so the active
        // value shows which one is in effect.
        CopService.put("/sdkserver/getCop", "152", null, new JsonObject().add("s_sdk_probe", "remote").add("b_sdk_module_check_white_list", true));
        CopService.put("/sdkserver/getCoverCop", "152", null, new JsonObject().add("s_sdk_probe", "cover"));
        start();
        awaitCop("s_sdk_probe", "remote");
        tapBall();
        click("COP调试");
        click("cop覆盖");
        awaitCop("s_sdk_probe", "cover");
        click("取消cop覆盖");
        // Cancelling the cover drops the override entirely, and lookups fall back to the value
        // fetched at start.
        assertNull(ParamConfig.getOverrideConfig());
        assertEquals("remote", ULTool.getCopString("s_sdk_probe", ""));
    }

    @Test
    public void testCopSwitchKeepsTheStoredAddressAndTheNextStartFetchesFromIt() throws Exception {
        String addr = "http://127.0.0.1:18080/android/getdatadebug/?from=prefs";
        GameActivity game = start();
        // The address is stored before the switch is turned on; the checks after the dialog show
        // that the switch keeps this address rather than writing another.
        SharedPreferencesUtil.getInstance().putString(game, "ul_mc_config", "testCopAddr", addr);
        tapBall();
        click("COP调试");
        click("测试cop");
        ((Switch) find(MCULManager.containerView, "测试cop开关")).setChecked(true);
        TestGame.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestGame.settle(100);
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean(game, "ul_mc_config", "isTestCopOpen", false));
        assertEquals(addr, SharedPreferencesUtil.getInstance().getString(game, "ul_mc_config", "testCopAddr", ""));

        CopService.put("/android/getdatadebug/", "152", null, new JsonObject().add("s_sdk_probe", "test"));
        // The second launch must fetch from the stored address, whose path the server was told to
        // answer just before.
        start();
        awaitCop("s_sdk_probe", "test");
    }

    @Test
    public void copDebugModeAsksForItsTemplate() throws Exception {
        GameActivity game = start();
        // Both settings are written between the two starts; the second launch reads them and asks
        // for that template's COP.
        SharedPreferencesUtil.getInstance().putBoolean(game, "ul_mc_config", "isCopDebugOpen", true);
        SharedPreferencesUtil.getInstance().putString(game, "ul_mc_config", "copDebugTemplateId", "t7");
        CopService.put("/sdkserver/getCop", "152", "t7", new JsonObject().add("s_sdk_probe", "template"));
        start();
        awaitCop("s_sdk_probe", "template");
    }

    @Test
    public void adCheckBannerButtonShowsABannerWithItsResultInTheCheckPageAndTheAdLog() throws Exception {
        start();
        tapBall();
        click("广告日志");
        click("关闭");
        // The first module view is the ad check page, and it is searched on its own rather than
        // through the container.
        View adCheck = MCULManager.moduleViews.get(0);
        find(adCheck, "横幅").performClick();
        assertNotNull(TestGame.await("/c/showAdvResult", 2000));
        TestGame.settle(200);
        assertNotNull(PlaceholderAd.last.getParent());
        assertTrue(textWith(adCheck, "/c/showAdvResult").contains("game_banner"));
        click("广告日志");
        ViewGroup container = MCULManager.containerView;
        // The ad log page is the container's last child, and it must list the banner result.
        assertTrue(textWith(container.getChildAt(container.getChildCount() - 1), "game_banner").length() > 0);
        click("关闭");
        find(adCheck, "关闭").performClick();
        assertNull(adCheck.getParent());
    }

    @Test
    public void environmentPanelReportsTheChecksTheCopTurnsOn() throws Exception {
        CopService.put("/sdkserver/getCop", "152", null, new JsonObject().add("s_sdk_app_check_conditions", "4").add("s_sdk_app_package_name", "other.app"));
        start();
        awaitCop("s_sdk_app_package_name", "other.app");
        tapBall();
        click("环境检测");
        String report = textWith(MCULManager.containerView, "checkValidApkUnion");
        // With another package name in the COP, the package name and union checks report false,
        // while the package manager check and the condition entry are expected as shown.
        assertTrue(report, report.contains("checkValidPackageName:false;") && report.contains("checkValidApkUnion:false;"));
        assertTrue(report, report.contains("checkValidPackageManager:true;") && report.contains("hasCondition:0::false;"));
    }

    @Test
    public void eachOtherDebugPageOpensWithItsContentAndCloses() throws Exception {
        start();
        tapBall();
        // Each pair is a button label and a text that the page it opens must contain.
        String[][] pages = {{"参数列表", "cop_url:http://127.0.0.1:18080/sdkserver/getCop"}, {"配置信息", "gameId:152"},
                {"测试统计", "http://127.0.0.1:18080/statistics/test"}};
        ViewGroup container = MCULManager.containerView;
        for (String[] page : pages) {
            click(page[0]);
            // The page just opened is the container's last child.
            View top = container.getChildAt(container.getChildCount() - 1);
            assertTrue(page[0], textWith(top, page[1]).length() > 0);
            click("关闭");
            assertNull(top.getParent());
        }
    }
}
