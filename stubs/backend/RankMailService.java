package backend;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * REPLACEMENT for the maker's leaderboard and mail servers, part of {@link ReplacementServer}.
 * Leaderboards: /rank/&lt;action&gt; as ULRankList speaks it (writes are JSON POSTs whose "data" is
 * Base64 of the payload, as ULEncipher encodes it; reads are GETs). Players are kept per game and
 * rank id; ranks are computed from the stored scores, highest first, starting at 1. Replies
 * {code:1, msg}. Mail: /email2/sendEmailToUser and /email2/getUserEmail as ULModuleEmail speaks
 * them, kept per game and user; replies {code:0, msg[, data]}. All in memory.
 */
public final class RankMailService {
    /** gameId/rankId -> uid -> {uid, score, data}, in the order first stored. */
    private static final Map<String, Map<String, JsonObject>> boards = new LinkedHashMap<>();
    /** gameId/userId -> mails. */
    private static final Map<String, JsonArray> mails = new LinkedHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/rank/", exchange -> {
            JsonObject reply;
            try {
                reply = new JsonObject().add("code", 1).add("msg", rank(exchange));
            } catch (RuntimeException e) {
                reply = new JsonObject().add("code", 0).add("msg", String.valueOf(e));
            }
            ReplacementServer.respond(exchange, reply.toString());
        });
        server.createContext("/email2/", exchange -> {
            JsonObject reply = new JsonObject().add("code", 0).add("msg", "success");
            try {
                mail(exchange, reply);
            } catch (RuntimeException e) {
                reply.set("code", 1).set("msg", String.valueOf(e));
            }
            ReplacementServer.respond(exchange, reply.toString());
        });
    }

    private static synchronized JsonValue rank(HttpExchange exchange) throws java.io.IOException {
        String action = exchange.getRequestURI().getPath().substring("/rank/".length());
        Map<String, String> query = ReplacementServer.query(exchange);
        if ("POST".equals(exchange.getRequestMethod())) {
            if (!action.equals("updatePlayersData") && !action.equals("modifyUsersScore") && !action.equals("updateUserData")) {
                throw new IllegalArgumentException("unknown action " + action);
            }
            JsonObject body = Json.parse(new String(ReplacementServer.readBody(exchange), StandardCharsets.UTF_8)).asObject();
            String payload = new String(Base64.getDecoder().decode(body.getString("data", "")), StandardCharsets.UTF_8);
            JsonObject data = Json.parse(payload).asObject();
            Map<String, JsonObject> board = board(text(body.get("gameId")), text(body.get("rankId")));
            JsonArray uids = data.get("uidArray").asArray();
            JsonArray scores = action.equals("updateUserData") ? null : data.get("scoreArray").asArray();
            JsonArray datas = action.equals("modifyUsersScore") ? null : data.get("dataArray").asArray();
            for (int i = 0; i < uids.size(); i++) {
                String uid = text(uids.get(i));
                JsonObject player = board.computeIfAbsent(uid, k -> new JsonObject().add("uid", k).add("score", "0").add("data", ""));
                if (scores != null) {
                    player.set("score", text(scores.get(i)));
                }
                if (datas != null) {
                    player.set("data", text(datas.get(i)));
                }
            }
            return Json.value("ok");
        }
        String gameId = query.get("gameId");
        if ("getRankInfo".equals(action)) {
            return new JsonObject().add("rankId", query.get("rankId")).add("userNum", board(gameId, query.get("rankId")).size());
        }
        JsonObject info = Json.parse(query.get("data")).asObject().get("info").asObject();
        JsonObject result = new JsonObject();
        if ("getUserNumInRank".equals(action)) {
            for (JsonValue id : info.get("rankIdArray").asArray()) {
                result.add(text(id), board(gameId, text(id)).size());
            }
            return result;
        }
        List<JsonObject> ranked = ranked(board(gameId, text(info.get("rankId"))));
        if ("getPlayersInfoByUids".equals(action)) {
            for (JsonValue uid : info.get("uidArray").asArray()) {
                for (int i = 0; i < ranked.size(); i++) {
                    if (ranked.get(i).getString("uid", "").equals(text(uid))) {
                        result.add(text(uid), record(ranked.get(i), i + 1));
                    }
                }
            }
            return result;
        }
        if ("getPlayersInfoByRankIds".equals(action)) {
            // Each range is a rank (1 = highest score) or [from, to], both ends included.
            for (JsonValue range : info.get("rankArray").asArray()) {
                int from = range.isArray() ? range.asArray().get(0).asInt() : Integer.parseInt(text(range));
                int to = range.isArray() ? range.asArray().get(1).asInt() : from;
                for (int rank = Math.max(from, 1); rank <= Math.min(to, ranked.size()); rank++) {
                    result.set(String.valueOf(rank), record(ranked.get(rank - 1), rank));
                }
            }
            return result;
        }
        throw new IllegalArgumentException("unknown action " + action);
    }

    private static Map<String, JsonObject> board(String gameId, String rankId) {
        return boards.computeIfAbsent(gameId + "/" + rankId, k -> new LinkedHashMap<>());
    }

    /** The players, highest score first. */
    private static List<JsonObject> ranked(Map<String, JsonObject> board) {
        List<JsonObject> list = new ArrayList<>(board.values());
        list.sort((a, b) -> Double.compare(score(b), score(a)));
        return list;
    }

    private static double score(JsonObject player) {
        try {
            return Double.parseDouble(player.getString("score", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A player's record as the module reads it: JSON text of {uid, score, rank, data}. */
    private static String record(JsonObject player, int rank) {
        return new JsonObject().merge(player).add("rank", String.valueOf(rank)).toString();
    }

    private static String text(JsonValue v) {
        return v.isString() ? v.asString() : v.toString();
    }

    private static synchronized void mail(HttpExchange exchange, JsonObject reply) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/sendEmailToUser")) {
            JsonObject body = Json.parse(new String(ReplacementServer.readBody(exchange), StandardCharsets.UTF_8)).asObject();
            JsonObject mail = new JsonObject().add("title", body.getString("title", ""))
                    .add("content", body.getString("content", ""))
                    .add("attachment", body.get("attachment"))
                    .add("expiration", body.getInt("expiration", 0))
                    .add("sendTime", System.currentTimeMillis());
            for (JsonValue userId : body.get("userIds").asArray()) {
                mails.computeIfAbsent(text(body.get("gameId")) + "/" + text(userId), k -> new JsonArray()).add(mail);
            }
        } else if (path.endsWith("/getUserEmail")) {
            Map<String, String> query = ReplacementServer.query(exchange);
            JsonArray list = mails.get(query.get("gameId") + "/" + query.get("userId"));
            reply.add("data", list == null ? new JsonArray() : list);
        } else {
            throw new IllegalArgumentException("unknown action " + path);
        }
    }
}
