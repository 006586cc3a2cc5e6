/*
 * Sends two kinds of email command from the host to a remote mail service: mail to a list of
 * users, and a lookup of one user's mail. onInitModule must run first, because it loads the
 * service address and the on/off switch into static fields that both commands read. Each command
 * reads its fields from the command's data object and answers "unsupported" at once when switched
 * off. Otherwise it makes an asynchronous HTTP request and replies from the response callback.
 * Every reply echoes the caller's own fields, userData included, so the caller can match a reply
 * to its request.
 */
package cn.norrovia.module.sdk;

import android.net.Uri;
import android.text.TextUtils;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.AppLogger;
import cn.norrovia.base.ULBaseModule;
import cn.norrovia.base.JsonHelper;
import cn.norrovia.utils.ULHttpUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;

import models.MapBuilder;

/**
 * Relays the two email commands to the mail server and answers each one through
 * NorroViaManager.JsonRpcCall, with code 1 on success and 0 otherwise.
 */
public class ULModuleEmail extends ULBaseModule {

    public static final String TAG = "ULModuleEmail";
    /**
     * Set only in onInitModule, and true only when the config switch reads exactly 1; while false,
     * both commands answer "unsupported" without any request.
     */
    public static boolean enabled;
    /**
     * Base address for both request paths, such as /sendEmailToUser; the configured value replaces
     * this default at init.
     */
    public static String serverUrl = "https://common.gamesdk.example/email2";

