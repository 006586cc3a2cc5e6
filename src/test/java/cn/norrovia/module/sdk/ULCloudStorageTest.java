/*
 * Tests cloud-save sync between the local save and the server copy, driven through the get and set
 * commands. `putOnServer` stands in for another install by writing a save through the same
 * two-step protocol: fetch a token with a GET, then POST the compressed body with that token.
 * `setUp` resets the module's static and instance state, because modules persist for the whole
 * JVM. It then signs in once to learn `playerId` and wipes local data again, so each test starts
 * like a fresh install of a known player. The dialog tests find each new `AlertDialog` with
 * `awaitDialog` and press its buttons.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.calronia.gameapp.game152.mi.GameActivity;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.ReplacementServer;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ParamConfig;
import cn.norrovia.base.TestGame;
import cn.norrovia.base.ULBaseModule;
import cn.norrovia.utils.ULStorage;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;
import cn.norrovia.utils.ULZipUtil;

@RunWith(RobolectricTestRunner.class)
public class ULCloudStorageTest {
    private static final String GET = "{\"cmd\":\"/c/getUserCloudStorage\",\"data\":{\"userData\":\"u\"}}";
    /**
     * `playerId` is static and is set in every `setUp` from the sign-in, then used to target this
     * player's save on the server.
     */
    private static String playerId;
    private GameActivity game;
    private ULCloudStorage cloud;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.start(ReplacementServer.PORT);
        game = TestGame.start();
        for (ULBaseModule module : NorroViaManager.getModules()) {
            if (module instanceof ULCloudStorage) {
                cloud = (ULCloudStorage) module;
            }
        }
        // modules live once per JVM: the channel forgets the previous test's player
        ULXiaomi.userInfo = null;
        ULXiaomi.userLoginData = null;
        ULXiaomi.loginInProgress = false;
        NorroViaManager.setUserId("");
        // This clears the dialog switch that the choice-dialog test turns on, so it does not
        // affect later tests.
        ParamConfig.setOverrideConfig(null);
        ULCloudStorage.activity = game;
        // `baseUrl` is reset because one test points it at an unreachable port.
        ULCloudStorage.baseUrl = ULTool.getCopString("s_sdk_cloud_storage_base_url", "");
        // A sync left unfinished by an earlier test would otherwise leave these flags set and
        // callbacks queued.
        cloud.isSyncing = false;
        cloud.blockUpload = false;
        cloud.syncCallbacks.clear();
        freshInstall();
        send(GET, "/c/getUserCloudStorageResult"); // signs in this device's account
        playerId = cloud.localUserData.openId;
        freshInstall();
    }

    /** The app's local data gone, and the module reset as a logout does. */
    private void freshInstall() {
        // `commit` writes synchronously, so the preferences are empty before the logout below
        // runs.
        NorroVia.getApplication().getSharedPreferences(ULStorage.FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        // Sending the logout result resets the module the way a channel logout does. The login
        // test checks that this empties `openId` and clears `isSyncCloudStorage`.
        NorroViaManager.sendJsonRpc("/c/loginOutResult", new JsonObject(), true);
        GameActivity.received.clear();
    }

    private JsonObject send(String json, String resultCmd) throws Exception {
        return TestGame.call(game, json, resultCmd, 5000);
    }

    private static String set(String data, String immediately) {
        // An `immediately` of "1" uploads at once. With "0", the save stays local until the game
        // pauses.
        return "{\"cmd\":\"/c/setUserCloudStorage\",\"data\":{\"data\":\"" + data + "\",\"immediately\":\"" + immediately + "\",\"userData\":\"s\"}}";
    }

    /** Puts a save on the server as another install would, through the upload protocol. */
    private static void putOnServer(String userId, String installId, int version, String content) throws Exception {
        // In the save, `openId` is the player and `userId` is the install that wrote it. The fixed
        // `uploadTime` is what the choice dialog later shows.
        String save = new JsonObject().add("openId", userId).add("version", version).add("content", content)
                .add("userId", installId).add("uploadTime", 1700000000000L).toString();
        putOnServer(userId, version, ULZipUtil.compress(save.getBytes(StandardCharsets.UTF_8)));
    }

    private static void putOnServer(String userId, int version, byte[] body) throws Exception {
        // `%s` is filled in with the endpoint name. The query always carries game 152, channel 1,
        // the secret, the version and the player id.
        String base = ULTool.getCopString("s_sdk_cloud_storage_base_url", "") + "/%s?gameId=152&channelId=1&secret=local-secret&version=" + version + "&userId=" + userId;
        HttpURLConnection get = (HttpURLConnection) new URL(String.format(base, "getuserdatav8")).openConnection();
        DataInputStream in = new DataInputStream(get.getInputStream());
        // In the GET reply, a byte and an int are skipped, and the next int is the token.
        // `DataInputStream` reads big-endian, so `reverseBytes` turns the value around.
        in.readByte();
        in.readInt();
        int token = Integer.reverseBytes(in.readInt());
        in.close();
        HttpURLConnection post = (HttpURLConnection) new URL(String.format(base, "saveuserdatav8") + "&token=" + token).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body);
        }
        try (InputStream reply = post.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            reply.transferTo(text);
            // The save endpoint answers with JSON, and code 1 means the save was accepted.
            assertEquals(1, Json.parse(text.toString("UTF-8")).asObject().getInt("code", 0));
        }
    }

    private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            TestGame.settle(50);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Excluding `previous` stops a dialog already handled in the same test from being
            // returned again.
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void storedSaveIsUploadedAndAFreshInstallGetsItBack() throws Exception {
        JsonObject first = send(GET, "/c/getUserCloudStorageResult");
        assertEquals(1, first.getInt("code", 0));
        assertEquals("u", first.getString("userData", ""));

        JsonObject stored = send(set("level=3", "1"), "/c/setUserCloudStorageResult");
        assertEquals(1, stored.getInt("code", 0));
        assertEquals("s", stored.getString("userData", ""));
        assertEquals(1, send(set("level=4", "0"), "/c/setUserCloudStorageResult").getInt("code", 0));
        // With `immediately` "0" the change stays local until the pause. The loop then waits about
        // 5 s at most for the server copy to show "level=4".
        NorroViaManager.lifecycle().onPause(); // the game goes to the background: the change is uploaded
        for (int i = 0; i < 100 && !"level=4".equals(cloud.serviceUserData.content); i++) {
            TestGame.settle(50);
        }

        freshInstall();
        JsonObject back = send(GET, "/c/getUserCloudStorageResult");
        assertEquals(1, back.getInt("code", 0));
        // `bService` true means the data came from the server, because the local save had been
        // wiped.
        assertTrue(back.getBoolean("bService", false));
        assertEquals("level=4", back.getString("data", ""));
    }

    @Test
    public void anotherPlayersSaveByChannelUidLeavesThePlayersOwnUploadWorking() throws Exception {
        // The friend's save is stored under the player id plus "-friend", written from a different
        // install.
        putOnServer(playerId + "-friend", "friend-install", 4, "friend-save");
        send(GET, "/c/getUserCloudStorageResult");

        JsonObject other = send("{\"cmd\":\"/c/getUserCloudStorageByChannelUid\",\"data\":{\"channelUid\":\"" + playerId + "-friend\",\"userData\":\"f\"}}",
                "/c/getUserCloudStorageByChannelUidResult");
        assertEquals(1, other.getInt("code", 0));
        assertEquals("friend-save", other.getString("data", ""));
        assertEquals("f", other.getString("userData", ""));

        // Reading another player's save does not switch the module's own account, so this player's
        // upload still succeeds.
        assertEquals(1, send(set("mine", "1"), "/c/setUserCloudStorageResult").getInt("code", 0));
    }

    @Test
    public void sameInstallKeepsTheHigherVersionAndATieKeepsTheLocalSave() throws Exception {
        // The server save is written with this device's install id, so versions are compared
        // rather than asking the player to choose.
        String install = ULUserId.get(game);
        putOnServer(playerId, install, 2, "server-v2");
        // The save names give the expected versions: server 2 beats local 1, and at 1 against 1
        // the local save is kept while `bService` is still true.
        send(set("local-v1", "0"), "/c/setUserCloudStorageResult");
        JsonObject newer = send(GET, "/c/getUserCloudStorageResult");
        assertEquals("server-v2", newer.getString("data", ""));

        freshInstall();
        // The install id is read again after the wipe because it may have changed.
        install = ULUserId.get(game);
        putOnServer(playerId, install, 1, "server-v1");
        send(set("local-v1", "0"), "/c/setUserCloudStorageResult");
        JsonObject tie = send(GET, "/c/getUserCloudStorageResult");
        assertEquals("local-v1", tie.getString("data", ""));
        assertTrue(tie.getBoolean("bService", false));
    }

    @Test
    public void saveFromAnotherInstallAsksWhichToKeepWhenTheSwitchIsOn() throws Exception {
        ParamConfig.setOverrideConfig(new JsonObject().add("n_sdk_cloudStorage_choice_dialog_switch", 1));
        // A save from a different install opens the choice dialog once the switch is on.
        putOnServer(playerId, "other-install", 5, "server-save");
        send(set("local-save", "0"), "/c/setUserCloudStorageResult");
        game.send(GET);
        AlertDialog dialog = awaitDialog(null);
        assertTrue(shadowOf(dialog).getMessage().toString().contains(ULTool.formatTime(1700000000000L, "yyyy-MM-dd HH:mm:ss:SSS")));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "否": keep the local save
        JsonObject kept = TestGame.await("/c/getUserCloudStorageResult", 5000);
        assertEquals("local-save", kept.getString("data", ""));
        // Keeping the local save bumps its version one past the server's: 5 + 1 = 6. The kept save
        // then replaces the server copy.
        assertEquals(6, cloud.localUserData.version);
        for (int i = 0; i < 100 && (cloud.serviceUserData == null || cloud.serviceUserData.version != 6); i++) {
            TestGame.settle(50); // the kept save is uploading
        }
        assertEquals(6, cloud.serviceUserData.version);

        freshInstall();
        // Version 7 is put on the server so it is newer than the 6 just uploaded.
        putOnServer(playerId, "other-install", 7, "server-save");
        send(set("local-save", "0"), "/c/setUserCloudStorageResult");
        game.send(GET);
        awaitDialog(dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "是": take the server's
        assertEquals("server-save", TestGame.await("/c/getUserCloudStorageResult", 5000).getString("data", ""));
    }

    @Test
    public void failedUploadAndUnreachableServerStillAnswer() throws Exception {
        send(set("offline", "0"), "/c/setUserCloudStorageResult");
        send(GET, "/c/getUserCloudStorageResult");
        // The server never issued this token, so the immediate upload is rejected with code 0.
        ULCloudStorage.token = "1"; // a token the server did not give
        JsonObject failed = send(set("level=9", "1"), "/c/setUserCloudStorageResult");
        assertEquals(0, failed.getInt("code", 1));

        freshInstall();
        send(set("offline", "0"), "/c/setUserCloudStorageResult");
        // Nothing listens on port 1, so the GET falls back to the local save with code 1 and
        // `bService` false.
        ULCloudStorage.baseUrl = "http://127.0.0.1:1";
        JsonObject down = send(GET, "/c/getUserCloudStorageResult");
        assertEquals(1, down.getInt("code", 0));
        assertFalse(down.getBoolean("bService", true));
        assertEquals("offline", down.getString("data", ""));
    }

    @Test
    public void corruptServerSaveIsAFailureNotAnEmptySave() throws Exception {
        // The raw bytes are not `ULZipUtil`-compressed, so the server copy cannot be decoded.
        putOnServer(playerId, 3, "not compressed".getBytes(StandardCharsets.UTF_8));
        send(set("local-save", "0"), "/c/setUserCloudStorageResult");
        JsonObject own = send(GET, "/c/getUserCloudStorageResult");
        assertFalse(own.getBoolean("bService", true)); // not synced, so the local save is not uploaded over it
        assertEquals("local-save", own.getString("data", ""));

        JsonObject byUid = send("{\"cmd\":\"/c/getUserCloudStorageByChannelUid\",\"data\":{\"channelUid\":\"" + playerId + "\",\"userData\":\"f\"}}",
                "/c/getUserCloudStorageByChannelUidResult");
        // Reading the corrupt save by uid answers code 0 rather than an empty save.
        assertEquals(0, byUid.getInt("code", 1));
        // The server keeps saves across tests, so an empty version-0 save with no install id is
        // written back.
        putOnServer(playerId, "", 0, ""); // a readable save again for the other cases
    }

    @Test
    public void loginWithAnotherAccountAsksToOverwriteOrExit() throws Exception {
        send(set("previous-account-save", "0"), "/c/setUserCloudStorageResult");
        // Giving the local save another account's `openId` makes the GET show the
        // overwrite-or-exit dialog.
        cloud.localUserData.openId = "previous-account";
        game.send(GET);
        AlertDialog dialog = awaitDialog(null);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "继续"
        JsonObject result = TestGame.await("/c/getUserCloudStorageResult", 5000);
        // After "继续", the local save is replaced by this player's empty server save, and `openId`
        // switches to `playerId`.
        assertTrue(result.getBoolean("bService", false));
        assertEquals("", result.getString("data", "x"));
        assertEquals(playerId, cloud.localUserData.openId);

        cloud.localUserData.openId = "previous-account";
        NorroViaManager.sendJsonRpc("/c/loginOutResult", new JsonObject(), true);
        assertEquals("", cloud.localUserData.openId);
        assertFalse(cloud.isSyncCloudStorage);
        cloud.localUserData.openId = "previous-account";
        game.send(GET);
        // The positive button exits. After the settle, the game activity is finishing.
        awaitDialog(dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "退出"
        TestGame.settle(100);
        assertTrue(game.isFinishing());
    }
}
