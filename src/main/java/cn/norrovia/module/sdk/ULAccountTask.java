/*
 * Counts the game's statistics cmds into a shared tally and posts them to a statistics address as
 * JSON bodies. It also posts pay events from the dispatcher, account step reports and player
 * feedback. onInitModule reads the default test address from settings and subscribes the pay
 * listener. onCreate then loads the saved test switch, address and ids, which report consults on
 * every send. So testAccountAddr only falls back to the settings address when onInitModule ran
 * first. Every send goes through post, which encodes the body as UTF-8 and only logs the outcome.
 */
package cn.norrovia.module.sdk;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import cn.norrovia.base.AppLogger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULBaseModule;
import cn.norrovia.base.ULConfig;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.statistics.StatisticsHttp;
import cn.norrovia.utils.SharedPreferencesUtil;
import cn.norrovia.utils.ULTool;

/**
 * Statistics module: counts the game's statistics cmds into {@link #eventStats} and sends them,
 * the account and pay step reports and player feedback to the statistics server. With the debug
 * page's test statistics switch on (read at each start), reports go to the test address with
 * the test ids.
 */
public class ULAccountTask extends ULBaseModule {
    public static final String TAG = "ULAccountTask";
    /**
     * Preference file from which onCreate reads the test statistics switch, address and ids.
     */
    public static final String PREFS = "ul_mc_config";
    /**
     * onJsonAPI ignores any cmd whose category is not listed here: "/c/levelStart" is counted and
     * reported, "/c/foo" does nothing.
     */
    private static final List<String> CATEGORIES = Arrays.asList("coinChange", "commonEvent",
            "levelStart", "levelComplete", "itemBuy", "buyAction", "videoPointEvent");

    /** {category:{key:{count, time|change}}}, as the debug page shows it. */
    public static JsonObject eventStats = new JsonObject();

    /**
     * Fallback for testAccountAddr when nothing is saved; onInitModule replaces it with the
     * settings value.
     */
    public static String defaultTestAccountAddr = "";
    public static String defaultTestAccountId = "test_account";
    public static String defaultTestUserId = "test_user";

    /**
     * Picks both the ids and the address in report; false until onCreate has read it.
     */
    private static boolean isTestAccountOpen;
    private static String testAccountAddr, testAccountId, testUserId;

    @Override
    public void onInitModule() {
        defaultTestAccountAddr = ULTool.getConfigString("s_sdk_statistics_test_url", "http://statistics.example/test");
        // The pay event's data must be a JsonValue, or the cast throws ClassCastException inside
        // the listener.
        ULEventDispatcher.getInstance().addListener("eventULAccountTask", 0, event -> report("pay", (JsonValue) event.data));
    }

    /** Each start reads the test statistics settings the debug page saved. */
    @Override
    public void onCreate() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // Each read uses the current activity as the context, so an activity must exist by the
        // time onCreate runs.
        isTestAccountOpen = prefs.getBoolean(NorroViaManager.getActivity(), PREFS, "isTestAccountOpen", false);
        testAccountAddr = prefs.getString(NorroViaManager.getActivity(), PREFS, "testAccountAddr", defaultTestAccountAddr);
        testAccountId = prefs.getString(NorroViaManager.getActivity(), PREFS, "testAccountId", defaultTestAccountId);
        testUserId = prefs.getString(NorroViaManager.getActivity(), PREFS, "testUserId", defaultTestUserId);
    }

    /** The game's statistics cmds: /c/&lt;category&gt; {key, time (levelComplete), change (coinChange)}. */
    @Override
    public String onJsonAPI(String json) {
        // Unparsable or non-object text gives null; getString then yields "", which is no listed
        // category, so nothing is counted.
        JsonObject message = ULTool.toJsonObject(ULTool.parseJson(json), null);
        // The ^ anchor strips only a leading "/c/", so "/c/itemBuy" and a bare "itemBuy" both
        // become "itemBuy".
        String category = ULTool.getString(message, "cmd", "").replaceFirst("^/c/", "");
        if (CATEGORIES.contains(category)) {
            // A missing data object counts the event under the key "" and reports an empty data
            // object.
            JsonObject data = ULTool.getJsonObject(message, "data", new JsonObject());
            countEvent(category, data);
            report(category, data);
        }
        // No cmd gets a reply from this module.
        return null;
    }

    /**
     * Synchronized on the class, so concurrent cmds cannot lose increments to the shared tally.
     * Example: two levelComplete events with key "1-1" and times 30 and 45 leave {count:2,
     * time:75}.
     */
    private static synchronized void countEvent(String category, JsonObject data) {
        String key = ULTool.getString(data, "key", "");
        JsonObject events = ULTool.getJsonObject(eventStats, category, new JsonObject());
        JsonObject stat = ULTool.getJsonObject(events, key, new JsonObject());
        stat.set("count", ULTool.getInt(stat, "count", 0) + 1);
        if ("levelComplete".equals(category)) {
            stat.set("time", ULTool.getInt(stat, "time", 0) + ULTool.getInt(data, "time", 0));
        } else if ("coinChange".equals(category)) {
            stat.set("change", ULTool.getInt(stat, "change", 0) + ULTool.getInt(data, "change", 0));
        }
        // Writing both levels back is needed when either object was a fresh default, since a
        // default is not yet part of eventStats.
        eventStats.set(category, events.set(key, stat));
    }

    public static void reportAccountStep(String step, String code, String msg) {
        AppLogger.info(TAG, "step " + step + " code=" + code + " msg=" + msg);
        // Step reports share the report path under the event name "step", so the test switch
        // redirects them too.
        report("step", new JsonObject().add("step", step).add("code", code).add("msg", msg));
    }

    public static void submitFeedback(String type, String title, String content) {
        // Feedback always carries the real game id and open id and goes to its own address,
        // whatever the test switch says.
        JsonObject body = new JsonObject().add("gameId", ULConfig.getGameId()).add("userId", NorroViaManager.getOpenId())
                .add("type", type).add("title", title).add("content", content);
        post(ULTool.getConfigString("s_sdk_feedback_url", "http://statistics.example/feedback"), body);
    }

    /** One report {accountId, userId, event, data} to the statistics server, or the test one. */
    private static void report(String event, JsonValue data) {
        JsonObject body = new JsonObject()
                .add("accountId", isTestAccountOpen ? testAccountId : ULConfig.getGameId())
                .add("userId", isTestAccountOpen ? testUserId : NorroViaManager.getOpenId())
                .add("event", event).add("data", data);
        post(isTestAccountOpen ? testAccountAddr : ULTool.getConfigString("s_sdk_statistics_url", "http://statistics.example"), body);
    }

    private static void post(String url, JsonObject body) {
        // The body is sent as UTF-8 bytes in a POST; post itself returns without a result.
        StatisticsHttp.send(new StatisticsHttp.HttpRequest(url, null, body.toString().getBytes(StandardCharsets.UTF_8),
                StatisticsHttp.HttpMethod.POST), new StatisticsHttp.ResultCallback<byte[]>() {
            @Override
            public void onResult(byte[] result) {
                // The reply bytes are decoded as UTF-8 only for the log.
                AppLogger.info(TAG, "sent " + body + " to " + url + ": " + new String(result, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(String message) {
                AppLogger.warn(TAG, "not sent " + body + " to " + url + ": " + message);
            }
        });
    }
}