    @Override
    public void onInitModule() {
        AppLogger.info(TAG, "onInitModule");
        serverUrl = ULTool.getConfigString("s_sdk_email_server_url", "https://common.gamesdk.example/email2");
        enabled = ULTool.getConfigInt("n_sdk_ul_email_switch", 0) == 1;
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonAPI(String args) {
        try {
            // A malformed args string or any other exception raised here is caught below, so the
            // method returns null and sends no reply.
            JsonObject jo = JsonObject.readFrom(args);
            String cmd = ULTool.getString(jo, "cmd", "");
            JsonObject data = ULTool.getJsonObject(jo, "data", null);
            // A cmd other than these two matches no case and gets no reply.
            switch (cmd) {
                case "/c/sendEmailToUser":
                    sendEmailToUser(data);
                    break;
                case "/c/getUserEmail":
                    getUserEmail(data);
                    break;
            }
        } catch (Exception ignored) {
        }
        // Both commands answer later through JsonRpcCall, so this return value carries nothing.
        return null;
    }

    /**
     * 游戏服务端给玩家发送邮件
     */
    public final void sendEmailToUser(JsonObject data) {
        String userData = ULTool.getString(data, "userData", "");
        String title = ULTool.getString(data, "title", "");
        String content = ULTool.getString(data, "content", "");
        JsonArray attachment = ULTool.getJsonArray(data, "attachment", new JsonArray());
        JsonArray userIds = ULTool.getJsonArray(data, "userIds", new JsonArray());
        // Missing fields fall back to empty values, and expiration falls back to 0, which is
        // passed to the server unchanged.
        int expiration = ULTool.getInt(data, "expiration", 0);
        String gameId = ULTool.getString(data, "gameId", "");

        if (!enabled) {
            sendEmailResult(0, "unsupported", gameId, expiration, title, content, attachment, userIds, userData);
            return;
        }
        // An empty gameId falls back to the configured game id only for the request; every reply
        // below still echoes gameId as it was received, possibly empty.
        String resolvedGameId = gameId;
        if (TextUtils.isEmpty(gameId)) {
            resolvedGameId = ULConfig.getGameId();
        }

        // The server gets gameId as a number, and a value that does not parse, such as one
        // containing letters, leaves it at 0.
        int numericGameId = 0;
        try {
            numericGameId = Integer.parseInt(resolvedGameId);
        } catch (Exception ignored) {
        }

        JsonObject postData = new JsonObject();
        postData.set("gameId", numericGameId);
        postData.set("bAll", 0);
        postData.set("expiration", expiration);
        postData.set("title", title);
        postData.set("content", content);
        postData.set("attachment", attachment);
        postData.set("userIds", userIds);

        AppLogger.info(TAG, "postData:" + postData.toString());
        byte[] binPostData = postData.toString().getBytes();
        String url = String.format("%s/sendEmailToUser", serverUrl);
        HashMap<String, String> headers = MapBuilder.of("Content-Type", "application/json;charset=utf-8");
        ULHttpUtil.HttpRequest request = new ULHttpUtil.HttpRequest(url, headers, binPostData, ULHttpUtil.ULHttpMethod.POST);
        // Each callback path below ends in exactly one sendEmailResult call, so the caller gets
        // one reply per request.
        ULHttpUtil.executeRequest(request, new ULHttpUtil.ResponseCallback.JsonResponseCallback() {
            @Override
            public void onJsonSuccess(JsonValue result) {
                AppLogger.info(TAG, "onResult:" + result);
                JsonObject info = ULTool.toJsonObject(result, null);
                // A server code of 0 means success and becomes reply code 1; a missing code reads
                // as -1 and counts as failure. When msg is absent, the whole response object's
                // text is used as the message.
                int code = ULTool.getInt(info, "code", -1);
                String msg = ULTool.getString(info, "msg", String.valueOf(info));
                if (code == 0) {
                    sendEmailResult(1, "success", gameId, expiration, title, content, attachment, userIds, userData);
                } else {
                    sendEmailResult(0, msg, gameId, expiration, title, content, attachment, userIds, userData);
                }
            }

            @Override
            public void onError(String message) {
                AppLogger.error(TAG, "onError:" + message);
                // Transport errors reply with a fixed message; the error text is only logged.
                sendEmailResult(0, "请求失败", gameId, expiration, title, content, attachment, userIds, userData);
            }
        });
    }

    /**
     * Builds the /c/sendEmailToUserResult payload from the reply code and message plus every field
     * of the original request, so the caller gets its request echoed back with the outcome.
     */
    public final void sendEmailResult(int code, String message, String gameId, int expiration, String title, String content, JsonArray attachment, JsonArray userIds, String userData) {
        JsonObject data = JsonHelper.create("code", code, "msg", message);
        data.set("gameId", gameId);
        data.set("expiration", expiration);
        data.set("title", title);
        data.set("content", content);
        data.set("attachment", attachment);
        data.set("userIds", userIds);
        data.set("userData", userData);
        NorroViaManager.JsonRpcCall("/c/sendEmailToUserResult", data);
    }

    /**
     * 客户端查询邮件
     */
    public final void getUserEmail(JsonObject data) {
        String userId = ULTool.getString(data, "userId", "");
        String gameId = ULTool.getString(data, "gameId", "");
        String userData = ULTool.getString(data, "userData", "");

        if (!enabled) {
            getUserEmailResult(0, "unsupported", gameId, userId, null, userData);
            return;
        }
        // As in sendEmailToUser, only the request URL uses the fallback game id, and replies echo
        // gameId as received.
        String resolvedGameId = gameId;
        if (TextUtils.isEmpty(gameId)) {
            resolvedGameId = ULConfig.getGameId();
        }
        // Both query values are percent-encoded, so an & or a space in userId cannot split the
        // query; with gameId 12 and userId "a b", the path ends in
        // getUserEmail?gameId=12&userId=a%20b.
        String url = String.format("%s/getUserEmail?gameId=%s&userId=%s", serverUrl, Uri.encode(resolvedGameId), Uri.encode(userId));
        ULHttpUtil.HttpRequest request = new ULHttpUtil.HttpRequest(url);
        AppLogger.info(TAG, "url:" + url);
        ULHttpUtil.executeRequest(request, new ULHttpUtil.ResponseCallback.JsonResponseCallback() {
            @Override
            public void onJsonSuccess(JsonValue result) {
                AppLogger.info(TAG, "onResult:" + result);
                JsonObject info = ULTool.toJsonObject(result, null);
                int code = ULTool.getInt(info, "code", -1);
                String msg = ULTool.getString(info, "msg", "");
                // A missing data array defaults to an empty one, so a success reply carries
                // emailData even when the server sent none.
                JsonArray emailData = ULTool.getJsonArray(info, "data", new JsonArray());
                if (code == 0) {
                    getUserEmailResult(1, "success", gameId, userId, emailData, userData);
                } else {
                    // Failure replies pass null, which leaves emailData out of the payload.
                    getUserEmailResult(0, msg, gameId, userId, null, userData);
                }
            }

            @Override
            public void onError(String message) {
                AppLogger.error(TAG, "onError:" + message);
                getUserEmailResult(0, "请求失败", gameId, userId, null, userData);
            }
        });
    }

    /**
     * Builds the /c/getUserEmailResult payload; emailData is added only when non-null, so a
     * failure carries just code, msg, the echoed ids and userData.
     */
    public final void getUserEmailResult(int code, String message, String gameId, String userId, JsonArray emailData, String userData) {
        JsonObject data = JsonHelper.create("code", code, "msg", message);
        data.set("gameId", gameId);
        data.set("userId", userId);
        if (emailData != null) {
            data.set("emailData", emailData);
        }
        data.set("userData", userData);
        NorroViaManager.JsonRpcCall("/c/getUserEmailResult", data);
    }

    public String parseNothing(String content) {
        return null;
    }

    @Override
    public JsonObject onCollectOptions(JsonObject config) {
        // Reports whether email is enabled by writing into the config object the host passes in.
        config.set("isSupportULEmail", enabled);
        return null;
    }


}
