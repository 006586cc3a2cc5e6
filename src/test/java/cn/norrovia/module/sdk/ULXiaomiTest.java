package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.calronia.gameapp.game152.mi.GameActivity;
import com.eclipsesource.json.JsonObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.TestGame;
import cn.norrovia.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class ULXiaomiTest {
    private GameActivity game;

    @Before
    public void setUp() {
        // modules live once per JVM: forget the previous test's player and pay
        ULXiaomi.userInfo = null;
        ULXiaomi.userId = "";
        ULXiaomi.currentPayInfo = null;
        ULXiaomi.userLoginData = null;
        ULXiaomi.loginPending = false;
        ULXiaomi.loginInProgress = false;
        ULXiaomi.fromGame = false;
        NorroViaManager.setUserId("");
        MiCommplatform.paid = false;
        MiCommplatform.cancelNextLogin = false;
        game = TestGame.start();
    }

    private JsonObject send(String cmd, String data, String resultCmd) throws InterruptedException {
        return TestGame.call(game, "{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}", resultCmd, 3000);
    }

    private void login() throws InterruptedException {
        send("/c/userLogin", "{\"userData\":\"l\"}", "/c/userLoginResult");
    }

    @Test
    public void loginAnswersOpenId() throws InterruptedException {
        JsonObject result = send("/c/userLogin", "{\"userData\":\"l1\"}", "/c/userLoginResult");
        assertEquals(1, result.getInt("code", 0));
        assertEquals("l1", result.getString("userData", ""));
        String openId = result.get("loginData").asObject().getString("openId", "");
        assertTrue(openId.length() > 0);
        assertEquals(ULXiaomi.userId, openId);
    }

    @Test
    public void cancelledLoginOffersRetry() throws InterruptedException {
        MiCommplatform.cancelNextLogin = true;
        game.send("{\"cmd\":\"/c/userLogin\",\"data\":{\"userData\":\"l2\"}}");
        TestGame.settle(300);
        assertEquals(null, TestGame.received("/c/userLoginResult"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("l2", TestGame.await("/c/userLoginResult", 3000).getString("userData", ""));
    }

    @Test
    public void userInfoBeforeAndAfterLogin() throws InterruptedException {
        assertEquals(0, send("/c/getUserInfoMsg", "{\"userData\":\"u0\"}", "/c/getUserInfoMsgResult").getInt("code", -1));
        login();
        JsonObject result = send("/c/getUserInfoMsg", "{\"userData\":\"u1\"}", "/c/getUserInfoMsgResult");
        assertEquals(1, result.getInt("code", 0));
        assertEquals("u1", result.getString("userData", ""));
        assertEquals(ULXiaomi.userInfo.getNickName(), result.get("userInfo").asObject().getString("nickName", ""));
    }

    @Test
    public void payAnswersUnpaidThenPaid() throws InterruptedException {
        login();
        JsonObject unpaid = send("/c/pay", "{\"payId\":\"1\",\"userData\":\"p1\"}", "/c/payResult");
        assertEquals(0, unpaid.getInt("code", -1));
        assertEquals("p1", unpaid.getString("userData", ""));
        assertTrue(SharedPreferencesUtil.getInstance().getAll(game, ULXiaomi.PAY_CACHE_KEY).isEmpty());

        MiCommplatform.paid = true;
        JsonObject paid = send("/c/pay", "{\"payId\":\"2\",\"userData\":\"p2\"}", "/c/payResult");
        assertEquals(1, paid.getInt("code", 0));
        assertEquals("2", paid.getString("payId", ""));

        assertEquals(0, send("/c/pay", "{\"payId\":\"99\",\"userData\":\"p3\"}", "/c/payResult").getInt("code", -1));
    }

    @Test
    public void payBeforeLoginLogsInThenPays() throws InterruptedException {
        MiCommplatform.paid = true;
        JsonObject result = send("/c/pay", "{\"payId\":\"1\",\"userData\":\"p4\"}", "/c/payResult");
        assertEquals(1, result.getInt("code", 0));
        assertEquals("p4", result.getString("userData", ""));
        assertTrue(NorroViaManager.getOpenId().length() > 0);
        // the next pay is not refused as "in progress"
        assertEquals(1, send("/c/pay", "{\"payId\":\"2\",\"userData\":\"p5\"}", "/c/payResult").getInt("code", 0));
    }

    @Test
    public void paidCachedOrderIsReissuedAfterLogin() throws InterruptedException {
        SharedPreferencesUtil.getInstance().putString(game, ULXiaomi.PAY_CACHE_KEY, "17000000000001234", "{\"payId\":\"2\",\"userData\":\"r1\"}");
        MiCommplatform.paid = true;
        login();
        TestGame.settle(200);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject result = TestGame.await("/c/prePayResult", 3000);
        assertEquals(1, result.getInt("code", 0));
        assertEquals("2", result.getString("payId", ""));
        assertEquals("r1", result.getString("userData", ""));
        assertTrue(SharedPreferencesUtil.getInstance().getAll(game, ULXiaomi.PAY_CACHE_KEY).isEmpty());
    }

    @Test
    public void exitConfirmEndsTheGame() throws InterruptedException {
        game.send("{\"cmd\":\"/c/exitGame\",\"data\":{}}");
        TestGame.settle(200);
        assertTrue(game.isFinishing());
    }

    @Test
    public void storePageOpensGameCenterElseMarket() throws InterruptedException {
        ShadowApplication app = shadowOf(game.getApplication());
        JsonObject none = send("/c/openAppStore", "{\"userData\":\"s1\"}", "/c/openAppStoreResult");
        assertEquals(0, none.getInt("code", -1));
        assertEquals("s1", none.getString("userData", ""));

        installStore("com.xiaomi.market", "market");
        app.clearNextStartedActivities();
        JsonObject market = send("/c/openAppStore", "{\"id\":\"com.example.other\",\"userData\":\"s2\"}", "/c/openAppStoreResult");
        assertEquals(1, market.getInt("code", 0));
        assertEquals("打开应用市场应用详情页", market.getString("msg", ""));
        assertEquals("s2", market.getString("userData", ""));
        assertEquals("market://details?id=com.example.other", app.getNextStartedActivity().getDataString());

        installStore("com.xiaomi.gamecenter", "migamecenter");
        JsonObject center = send("/c/openAppStore", "{\"userData\":\"s3\"}", "/c/openAppStoreResult");
        assertEquals(1, center.getInt("code", 0));
        assertEquals("打开游戏中心应用详情页", center.getString("msg", ""));
        assertEquals("s3", center.getString("userData", ""));
        assertEquals("migamecenter://details?pkgname=" + game.getPackageName(), app.getNextStartedActivity().getDataString());
    }

    /** As on a device that has that store app: an activity of that package views its scheme. */
    private void installStore(String packageName, String scheme) {
        ComponentName activity = new ComponentName(packageName, packageName + ".DetailsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager packageManager = shadowOf(game.getPackageManager());
        packageManager.addActivityIfNotPresent(activity);
        packageManager.addIntentFilterForActivity(activity, filter);
    }
}
