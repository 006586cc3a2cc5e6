/*
 * Keeps a player's save in local storage in step with a remote save service, and answers the
 * game's JSON commands to read and write that save. Startup reads config, moves data from an older
 * storage key, registers event listeners and starts a repeating timer that uploads whenever the
 * local copy differs from the last known server copy. A read request first fires a login event;
 * the login callback fetches the server copy, judgeUserData picks local or server by user id and
 * version, and successCallback or errorCallback answers every queued requester. The methods share
 * localUserData, serviceUserData, the isSyncing and isSyncCloudStorage flags, the static token
 * from the last fetch, and a fail counter that a logout resets.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.norrovia.base.AppLogger;
import cn.norrovia.base.JsonHelper;
import cn.norrovia.base.ULBaseModule;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULDialog;
import cn.norrovia.utils.ULHttpUtil;
import cn.norrovia.utils.ResUtils;
import cn.norrovia.utils.ULStorage;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULZipUtil;
import listeners.ActivityListener;
import timer.TimeoutManager;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 玩家数据云存档
 *
 */
public class ULCloudStorage extends ULBaseModule implements ActivityListener {
    public static final String TAG = "ULCloudStorage";
    public static Activity activity;
    /**
     * Reset from config by onCopChanged; while false, sync requests return the local copy flagged
     * false, and timer and immediate uploads do nothing.
     */
    public boolean isStart = true;//是否开始
    /**
     * Set true only in successCallback and cleared on logout; while true, further sync requests
     * return the local copy at once, and periodic uploads are allowed.
     */
    public boolean isSyncCloudStorage = false;//是否已经同步云存档数据
    /**
     * These static values are filled in onInitModule; every fetch and upload refuses to run if any
     * of them, or the user id, is empty.
     */
    public static String baseUrl;
    public static String gameId;
    public static String channelId;
    public static String secret;

    @Override
    public void onInitModule() {
        AppLogger.info(TAG, "onInitModule");
        // The timer must exist before registerEventListeners runs, because that method ends by
        // calling onCopChanged, which schedules a task on it.
        timer = new Timer();
        activity = NorroViaManager.getActivity();
        baseUrl = ULTool.getCopString("s_sdk_cloud_storage_base_url", "http://gamedata.example");
        gameId = ULConfig.getGameId();
        channelId = ULTool.getCopString("s_sdk_cloud_storage_channel_id", "0");
        // An empty module-specific channel id falls back to the general channel id from config.
        if (TextUtils.isEmpty(channelId)) {
            channelId = ULTool.getCopString("cop_channel_id", "0");
        }
        // With the empty default, every request stops at the missing-parameter check until config
        // supplies a value.
        secret = ULTool.getCopString("s_sdk_cloud_storage_secret", "");

        // Listeners are registered before the local save is loaded, so a config update or login
        // event that arrives during loading may run while localUserData is still unset.
        registerEventListeners();
        loadLocalStorageCompat();
    }


