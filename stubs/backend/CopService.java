package backend;

import com.eclipsesource.json.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * REPLACEMENT for the back end's COP service (part of {@link ReplacementServer}): GET on the COP
 * address (/sdkserver/getCop), the test COP address (/android/getdatadebug/) or the COP cover
 * address (/sdkserver/getCoverCop) with gameId answers {code:0, data:{...}}: the COP kept for that
 * address and game, with the set kept for the templateId merged over it when one is asked for.
 * The sets are put with {@link #put} (in memory).
 */
public final class CopService {
    private static final Map<String, JsonObject> sets = new ConcurrentHashMap<>();

    static void register(HttpServer server) {
        for (String path : new String[]{"/sdkserver/getCop", "/sdkserver/getCoverCop", "/android/getdatadebug/"}) {
            server.createContext(path, CopService::handle);
        }
    }

    /** Keeps the COP set of an address and game (templateId null), or of one template there. */
    public static void put(String path, String gameId, String templateId, JsonObject cop) {
        sets.put(path + "|" + gameId + "|" + templateId, cop);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = ReplacementServer.query(exchange);
        String key = exchange.getHttpContext().getPath() + "|" + query.get("gameId") + "|";
        JsonObject data = new JsonObject();
        for (String part : new String[]{key + null, key + query.get("templateId")}) {
            JsonObject set = sets.get(part);
            if (set != null) {
                for (JsonObject.Member member : set) {
                    data.set(member.getName(), member.getValue());
                }
            }
        }
        ReplacementServer.respond(exchange, new JsonObject().add("code", 0).add("data", data).toString());
    }
}
