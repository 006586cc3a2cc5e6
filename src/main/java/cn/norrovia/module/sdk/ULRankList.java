/*
 * Bridges a game's ranking-list commands to a rank web service and sends each answer back to the
 * game. onJsonAPI reads a JSON command and dispatches on "cmd" to a query or update method. Each
 * of these maps the game's rank id to a database rank id through mapRankId, builds a request and
 * sends it through one of three HTTP helpers: getRankData and getRankWithParams for reads, and
 * postRankRequest for encrypted writes. Replies go out through NorroViaManager.JsonRpcCall on a
 * matching "...Result" command, with code 1 for success or 0 for failure. They echo userData and,
 * where given, isLast. The class holds no mutable fields; the only state it reads is configuration
 * and RankIdsStore.
 */
package cn.norrovia.module.sdk;

import android.net.Uri;
import android.text.TextUtils;

import cn.norrovia.base.AppLogger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.JsonHelper;
import cn.norrovia.base.ULBaseModule;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULEncipher;
import cn.norrovia.utils.ULHttpUtil;
import cn.norrovia.utils.ULHttpUtil.ResponseCallback.JsonResponseCallback;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import listeners.Callbacks.ActionCallback;
import listeners.Callbacks.ResultCallback;
import models.MapBuilder;
import models.RankIdsStore;

/**
 * Each command handler answers asynchronously through an HTTP callback, so a reply may arrive on
 * whatever thread ULHttpUtil uses for callbacks.
 */
public class ULRankList extends ULBaseModule {
    public static String getLogTag() {
        return TAG;
    }

    public static final String TAG = "ULRankList";

    /**
     * Configuration key that mapRankId reads for games that are not online; its value is a JSON
     * object keyed by the game's rank id, with the database rank id as each value.
     */
    public static final String RANK_IDS_MAP_KEY = "o_sdk_rank_list_ids_map";