    /**
     * 当参数改变时
     */
    public final void onCopChanged() {
        AppLogger.info(TAG, "onCopChanged");
        // Only mode 1 enables sync; force sync switches the failure path to hand requesters null
        // instead of the local copy.
        isStart = ULTool.getCopInt("i_sdk_cloud_storage_mode", 1) == 1;
        forceSync = ULTool.getCopInt("i_sdk_cloud_storage_force_sync_successfully", 0) == 1;
        maxFailCount = ULTool.getCopInt("i_sdk_cloud_storage_max_failCount", 5);
        // Clamped so at least one sync attempt is allowed before the fail counter blocks further
        // ones.
        if (maxFailCount < 1) {
            maxFailCount = 1;
        }

        // Clears any entry held by TimeoutManager under this module's task id before a new
        // schedule is made.
        if (TimeoutManager.getInstance().get(TimerTaskId) != null) {
            TimeoutManager.timeoutManager.cancel(TimerTaskId);
        }
        if (isStart) {
            int uploadSpan = ULTool.getCopInt("i_sdk_cloud_storage_upload_span", 2 * 60 * 1000);
            AppLogger.info(TAG, "upload span:" + uploadSpan);
            // Spans under ten seconds are replaced by the two-minute default; for example a
            // configured 5000 becomes 120000.
            if (uploadSpan < 10000) {
                uploadSpan = 2 * 60 * 1000;
            }
            // Cancelling the old task keeps a single periodic upload alive after repeated config
            // updates.
            if (timerTask != null) {
                timerTask.cancel();
            }

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    AppLogger.info(TAG, "onCopChanged:run:onTimerLoop");
                    onTimerLoop();
                }
            };
            // The first run is due now and later runs follow every uploadSpan milliseconds on the
            // timer's own background thread, not the UI thread.
            Date date = new Date(System.currentTimeMillis());
            timer.schedule(timerTask, date, uploadSpan);
        }

    }

    /**
     * 事件监听
     */
    private void registerEventListeners() {
        ULEventDispatcher.getInstance().addListener("eventOnCopUpdate", -1, new ULEvent.Listener() {
            @Override
            public void onEvent(ULEvent event) {
                onCopChanged();
            }
        });
        // This handler is where a sync started by syncServiceUserCloudStorage continues once the
        // login module reports back.
        ULEventDispatcher.getInstance().addListener("eventOnUserLoginCallback", -1, new ULEvent.Listener() {
            @Override
            public void onEvent(ULEvent event) {
                final JsonObject loginResult = (JsonObject) event.data;
                AppLogger.info(TAG, "userLoginCallback:" + loginResult);
                // Only code 1 with a non-empty openId, other than the literal text "null", counts
                // as a successful login; every other case falls through to the error path.
                int loginCode = ULTool.getInt(loginResult, "code", 0);
                //登录成功
                if (loginCode == 1) {
                    JsonObject loginData = ULTool.getJsonObject(loginResult, "loginData", null);
                    AppLogger.info(TAG, "loginData:" + loginData);
                    if (null != loginData) {
                        final String newUserId = ULTool.getString(loginData, "openId", "");
                        if (!TextUtils.isEmpty(newUserId) && !"null".equals(newUserId)) {
                            //判断newUserId是否和localUserData.openId相等，不相等提示覆盖本地存档
                            if (!TextUtils.isEmpty(localUserData.openId)) {
                                if (!newUserId.equals(localUserData.openId)) {//用户id不等于原来的
                                    String msg = ResUtils.getString(activity, "ul_cloud_storage_new_account_message", "检测到您登录了新的账号，将会覆盖本地存档(可能导致未及时上传存档丢失)，是否继续？");
                                    String onSubmit = ResUtils.getString(activity, "ul_cloud_storage_continue", "继续");
                                    String onCancel = ResUtils.getString(activity, "ul_cloud_storage_exit", "退出");
                                    ULDialog.getInstance().showConfirmDialog(activity, msg, onSubmit, onCancel,
                                            new ULDialog.ClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Continuing wipes the stored save and the cached
                                                    // server copy, binds a blank save to the new account
                                                    // and persists it, so the server copy for the new
                                                    // account will be taken.
                                                    ULStorage.write(activity, getDefaultStorageKey(), null);
                                                    localUserData = CloudStorageParser.parse("{}");
                                                    localUserData.openId = newUserId;
                                                    serviceUserData = null;
                                                    saveLocalStorage();
                                                    // autoLogin is true when the login was started by
                                                    // syncServiceUserCloudStorage, so cover is false for
                                                    // SDK-started syncs and true otherwise.
                                                    syncServiceUserCloudStorageAction(!autoLogin);
                                                }
                                            },
                                            //选择退出
                                            new ULDialog.ClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Exiting drops the cached login of the account the
                                                    // local save belongs to before the game quits.
                                                    NorroViaManager.removeUserCache(localUserData.openId);
                                                    NorroViaManager.exitGame();
                                                }
                                            }
                                    );
                                    // Returning here leaves the sync pending until the player
                                    // picks one of the two buttons.
                                    return;
                                }
                            }

                            localUserData.openId = newUserId;
                            syncServiceUserCloudStorageAction(!autoLogin);
                            return;
                        }
                    }
                }
                // Reached for any failed login; errorCallback then clears isSyncing, counts a
                // failure and answers every queued requester.
                errorCallback.invoke("登录失败");

            }
        });
        // Running once now applies the current config and starts the upload timer without waiting
        // for the first update event.
        onCopChanged();
    }

    /**
     * 获取存档的key
     */
    public final String buildStorageKey() {
        // A local variable hides the static gameId here; for id "12" and channel "3" the key is
        // "CloudStorage_Key_12_3".
        String gameId = ULTool.getCopString("s_sdk_cloud_storage_id", "0");
        return "CloudStorage_Key_" + gameId + "_" + ULCloudStorage.channelId;
    }
    /**
     * Fixed key for the current storage layout, shared by loading, saving, migration and the
     * new-account wipe.
     */
    public final String getDefaultStorageKey() {
        return "NORROVIA_CloudStorage";
    }

    /**
     * 从本地获取存档
     */
    public final void loadLocalStorage() {
        AppLogger.info(TAG, "loadLocalStorage");
        final String storageKey = getDefaultStorageKey();
        ULStorage.read(NorroViaManager.getActivity(), storageKey, new ULStorage.ReadCallback() {
            @Override
            public void onResult(String data) {
                // A missing save is parsed as an empty JSON object, so localUserData is never left
                // null after loading.
                if (TextUtils.isEmpty(data)) {
                    data = "{}";
                }
                localUserData = CloudStorageParser.parse(data);
                // The bound account always comes from the manager's current openId, not from
                // whatever id the stored save carried.
                localUserData.openId = NorroViaManager.getOpenId();
                AppLogger.info(TAG, "loadLocalStorage:localUserData:" + localUserData.content);
            }
        });
    }

    public final void loadLocalStorageCompat() {
        // The old key depends on config values, so it can only be found if those values match the
        // ones used when it was written.
        final String storageKeyV7 = buildStorageKey();
        String storageKey = getDefaultStorageKey();
        AppLogger.info(TAG, "loadLocalStorageCompat:storageKeyV7:" + storageKeyV7);
        AppLogger.info(TAG, "loadLocalStorageCompat:storageKey:" + storageKey);
        AppLogger.info(TAG, "从v7存档迁移");
        ULStorage.read(NorroViaManager.getActivity(), storageKeyV7, new ULStorage.ReadCallback() {
            @Override
            public void onResult(String data) {
                AppLogger.info(TAG, "loadLocalStorageCompat:onResult:" + data);

                // When old data exists it is parsed, the old key is blanked and the data is copied
                // to the default key.
                if (!TextUtils.isEmpty(data)) {
                    //v7存档不为空时迁移
                    localUserData = CloudStorageParser.parse(data);
                    localUserData.openId = NorroViaManager.getOpenId();
                    AppLogger.info(TAG, "loadLocalStorageCompat:localUserData:" + localUserData.content);

                    //清掉v7的数据
                    ULStorage.write(NorroViaManager.getActivity(), buildStorageKey(), "");
                    //同时走v8的存档流程
                    ULStorage.write(NorroViaManager.getActivity(), getDefaultStorageKey(), data);
                } else {
                    AppLogger.info(TAG, "loadLocalStorageCompat:v7存档为空无需迁移");
                }

                // Called on both branches and after the migration writes, so the default key is
                // read last and its result replaces the parsed old-layout data.
                loadLocalStorage();
            }
        });
    }

    /**
     * 存储本地存档
     */
    public final void saveLocalStorage() {
        AppLogger.info(TAG, "saveLocalStorage");
        // Writes "{}" when no save has been loaded yet instead of skipping the write.
        String content = "{}";
        if (localUserData != null) {
            content = localUserData.toJsonString();
        }
        ULStorage.write(NorroViaManager.getActivity(), getDefaultStorageKey(), content);
    }

    /**
     * 判断用户存档数据
     *
     * @param callback 返回的用户存档
     */
    public final void judgeUserData(final Callback<CloudStorageData> callback) {
        AppLogger.info(TAG, "judgeUserData");

        // With no server copy at all, the local copy wins without any version check.
        if (serviceUserData == null) {
            AppLogger.warn(TAG, "judgeUserData:同步服务器存档失败, 请联系管理员!");
            //如果获取不到游戏服务器存档数据，便使用本地存档数据
            callback.invoke(localUserData);
            return;
        }


        AppLogger.info(TAG, "judgeUserData:localUserData.version:" + localUserData.version);
        AppLogger.info(TAG, "judgeUserData:serviceUserData.version:" + serviceUserData.version);
        AppLogger.info(TAG, "judgeUserData:localUserData.userId:" + localUserData.userId);
        AppLogger.info(TAG, "judgeUserData:serviceUserData.userId:" + serviceUserData.userId);

        // A conflict needs a local save with progress, version above 0, that belongs to a
        // different user id than the server copy; for example local version 4 from user A against
        // server user B.
        if ((this.localUserData.version > 0) && (!this.serviceUserData.userId.equals(this.localUserData.userId))) {
            //判断开关是否存在,如果为1为显示弹窗 0为不显示弹窗,默认不显示弹框
            int dialogSwitch = ULTool.getCopInt("n_sdk_cloudStorage_choice_dialog_switch",0);

            // Config value 1 asks the player; any other value, including the default 0, silently
            // takes the server copy.
            if (dialogSwitch == 1){
                Activity act = NorroViaManager.getActivity();

                String unknown = ResUtils.getString(activity, "ul_cloud_storage_unknown", "未知");

                String uploadTimeStr = unknown;
                long uploadTime = serviceUserData.uploadTime;
                // A zero or negative upload time is shown as "unknown" in the dialog text.
                if (uploadTime > 0) {
                    uploadTimeStr = ULTool.formatTime(uploadTime, "yyyy-MM-dd HH:mm:ss:SSS");
                }

                String msg = String.format(ResUtils.getString(activity, "ul_cloud_storage_conflict_message",
                        "检测到您的账号之前已有存档进度，存档时间为：(%s)；使用该进度将会覆盖您的当前进度，是否使用该存档进度？"), uploadTimeStr);
                String onCancel = ResUtils.getString(activity, "ul_cloud_storage_yes", "是");
                String onSubmit = ResUtils.getString(activity, "ul_cloud_storage_no", "否");

                ULDialog.getInstance().showConfirmDialog(act, msg, onSubmit, onCancel
                        , new ULDialog.ClickListener() {
                            @Override
                            public void onClick(View view) {//选择否 使用本地存档
                                // 如果用户选择本地存档 应该覆盖serviceUserData
                                AppLogger.info(TAG,"JudgeUserData:onAction:使用本地存档");
                                // Keeping the local copy lifts its version above both, so local 2
                                // against server 5 becomes 6, and the upload then pushes it to the
                                // server.
                                localUserData.version = Math.max(serviceUserData.version, localUserData.version) + 1;
                                callback.invoke(localUserData);
                                uploadUserCloudStorage(null);
                            }
                        }
                        , new ULDialog.ClickListener() {
                            @Override
                            public void onClick(View view) {//选择是 使用服务器存档
                                AppLogger.info(TAG,"JudgeUserData:onAction:使用服务器存档");
                                callback.invoke(serviceUserData);
                            }
                        });
            }else{
                //禁用弹窗则自动选择为 服务器存档
                AppLogger.info(TAG,"JudgeUserData：禁用弹窗自动选择服务器存档");
                callback.invoke(serviceUserData);
            }
            return;
        }


        // Only a strictly higher server version wins; equal versions, such as 3 and 3, keep the
        // local copy.
        if (serviceUserData.version > localUserData.version) {
            AppLogger.info(TAG,"judgeUserData：版本对比，自动选择服务器存档");
            callback.invoke(serviceUserData);
        } else {
            AppLogger.info(TAG,"judgeUserData：版本对比，自动选择本地存档");
            callback.invoke(localUserData);
        }
    }

    /**
     * 是否阻止上传request-flag
     */
    public boolean blockUpload = false;

    /**
     * Shared failure path for login, fetch and missing login support; it ends the running sync and
     * answers all waiting requesters with success false.
     */
    public Callback<String> errorCallback = new Callback<String>() {
        @Override
        public void invoke(String msg) {
            Callback<Void> callback = new Callback<Void>() {
                @Override
                public void invoke(Void tag) {
                    isSyncing = false;
                    // Each failure counts toward maxFailCount; once reached,
                    // syncServiceUserCloudStorage stops trying until a logout resets the counter.
                    getUserCloudStorageFailCount++;
                    while (syncCallbacks.size() > 0) {
                        ResultCallback<CloudStorageData, Boolean> cb = syncCallbacks.get(0);
                        syncCallbacks.remove(0);
                        // With force sync on, requesters get null so the game cannot go on with an
                        // unsynced local save.
                        if (forceSync) {
                            cb.invoke(null, false);
                        } else {
                            cb.invoke(localUserData, false);
                        }
                    }
                }
            };
            AppLogger.warn(TAG, "温馨提示:同步服务器存档失败：" + msg);
            callback.invoke(null);
        }
    };

    public Callback<Boolean> successCallback = new Callback<Boolean>() {
        @Override
        public void invoke(Boolean cover) {
            judgeUserData(new Callback<CloudStorageData>() {
                @Override
                public void invoke(CloudStorageData cloudStorage) {
                    isSyncing = false;
                    isSyncCloudStorage = true;
                    // The chosen data is copied into a fresh object, so localUserData never shares
                    // an instance with serviceUserData and later edits stay detectable by the
                    // change checks.
                    localUserData = new CloudStorageData();
                    localUserData.openId = cloudStorage.openId;
                    localUserData.version = cloudStorage.version;
                    localUserData.content = cloudStorage.content;
                    localUserData.userId = cloudStorage.userId;
                    localUserData.uploadTime = cloudStorage.uploadTime;
                    // The chosen copy is saved to local storage before any requester is answered.
                    saveLocalStorage();
                    AppLogger.info(TAG, "syncCallbackList:size:" + syncCallbacks.size());
                    while (syncCallbacks.size() > 0) {
                        ResultCallback<CloudStorageData, Boolean> cb = syncCallbacks.get(0);
                        syncCallbacks.remove(0);
                        cb.invoke(localUserData, true);
                    }
                }
            });
        }
    };


    @Override
    public void onDisposeModule() {
        AppLogger.info(TAG, "onDisposeModule");
        // Flushes pending changes to the server when the module is disposed, under the same rules
        // as a timer run.
        onTimerLoop();
    }

    @Override
    public String onJsonAPI(String msg) {
        JsonObject jsonObject;
        try {
            // Input that is not a JSON object is logged and ignored.
            jsonObject = JsonObject.readFrom(msg);
        } catch (Exception e) {
            AppLogger.warn(TAG, "onJsonAPI:json错误:" + msg);
            return null;
        }
        String cmd = ULTool.getString(jsonObject, "cmd", "");
        JsonObject params = ULTool.getJsonObject(jsonObject, "data", null);
        // The caller's userData value is echoed unchanged in every reply so the game can match
        // replies to requests.
        final String userData = ULTool.getString(params, "userData", "");
        switch (cmd) {
            case "/c/userLogin":
                AppLogger.info(TAG, "拦截设置云存档请求");
                // From here on, save writes from the game are ignored until
                // syncServiceUserCloudStorageAction gets a successful fetch.
                blockUpload = true;
                break;
            case "/c/setUserCloudStorage": //存储云存档数据调用这里完成

                AppLogger.warn(TAG, "isBlockSetRequest:" + blockUpload);
                // A blocked write gets no reply at all, neither success nor failure.
                if (blockUpload) {
                    //如果拦截本次请求
                    return null;
                }
                String data = ULTool.getString(params, "data", "");
                if (localUserData != null) {
                    localUserData.content = data;
                    // A first write lifts version 0 to 1, so judgeUserData treats the save as real
                    // progress; higher versions are left alone.
                    localUserData.version = Math.max(localUserData.version, 1);
                }
                saveLocalStorage();
                String immediately = ULTool.getString(params, "immediately", "0");
                //是否立即存档
                if ("1"
                        .equals(immediately)) {
                    AppLogger.info(TAG, "立即上传存档");
                    //立即存档，上传数据
                    syncUploadLocalCloudStorage(new Callback<Boolean>() {
                        @Override
                        public void invoke(Boolean success) {
                            AppLogger.info(TAG, "立即上传存档:" + success);
                            JsonObject result = new JsonObject();
                            result.set("userData", userData);
                            if (success) {
                                result.set("code", 1);
                                result.set("msg", "立即上传，设置成功");
                            } else {
                                result.set("code", 0);
                                result.set("msg", "立即上传，设置失败");
                            }
                            NorroViaManager.sendJsonRpc("/c/setUserCloudStorageResult", result, true);
                        }
                    });
                } else {
                    JsonObject result = JsonHelper.create("code", 1, "userData", userData);
                    result.set("msg", "设置成功");
                    NorroViaManager.sendJsonRpc("/c/setUserCloudStorageResult", result, true);
                }


                break;
            case "/c/getUserCloudStorage": {//获取云存档数据
                ULAccountTask.reportAccountStep("S_532", "", "");
                String channelUid = ULTool.getString(params, "channelUid", "");
                // With a channel uid the request reads that user's save directly and skips the
                // login and sync flow, and the reply is sent through JsonRpcCall.
                if (!TextUtils.isEmpty(channelUid)) {
                    fetchUserCloudStorageByChannelUid(channelUid, new ResultCallback<String, String>() {
                        @Override
                        public void invoke(String saveJson, String err) {
                            AppLogger.info(TAG, "getUserCloudStorageByChannelUid:data:" + saveJson);
                            JsonObject result = new JsonObject();
                            result.set("userData", userData);
                            result.set("channelUid", channelUid);
                            if (!TextUtils.isEmpty(err)) {
                                result.set("code", 0);
                                result.set("msg", "获取失败:" + err);
                            } else {
                                //从服务器拿到的云存档数据
                                CloudStorageData cloudStorage = CloudStorageParser.parse(saveJson);
                                result.set("code", 1);
                                result.set("msg", "获取成功");
                                result.set("data", cloudStorage.content);
                            }
                            NorroViaManager.JsonRpcCall("/c/getUserCloudStorageResult", result);
                        }
                    });
                    return null;
                }

                // Without a channel uid the normal sync runs, and the reply is deferred until that
                // sync answers.
                syncServiceUserCloudStorage(new ResultCallback<CloudStorageData, Boolean>() {
                    @Override
                    public void invoke(CloudStorageData cloudStorage, Boolean isService) {
                        JsonObject result = new JsonObject();
                        result.set("userData", userData);
                        // bService is true only when the data comes from a finished sync, false
                        // when the local copy was returned because sync was off, blocked by
                        // failures or failed.
                        result.set("bService", isService.booleanValue());
                        if (cloudStorage != null) {
                            result.set("code", 1);
                            result.set("msg", "获取成功");
                            result.set("data", cloudStorage.content);
                        } else {
                            result.set("code", 0);
                            result.set("msg", "获取失败");
                        }
                        NorroViaManager.sendJsonRpc("/c/getUserCloudStorageResult", result, true);
                    }
                });
                break;
            }
            case "/c/getUserCloudStorageByChannelUid": {
                ULAccountTask.reportAccountStep("S_532", "", "");
                String channelUid = ULTool.getString(params, "channelUid", "");
                // An empty channel uid is rejected at once with code 0 and no network request.
                if (TextUtils.isEmpty(channelUid)) {
                    JsonObject errJson = JsonHelper.create("code", 0, "msg", "channelUid不能为空");
                    errJson.set("userData", userData);
                    NorroViaManager.JsonRpcCall("/c/getUserCloudStorageByChannelUidResult", errJson);
                    return null;
                }

                fetchUserCloudStorageByChannelUid(channelUid, new ResultCallback<String, String>() {
                    @Override
                    public void invoke(String saveJson, String err) {
                        AppLogger.info(TAG, "getUserCloudStorageByChannelUid:data:" + saveJson);
                        JsonObject result = new JsonObject();
                        result.set("userData", userData);
                        if (!TextUtils.isEmpty(err)) {
                            result.set("code", 0);
                            result.set("msg", "获取失败:" + err);
                        } else {
                            //从服务器拿到的云存档数据
                            CloudStorageData cloudStorage = CloudStorageParser.parse(saveJson);
                            result.set("code", 1);
                            result.set("msg", "获取成功");
                            result.set("data", cloudStorage.content);
                        }
                        NorroViaManager.JsonRpcCall("/c/getUserCloudStorageByChannelUidResult", result);
                    }
                });
                break;
            }
            default:
                break;
        }
        return null;
    }

    @Override
    public JsonObject onCollectOptions(JsonObject options) {
        // Marks the given options object as supporting cloud saves; the method returns null, not
        // the object.
        options.set("isSupportUserCloudStorage", true);
        return null;
    }

    //云存档token,上传存档时使用
    public static String token = "";

    /**
     * Requests the bound account's server save and passes the callback either the save JSON or an
     * error text; "" means the server has no save, and the token from the reply is kept for later
     * uploads.
     */
    public final void fetchUserCloudStorage(final ResultCallback<String, String> finishCallback) {
        AppLogger.info(TAG, "getUserCloudStorage");
        String userId = localUserData.openId;

        AppLogger.info(TAG, "getUserCloudStorage:baseUrl:" + baseUrl);
        AppLogger.info(TAG, "getUserCloudStorage:gameId:" + gameId);
        AppLogger.info(TAG, "getUserCloudStorage:channelId:" + channelId);
        AppLogger.info(TAG, "getUserCloudStorage:secret:" + (TextUtils.isEmpty(secret) ? "empty" : "***"));
        AppLogger.info(TAG, "getUserCloudStorage:userId:" + userId);

        if (TextUtils.isEmpty(baseUrl) ||
                TextUtils.isEmpty(gameId) ||
                TextUtils.isEmpty(channelId) ||
                TextUtils.isEmpty(secret) ||
                TextUtils.isEmpty(userId)) {
            AppLogger.info(TAG, "getUserCloudStorage:重要参数缺失");
            ULAccountTask.reportAccountStep("S_533", "0", "重要参数缺失");
            finishCallback.invoke(null, "重要参数缺失");
            return;
        }
        // Negative local versions are sent as 0.
        Integer version = Math.max(0, localUserData.version);
        String url = String.format("%s/getuserdatav8?gameId=%s&channelId=%s&secret=%s&version=%s&userId=%s&platform=2", baseUrl, gameId, channelId, secret, version, userId);
        AppLogger.info(TAG, "getUserCloudStorage:url:" + url.replace(secret, "***"));
        HashMap<String, String> headers = new HashMap<>();
        // All three requests send this same header.
        headers.put("bCheck", "1");
        ULHttpUtil.executeRequest(new ULHttpUtil.HttpRequest(url, headers, new HashMap<String, String>(), ULHttpUtil.ULHttpMethod.GET),
                new ULHttpUtil.ResponseCallback.BytesResponseCallback() {
                    @Override
                    public void onBytesSuccess(byte[] response) {
                        AppLogger.info(TAG, "onResponse: length:" + response.length);
                        String data = "";
                        String err = null;
                        DataInputStream dis = null;
                        ByteArrayInputStream byteIn = null;
                        try {
                            byteIn = new ByteArrayInputStream(response);
                            dis = new DataInputStream(byteIn);
                            // The reply starts with a one-byte status, then for status 1 or 2 two
                            // little-endian ints, version and token, then for status 1 only the
                            // compressed save.
                            final byte code = dis.readByte();
                            AppLogger.info(TAG, "getUserCloudStorage:code=" + code);
                            String codeErr = String.format("code==%s", code);

                            if (code == 1 || code == 2) {
                                // DataInputStream reads big-endian, so the bytes are reversed;
                                // bytes 01 00 00 00 read as 16777216 and become 1.
                                final int serverVersion = Integer.reverseBytes(dis.readInt());
                                AppLogger.info(TAG, "getUserCloudStorage:version=" + serverVersion);
                                final int serverToken = Integer.reverseBytes(dis.readInt());
                                token = String.valueOf(serverToken);
                                AppLogger.info(TAG, "getUserCloudStorage:token=" + token);
                                if (code == 1) {
                                    // Nine header bytes precede the payload, one status byte plus
                                    // two four-byte ints, so a 109-byte reply carries 100 bytes of
                                    // compressed save.
                                    byte[] realData = new byte[response.length - 9];
                                    dis.read(realData, 0, realData.length);
                                    byte[] decompressed = ULZipUtil.decompress(realData);
                                    data = new String(decompressed);
                                } else {
                                    // Status 2 means the request worked but no save is stored,
                                    // reported as an empty string with no error.
                                    data = "";
                                }
                                codeErr = null;
                            } else {
                                // Any other status gives null data and an error text such as
                                // "code==3".
                                data = null;
                            }
                            ULAccountTask.reportAccountStep("S_533", String.valueOf(code), "");
                            err = codeErr;
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.warn(TAG, "GetUserCloudStorage:解析服务器数据异常");
                            AppLogger.warn(TAG, "GetUserCloudStorage:try catch:" + e.getMessage());
                            ULAccountTask.reportAccountStep("S_533", "0", "服务器数据解析异常");
                            err = "服务器数据解析异常";
                        } finally {
                            try {
                                if (dis != null) {
                                    dis.close();
                                }
                                if (byteIn != null) {
                                    byteIn.close();
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        // The callback runs once per reply, after the streams are closed, on
                        // whatever thread ULHttpUtil delivers responses on.
                        finishCallback.invoke(data, err);
                    }

                    @Override
                    public void onError(String err) {
                        AppLogger.warn(TAG, "onError:" + err);
                        ULAccountTask.reportAccountStep("S_533", "0", err);
                        // Transport errors pass null data, which the sync treats as a failed
                        // fetch.
                        finishCallback.invoke(null, err);
                    }
                });
    }

    /**
     * Same request and reply parsing as fetchUserCloudStorage, but for the given channel uid and
     * always from version 0; the token is logged, not stored, so uploads keep using the bound
     * account's token.
     */
    public final void fetchUserCloudStorageByChannelUid(String channelUid, final ResultCallback<String, String> finishCallback) {
        AppLogger.info(TAG, "getUserCloudStorageByChannelUid");
        String userId = channelUid;

        AppLogger.info(TAG, "getUserCloudStorageByChannelUid:baseUrl:" + baseUrl);
        AppLogger.info(TAG, "getUserCloudStorageByChannelUid:gameId:" + gameId);
        AppLogger.info(TAG, "getUserCloudStorageByChannelUid:channelId:" + channelId);
        AppLogger.info(TAG, "getUserCloudStorageByChannelUid:secret:" + (TextUtils.isEmpty(secret) ? "empty" : "***"));
        AppLogger.info(TAG, "getUserCloudStorageByChannelUid:userId:" + userId);

        if (TextUtils.isEmpty(baseUrl) ||
                TextUtils.isEmpty(gameId) ||
                TextUtils.isEmpty(channelId) ||
                TextUtils.isEmpty(secret) ||
                TextUtils.isEmpty(userId)) {
            AppLogger.info(TAG, "getUserCloudStorageByChannelUid:重要参数缺失");
            ULAccountTask.reportAccountStep("S_533", "0", "重要参数缺失");
            finishCallback.invoke(null, "重要参数缺失");
            return;
        }
        Integer version = 0;
        String url = String.format("%s/getuserdatav8?gameId=%s&channelId=%s&secret=%s&version=%s&userId=%s&platform=2", baseUrl, gameId, channelId, secret, version, userId);
        AppLogger.info(TAG, "getUserCloudStorageByChannelUid:url:" + url.replace(secret, "***"));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("bCheck", "1");
        ULHttpUtil.executeRequest(new ULHttpUtil.HttpRequest(url, headers, new HashMap<String, String>(), ULHttpUtil.ULHttpMethod.GET),
                new ULHttpUtil.ResponseCallback.BytesResponseCallback() {
                    @Override
                    public void onBytesSuccess(byte[] response) {
                        AppLogger.info(TAG, "getUserCloudStorageByChannelUid:onResponse: length:" + response.length);
                        String data = "";
                        String err = null;
                        DataInputStream dis = null;
                        ByteArrayInputStream byteIn = null;
                        try {
                            byteIn = new ByteArrayInputStream(response);
                            dis = new DataInputStream(byteIn);
                            final byte code = dis.readByte();
                            AppLogger.info(TAG, "getUserCloudStorageByChannelUid:code=" + code);
                            String codeErr = String.format("code==%s", code);

                            if (code == 1 || code == 2) {
                                final int serverVersion = Integer.reverseBytes(dis.readInt());
                                AppLogger.info(TAG, "getUserCloudStorageByChannelUid:version=" + serverVersion);
                                final int serverToken = Integer.reverseBytes(dis.readInt());
                                AppLogger.info(TAG, "getUserCloudStorageByChannelUid:token=" + serverToken);
                                if (code == 1) {
                                    byte[] realData = new byte[response.length - 9];
                                    dis.read(realData, 0, realData.length);
                                    byte[] decompressed = ULZipUtil.decompress(realData);
                                    data = new String(decompressed);
                                } else {
                                    data = "";
                                }
                                codeErr = null;
                            } else {
                                data = null;
                            }
                            ULAccountTask.reportAccountStep("S_533", String.valueOf(code), "");
                            err = codeErr;
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.warn(TAG, "getUserCloudStorageByChannelUid:解析服务器数据异常");
                            AppLogger.warn(TAG, "getUserCloudStorageByChannelUid:try catch:" + e.getMessage());
                            ULAccountTask.reportAccountStep("S_533", "0", "服务器数据解析异常");
                            err = "服务器数据解析异常";
                        } finally {
                            try {
                                if (dis != null) {
                                    dis.close();
                                }
                                if (byteIn != null) {
                                    byteIn.close();
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        finishCallback.invoke(data, err);
                    }

                    @Override
                    public void onError(String err) {
                        AppLogger.warn(TAG, "getUserCloudStorageByChannelUid:onError:" + err);
                        ULAccountTask.reportAccountStep("S_533", "0", err);
                        finishCallback.invoke(null, err);
                    }
                });
    }


    /**
     * Sends the whole local save, compressed, to the server with the current version and token; on
     * code 1 the server copy is updated to match, so the next change check finds no difference.
     */
    public final void uploadUserCloudStorage(final Callback<Boolean> finishCallback) {
        AppLogger.info(TAG, "setUserCloudStorage");
        String userId = localUserData.openId;

        AppLogger.info(TAG, "setUserCloudStorage:openId:" + localUserData.openId);
        AppLogger.info(TAG, "setUserCloudStorage:version:" + localUserData.version);
        AppLogger.info(TAG, "setUserCloudStorage:baseUrl:" + baseUrl);
        AppLogger.info(TAG, "setUserCloudStorage:gameId:" + gameId);
        AppLogger.info(TAG, "setUserCloudStorage:channelId:" + channelId);
        AppLogger.info(TAG, "setUserCloudStorage:secret:" + (TextUtils.isEmpty(secret) ? "empty" : "***"));
        AppLogger.info(TAG, "setUserCloudStorage:userId:" + userId);
        AppLogger.info(TAG, "setUserCloudStorage:token:" + token);

        if (TextUtils.isEmpty(baseUrl) ||
                TextUtils.isEmpty(gameId) ||
                TextUtils.isEmpty(channelId) ||
                TextUtils.isEmpty(secret) ||
                TextUtils.isEmpty(userId)) {
            AppLogger.info(TAG, "setUserCloudStorage:重要参数缺失");
            finishCallback.invoke(false);
            return;
        }

        // The version sent is the local one floored at 0; callers raise it before calling.
        Integer version = Math.max(0, localUserData.version);
        String url = String.format("%s/saveuserdatav8?gameId=%s&channelId=%s&secret=%s&version=%s&userId=%s&token=%s&platform=2", baseUrl, gameId, channelId, secret, version, userId, token);
        AppLogger.info(TAG, "setUserCloudStorage:url:" + url.replace(secret, "***"));

        // The upload time is stamped before serializing so that it travels inside the payload and
        // is copied into serviceUserData on success.
        localUserData.uploadTime = System.currentTimeMillis();
        byte[] toPostData = localUserData.toJsonString().getBytes(Charset.forName("utf-8"));
        //压缩
        byte[] compressed = ULZipUtil.compress(toPostData);
        AppLogger.info(TAG, "origin data length:" + toPostData.length);
        AppLogger.info(TAG, "post data length:" + compressed.length);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("bCheck", "1");
        ULHttpUtil.executeRequest(new ULHttpUtil.HttpRequest(url, headers, compressed, ULHttpUtil.ULHttpMethod.POST)
                , new ULHttpUtil.ResponseCallback.JsonResponseCallback() {
            @Override
            public void onJsonSuccess(JsonValue result) {
                JsonObject json = ULTool.toJsonObject(result, null);
                int code = ULTool.getInt(json, "code", 0);
                String msg = ULTool.getString(json, "msg", "");

                AppLogger.info(TAG, "code=" + code);
                AppLogger.info(TAG, "msg=" + msg);
                // Only code 1 counts as stored; any other code, or a body that yields no code,
                // reports false and leaves serviceUserData as it was.
                if (code == 1) {
                    if (serviceUserData == null) {
                        serviceUserData = new CloudStorageData();
                    }
                    // Fields are copied rather than the object shared, for the same reason as in
                    // successCallback.
                    serviceUserData.openId = localUserData.openId;
                    serviceUserData.version = localUserData.version;
                    serviceUserData.content = localUserData.content;
                    serviceUserData.userId = localUserData.userId;
                    serviceUserData.uploadTime = localUserData.uploadTime;
                    // The response handlers accept a null callback, which is how the timer and the
                    // local-choice dialog call this method.
                    if (finishCallback != null) {
                        finishCallback.invoke(true);
                    }
                } else if (finishCallback != null) {
                    finishCallback.invoke(false);
                }
            }

            @Override
            public void onError(String err) {
                AppLogger.warn(TAG, "setUserCloudStorage:onError:" + err);
                if (finishCallback != null) {
                    finishCallback.invoke(false);
                }
            }
        });
    }

    @Override
    public String onJsonRpcResult(String msg) {
        try {
            JsonObject jsonObject = JsonObject.readFrom(msg);
            String cmd = ULTool.getString(jsonObject, "cmd", "");

            switch (cmd) {
                case "/c/loginOutResult":
                    AppLogger.info(TAG, cmd);
                    // Logout forgets the sync state, the fail count and the token, and replaces
                    // the stored save with an empty one, so the next login starts a new sync.
                    isSyncCloudStorage = false;
                    serviceUserData = null;
                    getUserCloudStorageFailCount = 0;
                    token = "";
                    localUserData = CloudStorageParser.parse("{}");
                    saveLocalStorage();
                    break;
            }
        } catch (Exception e) {
            //忽略无法解析或处理失败的消息
        }
        return null;
    }


    @Override
    public void onPause() {
        // Pausing and resuming both flush pending changes through the timer routine.
        onTimerLoop();
    }

    @Override
    public void onResume() {
        onTimerLoop();
    }


    /**
     * Both are replaced by onCopChanged; the timer itself is created once per init.
     */
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Key checked and cancelled in TimeoutManager on each config change.
     */
    private final String TimerTaskId = "loop-time-task";


    /**
     * 用户数据表
     */
    public CloudStorageData localUserData = null;
    /**
     * Last known server copy; null until a sync or upload fills it, and reset by logout and by the
     * new-account wipe.
     */
    public CloudStorageData serviceUserData = null;

    /**
     * True from the first request of a sync until successCallback or errorCallback runs; requests
     * made in between only join the queue.
     */
    public boolean isSyncing = false;
    /**
     * Requesters waiting for the running sync; each is removed and called exactly once when the
     * sync ends.
     */
    public List<ResultCallback<CloudStorageData, Boolean>> syncCallbacks = new ArrayList<>();

    /**
     * Entry point for reads; it returns early while sync is off, already done or blocked by
     * failures, otherwise it queues the callback and, for the first caller, fires the login event
     * that drives the rest.
     */
    public final void syncServiceUserCloudStorage(final ResultCallback<CloudStorageData, Boolean> finishCallback) {
        AppLogger.info(TAG, "syncServiceUserCloudStorage");
        if (!isStart) {
            AppLogger.info(TAG, "syncServiceUserCloudStorage:isStart:false");
            finishCallback.invoke(localUserData, false);
            return;
        }

        // After a finished sync, the current local copy is returned as server-synced without a new
        // request.
        if (isSyncCloudStorage) {
            AppLogger.info(TAG, "syncServiceUserCloudStorage:isSyncCloudStorage:true");
            finishCallback.invoke(localUserData, true);
            return;
        }
        // With the default limit of 5, the fifth recorded failure makes every later request return
        // the local copy flagged false.
        if (getUserCloudStorageFailCount >= maxFailCount) {
            AppLogger.info(TAG, "syncServiceUserCloudStorage:getUserCloudStorageFailCount >= maxFailCount");
            finishCallback.invoke(localUserData, false);
            return;
        }
        // A sync is already running, so this caller only waits for its result.
        if (isSyncing) {
            AppLogger.info(TAG, "syncServiceUserCloudStorage:isSyncing:true");
            syncCallbacks.add(finishCallback);
            return;
        }
        isSyncing = true;

        // The starting caller is queued too, so the success and error paths answer everyone the
        // same way.
        syncCallbacks.add(finishCallback);

        AppLogger.info(TAG, "获取存档前，自动调起登录");
        // Marks the coming login as SDK-started; the login handler turns this into cover false.
        autoLogin = true;
        JsonObject param = new JsonObject();
        param.set("force", false);
        if (ULEventDispatcher.getInstance().hasListener("eventOnUserLogin")) {
            // The sync goes on only if a login module answers with eventOnUserLogin's callback
            // event; force false is passed in the event data.
            ULEventDispatcher.getInstance().dispatchEvent("eventOnUserLogin", param);
        } else {
            // Without a login listener the sync fails at once through errorCallback, which also
            // counts a failure.
            errorCallback.invoke("无登录功能");
        }

    }

    /**
     * Periodic upload; it does nothing until sync is on, a sync has finished and a server copy
     * exists, and it uploads only when the two copies serialize differently.
     */
    public final void onTimerLoop() {
        AppLogger.info(TAG, "onTimerLoop");
        if (!isStart) {
            AppLogger.info(TAG, "onTimerLoop:isStart:false");
            return;
        }
        if (!isSyncCloudStorage) {
            AppLogger.info(TAG, "onTimerLoop:isSyncCloudStorage:false");
            return;
        }
        if (serviceUserData == null) {
            AppLogger.info(TAG, "onTimerLoop:isStart:serviceUserData:null");
            return;
        }
        if (localUserData != null && serviceUserData != null && localUserData.toJsonString().equals(serviceUserData.toJsonString())) {
            AppLogger.info(TAG, "onTimerLoop:no change");
            return;
        }
        // Each changed upload raises the version by one, so version 7 is saved locally and sent as
        // 8.
        localUserData.version = localUserData.version + 1;
        saveLocalStorage();
        uploadUserCloudStorage(null);
    }

    /**
     * Same checks and upload as onTimerLoop but reports the outcome; every early return, including
     * the no-change case, reports false.
     */
    public final void syncUploadLocalCloudStorage(Callback<Boolean> finishCallback) {
        AppLogger.info(TAG, "syncUploadLocalCloudStorage");
        if (!isStart) {
            AppLogger.info(TAG, "syncUploadLocalCloudStorage:isStart:false");
            finishCallback.invoke(false);
            return;
        }

        if (!isSyncCloudStorage) {
            AppLogger.info(TAG, "syncUploadLocalCloudStorage:isSyncCloudStorage:false");
            finishCallback.invoke(false);
            return;
        }

        if (serviceUserData == null) {
            AppLogger.info(TAG, "syncUploadLocalCloudStorage:isStart:serviceUserData:null");
            finishCallback.invoke(false);
            return;
        }

        if (localUserData != null && localUserData.toJsonString().equals(serviceUserData.toJsonString())) {
            AppLogger.info(TAG, "syncUploadLocalCloudStorage:no change");
            finishCallback.invoke(false);
            return;
        }
        localUserData.version = localUserData.version + 1;
        saveLocalStorage();
        uploadUserCloudStorage(finishCallback);
    }


    /**
     * Set from config on each update; false by default.
     */
    public boolean forceSync = false;
    /**
     * Set true by syncServiceUserCloudStorage and never reset here, so every later login callback
     * also passes cover false.
     */
    public boolean autoLogin = false;

    public final void syncServiceUserCloudStorageAction(final boolean cover) {
        AppLogger.info(TAG, "syncServiceUserCloudStorageAction:cover:" + cover);
        fetchUserCloudStorage(new ResultCallback<String, String>() {
            @Override
            public void invoke(String saveJson, String err) {
                AppLogger.info(TAG, "syncServiceUserCloudStorageAction err:" + err);
                AppLogger.info(TAG, "syncServiceUserCloudStorageAction result:" + saveJson);

                // Any fetch error ends the sync as failed, even when the error arrives together
                // with data.
                if (!TextUtils.isEmpty(err)) {
                    errorCallback.invoke("获取云存档失败:" + err);
                    return;
                }
                // Whichever sync path succeeds, a fetch that got this far ends the block set by
                // the game's login command.
                if (blockUpload) {
                    //客户端请求同步成功，取消拦截
                    AppLogger.info(TAG, "syncServiceUserCloudStorageAction：客户端请求同步成功，取消拦截上传");
                    blockUpload = false;
                } else {
                    AppLogger.info(TAG, "syncServiceUserCloudStorageAction：sdk请求同步成功，不取消拦截上传");
                }


                // A non-empty reply is taken as the server save, and judgeUserData then weighs it
                // against the local copy.
                if (!TextUtils.isEmpty(saveJson)) {//有值情况
                    AppLogger.info(TAG, "syncServiceUserCloudStorageAction：获取云存档成功:" + saveJson);
                    //从服务器拿到的云存档数据
                    serviceUserData = CloudStorageParser.parse(saveJson);

                    AppLogger.info(TAG, "syncServiceUserCloudStorageAction：获取云存档成功:openId:" + serviceUserData.openId);
                    AppLogger.info(TAG, "syncServiceUserCloudStorageAction：获取云存档成功:content:" + serviceUserData.content);
                    AppLogger.info(TAG, "syncServiceUserCloudStorageAction：获取云存档成功:version:" + serviceUserData.version);
                    AppLogger.info(TAG, "syncServiceUserCloudStorageAction：获取云存档成功:userId:" + serviceUserData.userId);

                    String formatTime = ULTool.formatTime(serviceUserData.uploadTime, "yyyy-MM-dd HH:mm:ss:SSS");

                    AppLogger.info(TAG, "syncServiceUserCloudStorageAction：获取云存档成功:uploadTime:" + serviceUserData.uploadTime);
                    AppLogger.info(TAG, "syncServiceUserCloudStorageAction：获取云存档成功:formatTime:" + formatTime);

                    successCallback.invoke(cover);
                    return;
                } else {//没获取到服务器的存档数据
                    // Only empty replies reach here; a null reply with force sync on fails the
                    // sync, while an empty string or null without force sync falls through to use
                    // the local copy.
                    if (!TextUtils.equals(saveJson, "")
                            && (saveJson != null || forceSync)) {//存档失败，走错误流程,同步失败
                        errorCallback.invoke("获取云存档失败，强制要求同步");
                        return;
                    }
                    if (TextUtils.equals(saveJson, "")) {
                        AppLogger.info(TAG, "syncServiceUserCloudStorageAction：成功同步服务器，但无数据,使用本地存档:" + localUserData.toString());
                    } else if (saveJson == null && !forceSync) {
                        AppLogger.info(TAG, "syncServiceUserCloudStorageAction：获取云存档失败,但不强制成功,使用本地存档:" + localUserData.toString());
                    }
                }

                //初始化服务器的存档，比本地存档的版本号小1，这样上传时版本号就一致
                //当服务器空存档 或者 获取存档失败 并且forcesync=false的时候 采用本地存档强制同步到云端
                //version-1模拟云端存档是本地存档的版本号
                serviceUserData = new CloudStorageData();
                serviceUserData.openId = localUserData.openId;
                serviceUserData.version = localUserData.version - 1;
                serviceUserData.content = localUserData.content;
                serviceUserData.userId = localUserData.userId;
                serviceUserData.uploadTime = localUserData.uploadTime;

                // Success is reported even though nothing was read from the server, so the sync
                // counts as done and uploads can start.
                successCallback.invoke(cover);

            }
        });
    }

    /**
     * Counts failed syncs since start or the last logout, and is compared against maxFailCount
     * before each new attempt.
     */
    public int getUserCloudStorageFailCount = 0;
    /**
     * Replaced from config on each update and never below 1.
     */
    public int maxFailCount = 5;

    /**
     * Single-value callback used for upload results and chosen save data.
     */
    public interface Callback<T> {
        void invoke(T value);
    }

    /**
     * Two-value callback; sync requesters get data plus a success flag, fetch callers get data
     * plus an error text.
     */
    public interface ResultCallback<T1, T2> {
        void invoke(T1 first, T2 second);
    }

    /**
     * Callback that carries no value.
     */
    public interface SimpleCallback {
        void invoke();
    }

}
