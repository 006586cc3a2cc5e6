/*
 * Connects the game and the SDK modules. init creates each configured module by reflection and, on
 * the first call only, runs its onInitModule and onCollectOptions. After that, game messages come
 * in through callJsonAPI: each module sees the raw text, and the "cmd" then picks an event, a
 * channel call or an ad call. Replies go out through sendJsonRpc: modules see them first, then the
 * receiver set by setGameReceiver. Messages in both directions are logged with a timestamp into
 * one shared array, and exitGame releases the modules before closing the app.
 */
package cn.norrovia.base;

import android.app.Activity;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.utils.ULTool;
import listeners.ActivityListener;

/**
 * The SDK's entry for the game.
 * <ul>
 * <li>{@link #init(Activity)} creates the modules named in the settings' "modules" list
 * ({@code cn.norrovia.module.sdk.<Name>}), initialises them and collects their options.</li>
 * <li>Game to SDK: {@link #callJsonAPI(String)} takes {@code {"cmd":"/c/...","data":{...}}}.</li>
 * <li>SDK to game: {@link #JsonRpcCall(String, JsonObject)} delivers {@code {"cmd","data"}} to the
 * receiver set with {@link #setGameReceiver(GameReceiver)}.</li>
 * </ul>
 */
public class NorroViaManager {
    public static final String TAG = "NorroViaManager";
    public static final String MODULE_PACKAGE = "cn.norrovia.module.sdk.";

    /** The game side of the message path. */
    public interface GameReceiver {
        void onJsonRpc(String json);
    }

    public static boolean initialized;
    private static Activity activity;
    private static GameReceiver gameReceiver;
    private static String userId = "";
    private static final List<ULBaseModule> modules = new ArrayList<>();
    /**
     * Each message in either direction, whether from callJsonAPI or sendJsonRpc, appends one
     * {time, log:{cmd, data}} entry here.
     */
    private static final JsonArray communicationLogs = new JsonArray();

    /** Forwards each call to every module. */
    private static final ActivityListener lifecycle = (ActivityListener) Proxy.newProxyInstance(
            ActivityListener.class.getClassLoader(), new Class[]{ActivityListener.class},
            (proxy, method, args) -> {
                // Iterates a snapshot from getModules; when a module's method throws, invoke wraps
                // it in InvocationTargetException, which is logged, and the other modules still
                // get the call.
                for (ULBaseModule module : getModules()) {
                    try {
                        method.invoke(module, args);
                    } catch (InvocationTargetException e) {
                        AppLogger.error(TAG, method.getName() + " failed in " + module.getClass().getSimpleName() + ": " + e.getCause());
                    }
                }
                // Returns null because the proxy serves only the listener's void callbacks.
                return null;
            });