    /**
     * 取地址的 scheme://host[:port] 部分，解析失败时返回原字符串
     */
    public final String getUrlOrigin(String url) {
        // Uri.getPort returns -1 when the address names no port, so a port is kept only when one
        // is given. Path, query and fragment are dropped. An address without scheme or host comes
        // back unchanged.
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            if (scheme == null || host == null) {
                return url;
            }
            if (port > 0) {
                return String.format("%s://%s:%d", scheme, host, port);
            }
            url = String.format("%s://%s", scheme, host);
        } catch (Exception e) {
            // 解析失败时返回原字符串
        }
        return url;
    }

    /**
     * Every request URL is this base plus "/" and the action, so with the online flag off,
     * getRankInfo goes to the plain base URL followed by "/rank/getRankInfo".
     */
    public final String getRankBaseUrl() {
        boolean isOnlineGame = ULTool.getConfigBoolean("isOnlineGame", false);
        if (isOnlineGame) {
            return ULConfig.getOnlineBaseUrl() + "/rank";
        }
        return ULConfig.getBaseUrl() + "/rank";
    }

    /**
     * An empty result means the rank id is not configured, and every caller treats an empty result
     * as a failure before any network call. The config map is read first but is replaced by
     * RankIdsStore's map when isOnlineGame is set. For example, with the map {"1001":"7"}, "1001"
     * gives "7" and any other id gives "".
     */
    public final String mapRankId(String rankId) {
        // 游戏传入的排行榜id映射为数据库排行榜id
        JsonObject rootObject = ULTool.getConfigJsonObject(RANK_IDS_MAP_KEY, null);
        boolean isOnlineGame = ULTool.getConfigBoolean("isOnlineGame", false);
        if (isOnlineGame) {
            rootObject = RankIdsStore.getRankIdsMap();
        }
        return ULTool.getString(rootObject, rankId, "");
    }

    @Override
    public String onJsonAPI(String data) {
        // This always returns null. Each command answers later through NorroViaManager.JsonRpcCall on
        // a matching "...Result" command. Input that is not JSON is logged and gets no answer at
        // all.
        JsonObject rootObject;
        try {
            rootObject = JsonObject.readFrom(data);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(TAG, "onJsonAPI:Parse Json Error:" + data);
            return null;
        }

        // A missing "cmd" gives "", which falls to the default branch. A missing "data" passes
        // null on to the handler, which then reads every field through ULTool with its defaults.
        String cmd = ULTool.getString(rootObject, "cmd", "");
        JsonObject dataContent = ULTool.getJsonObject(rootObject, "data", null);
        switch (cmd) {
            case "/c/getRankInfo":
                queryRankInfo(dataContent);
                break;
            case "/c/getUserInfoByIdInRank":
                queryUserInfoByIdInRank(dataContent);
                break;
            case "/c/updateRankUserData":
                updateRankUserData(dataContent);
                break;
            case "/c/modifyScoreByArray":
                modifyScoreByArray(dataContent);
                break;
            case "/c/reportUserInfoInRank":
                reportUserInfoInRank(dataContent);
                break;
            case "/c/getUserInfoByIdListInRank":
                queryUserInfoListByIdsInRank(dataContent);
                break;
            case "/c/getUserInfoListByRankId":
                queryUserInfoListByRankId(dataContent);
                break;
            case "/c/getUserNumInRank":
                queryUserNumInRank(dataContent);
                break;
            default:
                break;
        }

        return null;
    }

    public JsonObject onJsonObjectAPI(JsonObject rootObject) {
        return null;
    }

    public String onStringAPI(String data) {
        return null;
    }

    @Override
    public void onInitModule() {
        AppLogger.error(TAG, "onInitModule");
    }

    @Override
    public void onDisposeModule() {

    }

    /**
     * Maps each game rank id, sends the database ids in one request, and re-keys the counts in the
     * reply by the game's ids. Ids without a mapping are dropped from the request without any
     * error. The reply still echoes the full rankIds array the game sent.
     */
    public final void queryUserNumInRank(JsonObject data) {
        /*rankIds JsonArray 排行榜类型id列表
        isLast bool 是否是最后一批
        userData String 原样回传*/
        JsonArray rankIds = ULTool.getJsonArray(data, "rankIds", new JsonArray());
        boolean isLast = ULTool.getBoolean(data, "isLast", false);
        String userData = ULTool.getString(data, "userData", "");

        // 生成一个mapping: 数据库排行榜id -> 游戏排行榜id
        final Map<String, String> idMap = new HashMap<>();
        JsonArray mappedIdList = new JsonArray();
        for (int i = 0; i < rankIds.size(); i++) {
            String value = ULTool.valueToString(rankIds.get(i), "");
            String key = mapRankId(value);
            if (!TextUtils.isEmpty(key)) {
                mappedIdList.add(key);
                idMap.put(key, value);
            }
        }

        JsonObject paramObj = new JsonObject();
        // The server receives isLast as the number 1 or 0 inside the JSON "data" parameter, while
        // the game's reply gets it back as a boolean.
        paramObj.set("isLast", isLast ? 1 : 0);
        JsonObject infoObj = new JsonObject();
        infoObj.set("rankIdArray", mappedIdList);
        paramObj.set("info", infoObj);

        getRankData("getUserNumInRank", paramObj.toString(), new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject value) {
                JsonObject resultObj = new JsonObject();
                // Worked example: rankIds ["a","b"] with only "a" mapped to "7" sends rankIdArray
                // ["7"]. A server msg of {"7":12} then becomes info {"a":"12"}, and a missing
                // value falls back to "0".
                for (JsonObject.Member o : value) {
                    String key = o.getName();
                    String num = ULTool.valueToString(o.getValue(), "0");
                    resultObj.set(idMap.get(key), num);
                }
                sendUserNumSuccess(userData, rankIds, resultObj, isLast);
            }

            @Override
            public void onError(Object error) {
                AppLogger.error(TAG, "doGetUserNumInRank:onError:" + error);
                sendUserNumFailure(userData, rankIds, String.valueOf(error), isLast);
            }
        });
    }

    /**
     * Fetches the user records at the given rank positions of one ranking. rangeIds is forwarded
     * unchanged as "rankArray", along with the fixed sortType "REVRANGE". An unmapped rank id is
     * answered with a failure before any request is made.
     */
    public final void queryUserInfoListByRankId(JsonObject data) {
        /*rankId String 排行榜类型id
        rangeIds JsonArray 查询排名范围列表
        isLast bool 是否是最后一批*/
        AppLogger.info(TAG, "doGetUserInfoListByRankId:" + data);

        String rankIdText = ULTool.getString(data, "rankId", "");
        String userData = ULTool.getString(data, "userData", "");
        JsonArray rankRangesArray = ULTool.getJsonArray(data, "rangeIds", new JsonArray());

        String mappedRankId = mapRankId(rankIdText);
        boolean isLast = ULTool.getBoolean(data, "isLast", false);
        if (TextUtils.isEmpty(mappedRankId)) {
            // rankId错误
            sendUserInfoByRankFailure(userData, rankRangesArray, rankIdText, "未获取到游戏排行榜id对应的数据库排行榜id", isLast);
            return;
        }

        // A mapped id that is not a decimal integer is logged, and the request goes out with rank
        // id 0.
        int rankId = 0;
        try {
            rankId = Integer.parseInt(mappedRankId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObject paramObj = new JsonObject();
        paramObj.set("isLast", isLast ? 1 : 0); // 是否最后一批

        JsonObject infoObj = new JsonObject();
        infoObj.set("rankId", rankId);
        infoObj.set("rankArray", rankRangesArray);
        infoObj.set("sortType", "REVRANGE");
        paramObj.set("info", infoObj);
        getRankData("getPlayersInfoByRankIds", paramObj.toString(), new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject value) {
                if (value == null) {
                    sendUserInfoByRankFailure(userData, rankRangesArray, rankIdText, "未获取到相关数据:" + value, isLast);
                    return;
                }

                // The server's msg object holds one JSON-text record per key. Empty values, text
                // that is not a JSON object, and records rejected by parseUserInfo are skipped, so
                // the reply can hold fewer entries than the ranges asked for. The keys are kept
                // exactly as the server sent them.
                JsonObject finalObject = new JsonObject();
                for (JsonObject.Member member : value) {
                    String k = member.getName();
                    String v = ULTool.valueToString(member.getValue(), "");
                    if (TextUtils.isEmpty(v)) {
                        continue;
                    }
                    JsonObject userInfo;
                    try {
                        userInfo = JsonObject.readFrom(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    userInfo = parseUserInfo(userInfo);
                    if (userInfo != null) {
                        finalObject.set(k, userInfo);
                    }
                }
                sendUserInfoByRankSuccess(userData, rankRangesArray, rankIdText, finalObject, isLast);
            }

            @Override
            public void onError(Object error) {
                AppLogger.error(TAG, "doGetUserInfoListByRankId:onError:" + error);
                sendUserInfoByRankFailure(userData, rankRangesArray, rankIdText, String.valueOf(error), isLast);
            }
        });
    }

    /**
     * Validation runs in this order: uids, scores, rankid, then the mapping, and only the first
     * failing check is reported. The two arrays are forwarded as they are; their lengths are not
     * compared here. The lower-case key "rankid" is used both in the input and in the reply.
     */
    public final void modifyScoreByArray(JsonObject dataContent) {
        /*info JSON:
            uids JsonArray uid列表，与 scores 一一对应
            scores JsonArray 分数列表，与 uids 一一对应
            rankid String 排行榜 id
        userData String 原样回传*/

        JsonObject infoObject = ULTool.getJsonObject(dataContent, "info", new JsonObject());
        JsonArray uidsArray = ULTool.getJsonArray(infoObject, "uids", null);
        JsonArray scoresArray = ULTool.getJsonArray(infoObject, "scores", null);
        String rankId = ULTool.getString(infoObject, "rankid", "");
        String userData = ULTool.getString(dataContent, "userData", "");

        if (uidsArray == null || uidsArray.isEmpty()) {
            sendModifyScoreFailure(userData, rankId, infoObject, "未传入uid数据");
            return;
        }
        if (scoresArray == null || scoresArray.isEmpty()) {
            sendModifyScoreFailure(userData, rankId, infoObject, "未传入score数据");
            return;
        }
        if (TextUtils.isEmpty(rankId)) {
            sendModifyScoreFailure(userData, rankId, infoObject, "未传入rankid");
            return;
        }
        String mappedRankId = mapRankId(rankId);
        if (TextUtils.isEmpty(mappedRankId)) {
            sendModifyScoreFailure(userData, rankId, infoObject, "未找到与游戏传入排行榜id对应的数据库排行榜id");
            return;
        }

        int rankIdInt = 0;
        try {
            rankIdInt = Integer.parseInt(mappedRankId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the two arrays go into the encrypted payload; the numeric rank id travels beside it
        // in postRankRequest's outer JSON.
        JsonObject paramObject = new JsonObject();
        paramObject.set("uidArray", uidsArray);
        paramObject.set("scoreArray", scoresArray);
        postRankRequest("modifyUsersScore", rankIdInt, paramObject.toString(), new ActionCallback() {
            @Override
            public void onDone() {
                // Success is reported with an empty message; the server's own msg appears only in
                // the log inside postRankRequest.
                sendModifyScoreSuccess(userData, rankId, infoObject, "");
            }

            @Override
            public void onError(Object error) {
                AppLogger.error(TAG, "doModifyScoreByArray:onFailure:" + error);
                sendModifyScoreFailure(userData, rankId, infoObject, "onFailure:" + error);
            }
        });
    }

    /**
     * Sends per-user data blobs for one ranking. The single failure message covers a missing data
     * object, a missing uidArray, a missing dataArray and an unmapped rank id alike. Neither reply
     * carries isLast.
     */
    public final void updateRankUserData(JsonObject dataContent) {
        /*rankId | String | 排行榜Id
        data | JSON | 排行榜用户数据
            uidArray | JsonArray | uid列表
            dataArray | JsonArray | data具体数据列表
        userData | String | 原样回传
        */
        AppLogger.info(TAG, "doUpdateRankUserData:" + dataContent);

        JsonObject rankUserDataObject = ULTool.getJsonObject(dataContent, "data", null);
        String rankId = ULTool.getString(dataContent, "rankId", "");
        String userData = ULTool.getString(dataContent, "userData", "");

        String mappedRankId = mapRankId(rankId);
        JsonArray uidList = ULTool.getJsonArray(rankUserDataObject, "uidArray", null);
        JsonArray dataList = ULTool.getJsonArray(rankUserDataObject, "dataArray", null);
        if (rankUserDataObject == null || uidList == null || dataList == null || TextUtils.isEmpty(mappedRankId)) {
            sendUpdateUserDataFailure(rankId, userData, "data ,uidArray 或 dataArray为 null 或 rankid 未配置");
            return;
        }

        int rankIdInt = 0;
        try {
            rankIdInt = Integer.parseInt(mappedRankId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each element is turned into its JSON text, so the server receives strings. For example,
        // [{"lv":3}] becomes ["{\"lv\":3}"], and a string element "x" is sent with its quotes as
        // "\"x\"".
        JsonArray jsonListDataArray = new JsonArray();
        for (int i = 0; i < dataList.size(); i++) {
            jsonListDataArray.add(dataList.get(i).toString());
        }

        JsonObject orgObject = new JsonObject();
        orgObject.set("uidArray", uidList);
        orgObject.set("dataArray", jsonListDataArray);
        postRankRequest("updateUserData", rankIdInt, orgObject.toString(), new ActionCallback() {
            @Override
            public void onDone() {
                sendUpdateUserDataSuccess(rankId, userData);
            }

            @Override
            public void onError(Object error) {
                AppLogger.error(TAG, "doUpdateRankUserData:onError:" + error);
                sendUpdateUserDataFailure(rankId, userData, "onError:" + error);
            }
        });
    }

    /**
     * 游戏获取排行榜接口
     *
     * @param dataContent userData String 原样回传
     *                    isLast  bool     是否是最后一批数据
     *                    rankId  String   排行榜ID
     */
    public final void queryRankInfo(JsonObject dataContent) {
        // Unlike the other reads, this uses getRankWithParams, so rankId and isLast travel as
        // separate form parameters ("1" or "0") rather than inside one JSON "data" parameter.
        String rankId = ULTool.getString(dataContent, "rankId", "");
        boolean isLast = ULTool.getBoolean(dataContent, "isLast", false);
        String userData = ULTool.getString(dataContent, "userData", "");

        String mappedRankId = mapRankId(rankId);
        if (TextUtils.isEmpty(mappedRankId)) {
            sendRankInfoFailure(userData, rankId, isLast, "rankId not configurate");
            return;
        }

        Map<String, String> paramMap = MapBuilder.of("rankId", mappedRankId);
        paramMap.put("isLast", isLast ? "1" : "0");

        AppLogger.info(TAG, "doGetRankInfo:param:" + paramMap);
        getRankWithParams("getRankInfo", paramMap, new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject value) {
                // The reply carries the game's own rank id, not the mapped one, and forwards the
                // server's msg object unchanged as "info".
                sendRankInfoSuccess(userData, rankId, isLast, value);
            }

            @Override
            public void onError(Object error) {
                AppLogger.error(TAG, "doGetRankInfo:onError:" + error);
                sendRankInfoFailure(userData, rankId, isLast, "onFailure:" + error);
            }
        });
    }

    /**
     * Reply keys: code 0, msg, userData, rankId (the game's id) and isLast. The success variant
     * below adds info.
     */
    public final void sendRankInfoFailure(String userData, String rankId, boolean isLast, String msg) {
        JsonObject jsonObject = JsonHelper.create("code", 0, "msg", msg);
        jsonObject.set("userData", userData);
        jsonObject.set("rankId", rankId);
        jsonObject.set("isLast", isLast);
        NorroViaManager.JsonRpcCall("/c/getRankInfoResult", jsonObject);
    }

    public final void sendRankInfoSuccess(String userData, String rankId, boolean isLast, JsonObject value) {
        JsonObject jsonObject = JsonHelper.create("code", 1, "msg", "获取成功");
        jsonObject.set("userData", userData);
        jsonObject.set("rankId", rankId);
        jsonObject.set("isLast", isLast);
        jsonObject.set("info", value);
        NorroViaManager.JsonRpcCall("/c/getRankInfoResult", jsonObject);
    }

    /**
     * Write path: the JSON text in data is encrypted by ULEncipher and wrapped as {"gameId",
     * "rankId", "data"}. This is posted to the base URL plus "/" and the action as a UTF-8 JSON
     * body. Android's default charset for getBytes is UTF-8, which matches the header. The
     * server's msg is only logged, so callers learn nothing but success or failure.
     */
    public final void postRankRequest(final String action, int rankIdInt, String data, final ActionCallback callback) {
        String url = getRankBaseUrl() + "/" + action;

        String requestData = ULEncipher.encrypt(data);
        // gameId和rankId作为参数,加密后的数据放到data
        JsonObject paramObject = new JsonObject();
        paramObject.set("gameId", ULConfig.getGameId());
        paramObject.set("rankId", rankIdInt);
        paramObject.set("data", requestData);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json;charset=utf-8");
        ULHttpUtil.executeRequest(new ULHttpUtil.HttpRequest(url, headerMap, paramObject.toString().getBytes(), ULHttpUtil.ULHttpMethod.POST), new JsonResponseCallback() {
            @Override
            public void onJsonSuccess(JsonValue value) {
                AppLogger.info(TAG, "rankListJsonEncipherService:" + action + ":onResult:" + value);
                JsonObject resultObject = ULTool.toJsonObject(value, new JsonObject());
                // A response is accepted only when its code is exactly 1. For example,
                // {"code":1,"msg":"ok"} calls onDone, while {"code":0,...}, or a body without code
                // (read as 0), is passed whole to onError.
                if (ULTool.getInt(resultObject, "code", 0) == 1) {
                    AppLogger.info(TAG, "msg:" + ULTool.getString(resultObject, "msg", ""));
                    callback.onDone();
                } else {
                    callback.onError(value);
                }
            }

            @Override
            public void onError(String error) {
                AppLogger.error(TAG, "rankListJsonEncipherService:onError:" + error);
                // Transport errors arrive as a String and are passed on unchanged, so callers'
                // onError must accept either that String or the JSON value from a rejected
                // response.
                callback.onError(error);
            }
        });
    }

    /**
     * Read path with plain form parameters sent by GET. gameId is put in first and the caller's
     * params are added after it, so a caller-supplied "gameId" would replace it. On code 1, the
     * "msg" member is handed on as the result, falling back to the empty object given here.
     */
    public final void getRankWithParams(final String action, Map<String, String> params, final ResultCallback<JsonObject> callback) {
        String url = getRankBaseUrl() + "/" + action;

        ULHttpUtil.ParamsBuilder builder = ULHttpUtil.createFormBuilder();
        String gameId = ULConfig.getGameId();
        builder.params.put("gameId", gameId);
        Map<String, String> map = builder.params;
        if (params != null) {
            map.putAll(params);
        }
        ULHttpUtil.executeRequest(new ULHttpUtil.HttpRequest(url, null, map, ULHttpUtil.ULHttpMethod.GET), new JsonResponseCallback() {
            @Override
            public void onJsonSuccess(JsonValue value) {
                AppLogger.info(TAG, "rankListParamService:" + action + ":onResult:" + value);
                JsonObject resultObject = ULTool.toJsonObject(value, new JsonObject());
                if (ULTool.getInt(resultObject, "code", 0) == 1) {
                    callback.onSuccess(ULTool.getJsonObject(resultObject, "msg", new JsonObject()));
                } else {
                    callback.onError(value);
                }
            }

            @Override
            public void onError(String error) {
                AppLogger.error(TAG, "error:" + error);
                callback.onError(error);
            }
        });
    }

    /**
     * Same response handling as getRankWithParams, but the whole request is one unencrypted "data"
     * parameter holding JSON text next to gameId. The three list and count queries go through this
     * helper.
     */
    public final void getRankData(final String action, final String data, final ResultCallback<JsonObject> callback) {
        String url = getRankBaseUrl() + "/" + action;

        ULHttpUtil.ParamsBuilder builder = ULHttpUtil.createFormBuilder();
        String gameId = ULConfig.getGameId();
        builder.params.put("gameId", gameId);
        builder.params.put("data", data);
        Map<String, String> map = builder.params;
        ULHttpUtil.executeRequest(new ULHttpUtil.HttpRequest(url, null, map, ULHttpUtil.ULHttpMethod.GET), new JsonResponseCallback() {
            @Override
            public void onJsonSuccess(JsonValue value) {
                AppLogger.info(TAG, "rankListService:" + action + ":onResult:" + value);
                JsonObject resultObject = ULTool.toJsonObject(value, new JsonObject());
                if (ULTool.getInt(resultObject, "code", 0) == 1) {
                    callback.onSuccess(ULTool.getJsonObject(resultObject, "msg", new JsonObject()));
                } else {
                    callback.onError(value);
                }
            }

            @Override
            public void onError(String error) {
                AppLogger.error(TAG, "error:" + error);
                callback.onError(error);
            }
        });
    }

    /**
     * Unwraps one server record such as
     * {"uid":"u1","score":"50","rank":"2","data":"{\"name\":\"A\",\"score\":9}"}. The inner data
     * text is parsed, the outer uid is copied in when it is not empty, and the outer score and
     * rank replace any inner ones (defaulting to "0"). That example gives name "A", score "50",
     * uid "u1" and rank "2". Returns null when data is missing, empty or not a JSON object,
     * because the parse throws before result is set.
     */
    public final JsonObject parseUserInfo(JsonObject info) {
        String content = ULTool.getString(info, "data", "");

        JsonObject result = null;
        try {
            result = JsonObject.readFrom(content);
            String uid = ULTool.getString(info, "uid", "");
            String score = ULTool.getString(info, "score", "0");
            String rank = ULTool.getString(info, "rank", "0");
            if (!TextUtils.isEmpty(uid)) {
                result.set("uid", uid);
            }
            // 用外层的score和rank覆盖data中的同名字段
            result.set("score", score);
            result.set("rank", rank);
            return result;
        } catch (Exception e) {
            if (AppLogger.debugEnabled)
                e.printStackTrace();
            return result;
        }
    }

    /**
     * Looks up several users of one ranking by uid through getPlayersInfoByUids. An empty uidList
     * and an unmapped rank id share one failure message, and the result is filtered in the same
     * way as the rank-range query.
     */
    public final void queryUserInfoListByIdsInRank(JsonObject data) {
        /*rankId | String | 排行榜id
        isLast | bool | 是否是最后一批数据
        uidList | JsonArray | uid列表
        userData | String | 原样回传
        */
        String rankIdText = ULTool.getString(data, "rankId", "");
        String userData = ULTool.getString(data, "userData", "");

        String mappedRankId = mapRankId(rankIdText);
        boolean isLast = ULTool.getBoolean(data, "isLast", false);
        int isLastInt = isLast ? 1 : 0;
        final JsonArray uidList = ULTool.getJsonArray(data, "uidList", new JsonArray());
        if (uidList.isEmpty() || TextUtils.isEmpty(mappedRankId)) {
            sendUserInfoListFailure(rankIdText, uidList, isLast, "uidList 为空或rankId未配置", userData);
            return;
        }

        int rankId = 0;
        try {
            rankId = Integer.parseInt(mappedRankId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObject paramObj = new JsonObject();
        paramObj.set("isLast", isLastInt); // 是否最后一批

        JsonObject infoObj = new JsonObject();
        infoObj.set("rankId", rankId);
        infoObj.set("uidArray", uidList);
        infoObj.set("sortType", "REVRANGE");
        paramObj.set("info", infoObj);

        getRankData("getPlayersInfoByUids", paramObj.toString(), new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject value) {
                if (value == null) {
                    sendUserInfoListFailure(rankIdText, uidList, isLast, "未获取到相关数据", userData);
                    return;
                }

                // 生成一个json对象,用于返回结果
                JsonObject finalObject = new JsonObject();
                for (JsonObject.Member member : value) {
                    String k = member.getName();
                    String v = ULTool.valueToString(member.getValue(), "");
                    if (TextUtils.isEmpty(v)) {
                        continue;
                    }
                    JsonObject userInfo;
                    try {
                        userInfo = JsonObject.readFrom(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    userInfo = parseUserInfo(userInfo);
                    if (userInfo != null) {
                        finalObject.set(k, userInfo);
                    }
                }
                sendUserInfoListSuccess(rankIdText, uidList, isLast, finalObject, userData);
            }

            @Override
            public void onError(Object error) {
                AppLogger.error(TAG, "doGetUserInfoByIdInRank:onError:" + error);
                sendUserInfoListFailure(rankIdText, uidList, isLast, String.valueOf(error), userData);
            }
        });
    }

    /**
     * Unlike most senders, userData comes last in this parameter list. The failure reply still
     * carries an empty userInfoList object, so the game always finds that key.
     */
    public final void sendUserInfoListFailure(String rankId, JsonArray uidList, boolean isLast, String msg, String userData) {
        JsonObject jsonObject = JsonHelper.create("code", 0, "msg", msg);
        jsonObject.set("userData", userData);
        jsonObject.set("rankId", rankId);
        jsonObject.set("uidList", uidList);
        jsonObject.set("isLast", isLast);
        jsonObject.set("userInfoList", new JsonObject());
        NorroViaManager.JsonRpcCall("/c/getUserInfoByIdListInRankResult", jsonObject);
    }

    public final void sendUserInfoListSuccess(String rankId, JsonArray uidList, boolean isLast, JsonObject userInfoList, String userData) {
        JsonObject jsonObject = JsonHelper.create("code", 1, "msg", "获取成功");
        jsonObject.set("userData", userData);
        jsonObject.set("rankId", rankId);
        jsonObject.set("uidList", uidList);
        jsonObject.set("isLast", isLast);
        jsonObject.set("userInfoList", userInfoList);
        NorroViaManager.JsonRpcCall("/c/getUserInfoByIdListInRankResult", jsonObject);

    }

    /**
     * Unlike the uid-list failure, this reply omits userInfoList entirely. It echoes the requested
     * ranges as "rangeIds".
     */
    public final void sendUserInfoByRankFailure(String userData, JsonArray rankRangesArray, String rankId, String msg, boolean isLast) {
        JsonObject jsonObject = JsonHelper.create("code", 0, "msg", msg);
        jsonObject.set("userData", userData);
        jsonObject.set("rangeIds", rankRangesArray);
        jsonObject.set("rankId", rankId);
        jsonObject.set("isLast", isLast);
        NorroViaManager.JsonRpcCall("/c/getUserInfoListByRankIdResult", jsonObject);
    }

    public final void sendUserInfoByRankSuccess(String userData, JsonArray rankRangesArray, String rankId, JsonObject userInfoList, boolean isLast) {
        JsonObject jsonObject = JsonHelper.create("code", 1, "msg", "获取成功");
        jsonObject.set("userData", userData);
        jsonObject.set("rangeIds", rankRangesArray);
        jsonObject.set("rankId", rankId);
        jsonObject.set("userInfoList", userInfoList);
        jsonObject.set("isLast", isLast);
        NorroViaManager.JsonRpcCall("/c/getUserInfoListByRankIdResult", jsonObject);
    }

    /**
     * rankIdsArray is the game's original list, including any ids dropped for lacking a mapping.
     */
    public final void sendUserNumFailure(String userData, JsonArray rankIdsArray, String msg, boolean isLast) {
        JsonObject jsonObject = JsonHelper.create("code", 0, "msg", msg);
        jsonObject.set("userData", userData);
        jsonObject.set("rankIds", rankIdsArray);
        jsonObject.set("isLast", isLast);
        NorroViaManager.JsonRpcCall("/c/getUserNumInRankResult", jsonObject);
    }

    public final void sendUserNumSuccess(String userData, JsonArray rankIdsArray, JsonObject info, boolean isLast) {
        JsonObject jsonObject = JsonHelper.create("code", 1, "msg", "获取成功");
        jsonObject.set("userData", userData);
        jsonObject.set("rankIds", rankIdsArray);
        jsonObject.set("info", info);
        jsonObject.set("isLast", isLast);
        NorroViaManager.JsonRpcCall("/c/getUserNumInRankResult", jsonObject);
    }

    /**
     * 发送更新排行榜用户数据失败结果
     *
     * @param rankId    游戏传入的排行榜id
     * @param userData  原样回传的数据
     * @param logString 失败信息
     */
    public final void sendUpdateUserDataFailure(String rankId, String userData, String logString) {
        // code 0 carries the caller's message, which may include the raw server error text.
        JsonObject jsonObject = JsonHelper.create("code", 0, "msg", logString);
        jsonObject.set("userData", userData);
        jsonObject.set("rankId", rankId);
        NorroViaManager.JsonRpcCall("/c/updateRankUserDataResult", jsonObject);
    }

    /**
     * 发送更新排行榜用户数据成功结果
     *
     * @param rankId   游戏传入的排行榜id
     * @param userData 原样回传的数据
     */
    public final void sendUpdateUserDataSuccess(String rankId, String userData) {
        JsonObject jsonObject = JsonHelper.create("code", 1, "msg", "更新成功");
        jsonObject.set("userData", userData);
        jsonObject.set("rankId", rankId);
        NorroViaManager.JsonRpcCall("/c/updateRankUserDataResult", jsonObject);
    }

    /**
     * The lower-case "rankid" key matches the field the game sent to modifyScoreByArray. The other
     * replies use "rankId".
     */
    public final void sendModifyScoreFailure(String userData, String rankId, JsonObject info, String msg) {
        JsonObject jsonObject = JsonHelper.create("code", 0, "msg", msg);
        jsonObject.set("userData", userData);
        jsonObject.set("rankid", rankId);
        jsonObject.set("info", info);
        NorroViaManager.JsonRpcCall("/c/modifyScoreByArrayResult", jsonObject);

    }

    public final void sendModifyScoreSuccess(String userData, String rankId, JsonObject info, String msg) {
        JsonObject jsonObject = JsonHelper.create("code", 1, "msg", msg);
        jsonObject.set("userData", userData);
        jsonObject.set("rankid", rankId);
        jsonObject.set("info", info);
        NorroViaManager.JsonRpcCall("/c/modifyScoreByArrayResult", jsonObject);
    }

    public final void sendReportUserInfoFailure(String userData, String rankId, JsonObject userInfo, String msg) {
        JsonObject jsonObject = JsonHelper.create("code", 0, "msg", msg);
        jsonObject.set("userData", userData);
        jsonObject.set("rankId", rankId);
        jsonObject.set("userInfo", userInfo);
        NorroViaManager.JsonRpcCall("/c/reportUserInfoInRankResult", jsonObject);
    }

    public final void sendReportUserInfoSuccess(String userData, String rankId, JsonObject userInfo) {
        JsonObject jsonObject = JsonHelper.create("code", 1, "msg", "上报成功");
        jsonObject.set("userData", userData);
        jsonObject.set("rankId", rankId);
        jsonObject.set("userInfo", userInfo);
        NorroViaManager.JsonRpcCall("/c/reportUserInfoInRankResult", jsonObject);

    }

    /**
     * The failure reply always includes an empty userInfo object beside the uid, so the reply has
     * the same keys as on success.
     */
    public final void sendUserInfoByIdFailure(String userData, String rankId, String uid, String msg, boolean isLast) {
        JsonObject jsonObject = JsonHelper.create("code", 0, "msg", msg);
        jsonObject.set("userData", userData);
        jsonObject.set("rankId", rankId);
        jsonObject.set("uid", uid);
        jsonObject.set("userInfo", new JsonObject());
        jsonObject.set("isLast", isLast);
        NorroViaManager.JsonRpcCall("/c/getUserInfoByIdInRankResult", jsonObject);
    }

    public final void sendUserInfoByIdSuccess(String userData, String rankId, String uid, JsonObject userInfo, boolean isLast) {
        JsonObject jsonObject = JsonHelper.create("code", 1, "msg", "获取成功");
        jsonObject.set("userData", userData);
        jsonObject.set("rankId", rankId);
        jsonObject.set("uid", uid);
        jsonObject.set("userInfo", userInfo);
        jsonObject.set("isLast", isLast);
        NorroViaManager.JsonRpcCall("/c/getUserInfoByIdInRankResult", jsonObject);
    }

    /**
     * Single-user lookup that reuses getPlayersInfoByUids with a one-element uidArray, then reads
     * the record stored under the uid itself in the server's msg. Empty uid or rankId is rejected
     * before the mapping is even tried.
     */
    public final void queryUserInfoByIdInRank(JsonObject data) {
        /*uid | String | 用户uid
            rankId | String | 排行榜id
            userData | String | 原样回传
            isLast | bool | 是否是最后一批*/
        String uid = ULTool.getString(data, "uid", "");
        String rankIdText = ULTool.getString(data, "rankId", "");
        String userData = ULTool.getString(data, "userData", "");

        boolean isLast = ULTool.getBoolean(data, "isLast", false);
        int isLastInt = isLast ? 1 : 0;

        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(rankIdText)) {
            sendUserInfoByIdFailure(userData, rankIdText, uid, "uid或rankId为空", isLast);
            return;
        }

        String mappedRankId = mapRankId(rankIdText);
        if (TextUtils.isEmpty(mappedRankId)) {
            // 未找到跟服务端对应的rankId,则报错
            sendUserInfoByIdFailure(userData, rankIdText, uid, String.format("游戏传入的排行榜类型id:%s对应的数据库排行榜类型id未配置", rankIdText), isLast);

            return;
        }

        int rankId = 0;
        try {
            rankId = Integer.parseInt(mappedRankId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObject paramObj = new JsonObject();
        paramObj.set("isLast", isLastInt); // 是否最后一批

        JsonObject infoObj = new JsonObject();
        infoObj.set("rankId", rankId);
        infoObj.set("uidArray", new JsonArray().add(uid));// 数组
        infoObj.set("sortType", "REVRANGE");
        paramObj.set("info", infoObj);

        getRankData("getPlayersInfoByUids", paramObj.toString(), new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject value) {
                AppLogger.info(TAG, "onResult:" + value);
                // A missing or empty entry for this uid is reported as "information does not
                // exist" rather than as a server error.
                String content = ULTool.getString(value, uid, "");
                if (TextUtils.isEmpty(content)) {
                    sendUserInfoByIdFailure(userData, rankIdText, uid, String.format("%s信息不存在", uid), isLast);
                    return;
                }
                JsonObject userInfo = JsonObject.readFrom(content);
                userInfo = parseUserInfo(userInfo);
                // A record without a JSON object in "data" is reported as missing, as the list
                // lookups drop it.
                if (userInfo == null) {
                    sendUserInfoByIdFailure(userData, rankIdText, uid, String.format("%s信息不存在", uid), isLast);
                    return;
                }
                sendUserInfoByIdSuccess(userData, rankIdText, uid, userInfo, isLast);
            }

            @Override
            public void onError(Object error) {
                AppLogger.error(TAG, "doGetUserInfoByIdInRank:onError:" + error);
                sendUserInfoByIdFailure(userData, rankIdText, uid, String.valueOf(error), isLast);
            }
        });
    }

    /**
     * Reports one user's score and profile through updatePlayersData. The uid, the score and the
     * whole userInfo object (as JSON text) each go in a one-element array. For example,
     * {"uid":"u1","score":"80","name":"A"} sends uidArray ["u1"], scoreArray ["80"] and dataArray
     * holding that object's text.
     */
    public final void reportUserInfoInRank(JsonObject data) {
        /*rankId | String | 排行榜类型id
        userInfo | JSON | 用户信息
            uid | String | 用户uid
            score | String | 用户分数
        userData | String | 原样回传
        */
        AppLogger.info(TAG, "doReportUserInfoInRank:" + data.toString());

        String rankId = ULTool.getString(data, "rankId", "");
        String userData = ULTool.getString(data, "userData", "");

        JsonObject userInfo = ULTool.getJsonObject(data, "userInfo", new JsonObject());
        String uid = ULTool.getString(userInfo, "uid", "");
        final String score = ULTool.getString(userInfo, "score", "");

        // Checks run rankId, uid, score, then its mapping, and only the first failure is reported.
        if (TextUtils.isEmpty(rankId)) {
            sendReportUserInfoFailure(userData, rankId, userInfo, "rankId为空");
            return;
        }

        if (TextUtils.isEmpty(uid)) {
            sendReportUserInfoFailure(userData, rankId, userInfo, "uid为空");
            return;
        }

        if (TextUtils.isEmpty(score)) {
            sendReportUserInfoFailure(userData, rankId, userInfo, "score为空");
            return;
        }

        final String mappedRankId = mapRankId(rankId);
        if (TextUtils.isEmpty(mappedRankId)) {
            sendReportUserInfoFailure(userData, rankId, userInfo, "未找到与游戏传入排行榜id对应的数据库排行榜id");
            return;
        }
        int rankIdInt = 0;
        try {
            rankIdInt = Integer.parseInt(mappedRankId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObject paramObject = new JsonObject();
        paramObject.set("uidArray", new JsonArray().add(uid));
        paramObject.set("scoreArray", new JsonArray().add(score));
        // The stored data includes uid and score themselves, so parseUserInfo later overwrites the
        // copies inside data with the server's outer values.
        paramObject.set("dataArray", new JsonArray().add(userInfo.toString()));

        postRankRequest("updatePlayersData", rankIdInt, paramObject.toString(), new ActionCallback() {
            @Override
            public void onDone() {
                // Both replies echo the userInfo object exactly as received, not the data that was
                // actually stored.
                sendReportUserInfoSuccess(userData, rankId, userInfo);
            }

            @Override
            public void onError(Object error) {
                AppLogger.error(TAG, "doReportUserInfoInRank:onFailure:" + error);
                sendReportUserInfoFailure(userData, rankId, userInfo, String.valueOf(error));
            }
        });
    }
}
