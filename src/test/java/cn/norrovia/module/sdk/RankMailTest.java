/*
 * Tests the leaderboard and mail commands end to end. Each test sends `{cmd, data}` messages as
 * the game would, with the replacement server as the backend, and checks the matching "...Result"
 * answer. The rank tests report or change players first and then read them back by rank range, by
 * uid or by uid list. The last two tests change the shared `ULConfig.configJson` and re-run the
 * email module's `onInitModule`, then restore both in `finally` so later tests see the original
 * setting.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calronia.gameapp.game152.mi.GameActivity;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ReplacementServer;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.TestGame;
import cn.norrovia.base.ULBaseModule;
import cn.norrovia.base.ULConfig;

/** Leaderboards and mail from the game's messages, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RankMailTest {
    private GameActivity game;

    @Before
    public void start() throws Exception {
        ReplacementServer.start(ReplacementServer.PORT);
        game = TestGame.start();
    }

    /** Sends {cmd, data} as the game and waits for its "...Result". */
    private JsonObject call(String cmd, String data) throws InterruptedException {
        // `cmd` is quoted into the JSON but `data` is pasted in raw, so callers must pass a
        // complete JSON object or array. The awaited answer is the command name with "Result"
        // appended.
        return TestGame.call(game, "{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}", cmd + "Result", 5000);
    }

    private void report(String rankId, String uid, String score) throws InterruptedException {
        // The player's name is always "n" followed by the uid, so "cy" is stored as "ncy". The
        // score goes as a string.
        JsonObject r = call("/c/reportUserInfoInRank", "{\"rankId\":\"" + rankId + "\",\"userInfo\":{\"uid\":\"" + uid
                + "\",\"score\":\"" + score + "\",\"name\":\"n" + uid + "\"}}");
        // Every report must succeed, so a failed report stops the test here rather than at a later
        // read.
        assertEquals(1, r.getInt("code", 0));
    }

    @Test
    public void reportedPlayersComeBackRankedAndCounted() throws Exception {
        // The scores 120, 300 and 50 are reported out of order, so the expected ranking by
        // descending score is bo (300), ann (120), cy (50).
        report("1", "ann", "120");
        report("1", "bo", "300");
        report("1", "cy", "50");

        // `rangeIds` `[[1,3]]` asks for ranks 1 through 3, and `userInfoList` comes back keyed by
        // the rank as a string.
        JsonObject list = call("/c/getUserInfoListByRankId", "{\"rankId\":\"1\",\"rangeIds\":[[1,3]],\"userData\":\"l\"}")
                .get("userInfoList").asObject();
        assertEquals("bo", list.get("1").asObject().getString("uid", ""));
        assertEquals("ann", list.get("2").asObject().getString("uid", ""));
        assertEquals("cy", list.get("3").asObject().getString("uid", ""));
        assertEquals("50", list.get("3").asObject().getString("score", ""));
        assertEquals("ncy", list.get("3").asObject().getString("name", ""));

        // `getUserNumInRank` takes an array of rank ids and answers one count per id under `info`,
        // as a string, while `getRankInfo` below answers `userNum` as a number.
        JsonObject num = call("/c/getUserNumInRank", "{\"rankIds\":[\"1\"]}");
        assertEquals("3", num.get("info").asObject().getString("1", ""));

        JsonObject info = call("/c/getRankInfo", "{\"rankId\":\"1\"}");
        assertEquals(1, info.getInt("code", 0));
        assertEquals(3, info.get("info").asObject().getInt("userNum", 0));
    }

    @Test
    public void playerRecordComesBackByUid() throws Exception {
        report("2", "solo", "1");
        JsonObject r = call("/c/getUserInfoByIdInRank", "{\"rankId\":\"2\",\"uid\":\"solo\",\"userData\":\"u\"}");
        assertEquals(1, r.getInt("code", 0));
        assertEquals("u", r.getString("userData", ""));
        JsonObject user = r.get("userInfo").asObject();
        assertEquals("solo", user.getString("uid", ""));
        assertEquals("1", user.getString("score", ""));
        assertEquals("nsolo", user.getString("name", ""));

        // A player with a score but no stored data answers as missing.
        call("/c/modifyScoreByArray", "{\"info\":{\"uids\":[\"bare\"],\"scores\":[5],\"rankid\":\"2\"}}");
        assertEquals("bare信息不存在", call("/c/getUserInfoByIdInRank", "{\"rankId\":\"2\",\"uid\":\"bare\"}").getString("msg", ""));
    }

    @Test
    public void modifiedScoresAndUpdatedDataComeBackByUidList() throws Exception {
        // `uids` and `scores` are parallel arrays matched by index, so dan gets 500 and eve gets
        // 900. The rank key here is spelled `rankid`.
        assertEquals(1, call("/c/modifyScoreByArray",
                "{\"info\":{\"uids\":[\"dan\",\"eve\"],\"scores\":[500,900],\"rankid\":\"2\"}}").getInt("code", 0));
        // `uidArray` and `dataArray` also pair by index. Eve's `{lv:7}` is read back later as a
        // field of her own entry.
        assertEquals(1, call("/c/updateRankUserData",
                "{\"rankId\":\"2\",\"data\":{\"uidArray\":[\"dan\",\"eve\"],\"dataArray\":[{\"lv\":3},{\"lv\":7}]}}").getInt("code", 0));

        // This list is keyed by uid rather than by rank, and each entry carries a computed rank:
        // eve's 900 outranks dan's 500, so eve is "1" and dan is "2".
        JsonObject list = call("/c/getUserInfoByIdListInRank", "{\"rankId\":\"2\",\"uidList\":[\"dan\",\"eve\"]}")
                .get("userInfoList").asObject();
        JsonObject eve = list.get("eve").asObject();
        assertEquals("900", eve.getString("score", ""));
        assertEquals("1", eve.getString("rank", ""));
        assertEquals(7, eve.getInt("lv", 0));
        assertEquals("2", list.get("dan").asObject().getString("rank", ""));
    }

    @Test
    public void unmappedRankIdAndMissingFieldsAnswerErrors() throws Exception {
        // Rank id "9" has no database rank mapped to it, so reporting and listing both answer code
        // 0, each with its own message.
        JsonObject report = call("/c/reportUserInfoInRank", "{\"rankId\":\"9\",\"userInfo\":{\"uid\":\"x\",\"score\":\"1\"}}");
        // The default of 1 makes a missing `code` field fail the check instead of passing as 0.
        assertEquals(0, report.getInt("code", 1));
        assertEquals("未找到与游戏传入排行榜id对应的数据库排行榜id", report.getString("msg", ""));
        JsonObject list = call("/c/getUserInfoListByRankId", "{\"rankId\":\"9\",\"rangeIds\":[1]}");
        assertEquals(0, list.getInt("code", 1));
        assertEquals("未获取到游戏排行榜id对应的数据库排行榜id", list.getString("msg", ""));

        // These check missing fields: `modifyScoreByArray` without `info`, and
        // `reportUserInfoInRank` without `rankId`.
        assertEquals("未传入uid数据", call("/c/modifyScoreByArray", "{\"userData\":\"m\"}").getString("msg", ""));
        assertEquals("rankId为空", call("/c/reportUserInfoInRank", "{\"userData\":\"r\"}").getString("msg", ""));
    }

    @Test
    public void mailSentToUserComesBackInTheirMail() throws Exception {
        JsonObject sent = call("/c/sendEmailToUser",
                "{\"title\":\"Gift\",\"content\":\"For you\",\"attachment\":[{\"id\":1}],\"userIds\":[\"mia\"],\"expiration\":7}");
        assertEquals(1, sent.getInt("code", 0));

        JsonObject mail = call("/c/getUserEmail", "{\"userId\":\"mia\",\"userData\":\"m\"}");
        assertEquals(1, mail.getInt("code", 0));
        assertEquals(1, mail.get("emailData").asArray().size());
        assertEquals("Gift", mail.get("emailData").asArray().get(0).asObject().getString("title", ""));
        // A user with no mail gets an empty `emailData` array, not an error.
        assertEquals(0, call("/c/getUserEmail", "{\"userId\":\"nobody\"}").get("emailData").asArray().size());
    }

    @Test
    public void mailServerWithoutSettingIsHttps() {
        // The current value is kept so the `finally` block can put it back into the shared config.
        JsonValue url = ULConfig.configJson.get("s_sdk_email_server_url");
        ULConfig.configJson.remove("s_sdk_email_server_url");
        try {
            // The module reads the setting into the static `serverUrl` only when it is
            // initialised, so it is re-initialised after the key is removed.
            new ULModuleEmail().onInitModule();
            assertTrue(ULModuleEmail.serverUrl.startsWith("https://"));
        } finally {
            ULConfig.configJson.set("s_sdk_email_server_url", url);
            // Re-initialising after the restore puts `serverUrl` back to the configured address
            // for later tests.
            new ULModuleEmail().onInitModule();
        }
    }

    @Test
    public void switchedOffMailAnswersUnsupportedWithoutRequest() throws Exception {
        ULBaseModule email = null;
        // The loop scans every registered module and keeps the last `ULModuleEmail` it finds.
        for (ULBaseModule module : NorroViaManager.getModules()) {
            if (module instanceof ULModuleEmail) {
                email = module;
            }
        }
        // A switch value of 0 takes effect only after the `onInitModule` call that follows.
        ULConfig.configJson.set("n_sdk_ul_email_switch", 0);
        email.onInitModule();
        try {
            for (String cmd : new String[]{"/c/sendEmailToUser", "/c/getUserEmail"}) {
                // Clearing `received` ensures the answer read below can only come from this send.
                GameActivity.received.clear();
                // The payload carries both `userId` and `userIds`, so the same data fits both
                // commands.
                game.send("{\"cmd\":\"" + cmd + "\",\"data\":{\"userId\":\"mia\",\"userIds\":[\"mia\"]}}");
                // Answered at once, before any network round trip.
                JsonObject r = TestGame.received(cmd + "Result");
                assertEquals(0, r.getInt("code", 1));
                assertEquals("unsupported", r.getString("msg", ""));
            }
        } finally {
            // The switch goes back to 1 and the module is re-initialised, so mail is on again for
            // later tests.
            ULConfig.configJson.set("n_sdk_ul_email_switch", 1);
            email.onInitModule();
        }
    }
}
