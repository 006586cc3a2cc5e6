package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Date;

import ads.AdvLogger;
import cn.norrovia.base.AppLogger;
import cn.norrovia.launch.ULSplashActivity;
import timeout.TimeoutTask;
import timer.TimeoutManager;

/**
 * One ad slot of a module (one type, one placement id). The module creates it by its
 * {@code (String placementId)} constructor, opens it (setAdvOpen, which runs initAdv and the
 * preload) and hands it the game's show requests; the subclass loads and shows through the ad
 * SDK and reports through the notify* methods, which answer the game (ULAdvManager's senders)
 * and the module's show callback. Splash objects use the splash hooks instead (prepare,
 * requestAd, showSplash).
 */
public abstract class ULAdvObjectBase {
    public static final int LOAD_STATE_LOADED = 1;
    public static final int LOAD_STATE_LOADING = 2;
    public static final int LOAD_STATE_FAILED = 3;
    /** Delay before a failed load is tried again. */
    public static final int RETRY_DELAY_MS = 30000;

    private final String advId;
    private final String type;
    private final String advKey;
    private String configName;
    private String oldAdvType;
    public boolean advEnabled;
    public boolean initialized;
    public boolean requested;
    /** Set while the splash activity is paused. */
    public boolean paused;
    public int loadState;
    /** The last error reported, handed to the game when a show finds no ad ready. */
    public String errorMessage;
    private boolean showRequested;
    private boolean showing;
    /** The game's request of the current show; the results carry its advId, tag and userData. */
    private JsonObject showRequest = new JsonObject();

    public ULAdvObjectBase(String placementId, String type, String advKey) {
        this.advId = placementId;
        this.type = type;
        this.advKey = advKey;
    }

    /** The module this object belongs to (its name in ULAdvManager.moduleMap). */
    public abstract String getModuleName();

    /** The placement id handed to the ad SDK. */
    public String getAdvId() {
        return advId;
    }

    public String getAdvKey() {
        return advKey;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setOldAdvType(String oldAdvType) {
        this.oldAdvType = oldAdvType;
    }

    // ---- hooks ----

    public void initAdv() {
    }

    public void loadAdv() {
    }

    public void showAdv(JsonObject request) {
    }

    public void closeAdv(JsonValue request) {
        ULAdvManager.sendCloseResult(request, 0, "该广告不支持关闭");
    }

    public void hideAdv() {
    }

    public void destroyAdv() {
    }

    public void updateAdvConfig(JsonValue value) {
    }

    // splash hooks
    public void onPrepare() {
    }

    public void requestAd() {
    }

    public void showSplash(JsonObject extra) {
    }

    // ---- what the module calls ----

    /** Opening runs initAdv (which preloads); closing only records it. */
    public void setAdvOpen(boolean open) {
        advEnabled = open;
        if (open) {
            initAdv();
        }
    }

    /** A show request from the game. */
    public void show(JsonObject request) {
        showRequest = request == null ? new JsonObject() : request;
        notifyShowRequested();
        showAdv(showRequest);
    }

    /** Splash objects: ready for requestAd, then the prepare hook. */
    public void prepare() {
        initialized = true;
        onPrepare();
    }

    // ---- loading ----

    public void requestLoad() {
        setLoadState(LOAD_STATE_LOADING);
        loadAdv();
    }

    /** Loads again after RETRY_DELAY_MS (one pending retry per object). */
    public void retryLoad() {
        TimeoutManager.timeoutManager.add(new TimeoutTask(advKey + "_retry", new Date(System.currentTimeMillis() + RETRY_DELAY_MS), result -> requestLoad()));
    }

    public void setLoadState(int state) {
        loadState = state;
    }

    public void notifyLoadSuccess() {
        log("loadSuccess", "");
    }

    public void notifyLoadFailed(String msg) {
        errorMessage = msg;
        log("loadFailed", msg);
        if (ULAdvManager.typeExp.splash.name().equals(type)) {
            // a splash that cannot load lets the launch go on to the game
            ULSplashActivity.finishSplash(true);
        }
    }

    /** Hands a message to the module's show callback (what the module-check page listens to). */
    public void notifyModuleCheck(String msg) {
        ULAdvBase module = ULAdvManager.moduleMap.get(getModuleName());
        if (module != null) {
            module.dispatchShowCallback(msg);
        }
    }

    // ---- show state ----

    public void notifyShowRequested() {
        showRequested = true;
    }

    /** True from the game's show request until the ad closes or the show fails. */
    public boolean isShowRequested() {
        return showRequested;
    }

    public void setAdvShowing(boolean showing) {
        this.showing = showing;
    }

    // ---- results ----

    public void notifyShown(JsonObject data) {
        setAdvShowing(true);
        sendResult(ULAdvManager.CMD_SHOW_RESULT, 1, "展示广告成功", data);
    }

    public void notifyShowFailed(String msg) {
        showRequested = false;
        setAdvShowing(false);
        sendResult(ULAdvManager.CMD_SHOW_RESULT, 0, msg == null ? "广告未加载就绪" : msg, null);
    }

    public void notifyClicked(JsonObject data) {
        sendResult(ULAdvManager.CMD_CLICK_RESULT, 1, "点击广告", data);
    }

    public void notifyClosed(JsonObject data) {
        showRequested = false;
        setAdvShowing(false);
        sendResult(ULAdvManager.CMD_CLOSE_RESULT, 1, "关闭广告", data);
    }

    public void notifyRewarded() {
        sendResult(ULAdvManager.CMD_REWARD_RESULT, 1, "获得奖励", null);
    }

    public void notifyVideoComplete() {
        sendResult(ULAdvManager.CMD_COMPLETE_RESULT, 1, "视频播放完成", null);
    }

    private void sendResult(String cmd, int code, String msg, JsonObject data) {
        log(cmd, msg);
        JsonObject result = ULAdvManager.sendResult(cmd, showRequest, code, msg, data);
        notifyModuleCheck(new JsonObject().add("cmd", cmd).add("data", result).toString());
    }

    private void log(String step, String msg) {
        AppLogger.info(getClass().getSimpleName(), step + ":" + advId + " " + msg);
        AdvLogger.getInstance().appendLines(getClass().getSimpleName(), step, advId, String.valueOf(msg));
    }
}