    public static synchronized void init(Activity gameActivity) {
        activity = gameActivity;
        // These two run on every call, even after the first, so a second init with a new activity
        // replaces the activity and fetches the COP again but creates no more modules.
        ParamConfig.start(gameActivity);
        MCULManager.init(gameActivity);
        if (initialized) {
            return;
        }
        initialized = true;
        JsonArray names = ULTool.getJsonArray(ULConfig.configJson, "modules", new JsonArray());
        for (JsonValue name : names) {
            try {
                // A name "Foo" loads cn.norrovia.module.sdk.Foo through its no-argument
                // constructor; a missing class or one that is not a ULBaseModule is logged and
                // skipped.
                ULBaseModule module = (ULBaseModule) Class.forName(MODULE_PACKAGE + name.asString()).getDeclaredConstructor().newInstance();
                modules.add(module);
                if (module instanceof ULAdvBase) {
                    // Ad modules are also registered with ULAdvManager under their configuration
                    // name.
                    ULAdvManager.moduleMap.put(name.asString(), (ULAdvBase) module);
                }
            } catch (ReflectiveOperationException | ClassCastException e) {
                AppLogger.warn(TAG, "module " + name + " not created: " + e);
            }
        }
        // Setup starts only after every module has been created, so onInitModule can already find
        // the other modules through getModules; the calls follow the order of the settings list.
        for (ULBaseModule module : getModules()) {
            AppLogger.info(TAG, "init module " + module.getClass().getSimpleName());
            module.onInitModule();
            module.onCollectOptions(ULConfig.configJson);
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setGameReceiver(GameReceiver receiver) {
        gameReceiver = receiver;
    }

    public static synchronized List<ULBaseModule> getModules() {
        // The copy lets callers loop over it while init, which holds the same class lock, adds
        // modules.
        return new ArrayList<>(modules);
    }

    public static ActivityListener lifecycle() {
        return lifecycle;
    }

    /** Game to SDK: {"cmd":"/c/...","data":{...}}. */
    public static void callJsonAPI(String json) {
        JsonObject message;
        try {
            // Catches both parse errors and JSON that is valid but not an object, since asObject
            // throws on those.
            message = Json.parse(json).asObject();
        } catch (RuntimeException e) {
            AppLogger.error(TAG, "not a game message: " + json);
            return;
        }
        String cmd = ULTool.getString(message, "cmd", "");
        JsonValue data = message.get("data");
        log(cmd, data);
        // Modules get the untouched text before any command handling, even for commands the switch
        // below does not know.
        for (ULBaseModule module : getModules()) {
            module.onJsonAPI(json);
        }
        JsonObject dataObject = ULTool.toJsonObject(data, new JsonObject());
        switch (cmd) {
            case "/c/userLogin":
                // A login started by the game is marked with fromGame:true before the event goes
                // out.
                dataObject.set("fromGame", true);
                ULEventDispatcher.getInstance().dispatchEvent("eventOnUserLogin", dataObject);
                break;
            case "/c/getUserInfoMsg":
                ULEventDispatcher.getInstance().dispatchEvent("eventGetUserInfoMsg", dataObject);
                break;
            case "/c/pay":
                ULEventDispatcher.getInstance().dispatchEvent("eventShowChannelPay", dataObject);
                break;
            case "/c/setVersion":
                ULEventDispatcher.getInstance().dispatchEvent("eventSetVersion", dataObject);
                break;
            case "/c/exitGame":
                // Without a channel module, exit and store-page requests are dropped without any
                // reply to the game.
                if (channel() != null) {
                    channel().exitGame(dataObject);
                }
                break;
            case "/c/openAppStore":
                if (channel() != null) {
                    channel().openAppStore(dataObject);
                }
                break;
            case "/c/showAdv":
                ULAdvManager.showAdv(dataObject);
                break;
            case "/c/closeAdv":
                ULAdvManager.closeAdv(dataObject);
                break;
            case "/c/clickNativeAdv":
                ULAdvManager.clickNativeAdv(dataObject);
                break;
            case "/c/closeNativeAdv":
                ULAdvManager.closeNativeAdv(dataObject);
                break;
            // Any other cmd is only logged and passed on to the modules.
            default:
                break;
        }
    }

    /** The channel module, or null when none is configured. */
    private static ULModuleBaseSdk channel() {
        // Returns the first channel module in settings order, so with two channels the second is
        // never used here.
        for (ULBaseModule module : getModules()) {
            if (module instanceof ULModuleBaseSdk) {
                return (ULModuleBaseSdk) module;
            }
        }
        return null;
    }

    /** SDK to game. */
    public static void JsonRpcCall(String cmd, JsonObject data) {
        sendJsonRpc(cmd, data, true);
    }

    /** SDK to game; with notifyModules each module's onJsonRpcResult sees the message first. */
    public static void sendJsonRpc(String cmd, JsonValue data, boolean notifyModules) {
        // Null data is sent as {}, but the log records it as JSON null; for example,
        // sendJsonRpc("/c/x", null, false) delivers {"cmd":"/c/x","data":{}}.
        JsonObject message = new JsonObject().add("cmd", cmd).add("data", data == null ? new JsonObject() : data);
        String json = message.toString();
        log(cmd, data);
        if (notifyModules) {
            for (ULBaseModule module : getModules()) {
                module.onJsonRpcResult(json);
            }
        }
        // Reading the field once means a receiver cleared after the null check cannot be called as
        // null.
        GameReceiver receiver = gameReceiver;
        if (receiver != null) {
            receiver.onJsonRpc(json);
        }
    }

    private static void log(String cmd, JsonValue data) {
        AppLogger.info(TAG, cmd + " " + data);
        JsonObject entry = new JsonObject()
                .add("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .add("log", new JsonObject().add("cmd", cmd).add("data", data == null ? Json.NULL : data));
        synchronized (communicationLogs) {
            communicationLogs.add(entry);
        }
    }

    public static JsonArray getCommunicationLogs() {
        return communicationLogs;
    }

    public static void setUserId(String id) {
        // Storing null as "" keeps userId non-null for removeUserCache; removeUserCache(null) then
        // changes nothing, because "".equals(null) is false.
        userId = id == null ? "" : id;
    }

    public static String getOpenId() {
        return userId;
    }

    /** Forgets the signed-in user when it is the given one. */
    public static void removeUserCache(String openId) {
        if (userId.equals(openId)) {
            userId = "";
        }
    }

    /** Ends the game: the modules are released and every activity of the task closes. */
    public static void exitGame() {
        // Order: the modules are disposed first, then each module's application part gets onExit,
        // then the activities close; if init never ran there is no activity to finish.
        for (ULBaseModule module : getModules()) {
            module.onDisposeModule();
        }
        ULApplication.forwardExit();
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
