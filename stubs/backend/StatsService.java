package backend;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * REPLACEMENT for the maker's statistics and feedback back end: each JSON object POSTed to a
 * path under /statistics or /feedback is kept in memory under that path; a GET of the path
 * returns what it holds as a JSON array.
 */
public final class StatsService {
    private static final Map<String, JsonArray> stored = new HashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/statistics", StatsService::handle);
        server.createContext("/feedback", StatsService::handle);
    }

    /** The objects received at that path, oldest first. */
    public static synchronized JsonArray received(String path) {
        return Json.parse(stored.getOrDefault(path, new JsonArray()).toString()).asArray();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            ReplacementServer.respond(exchange, received(path).toString());
            return;
        }
        JsonValue body;
        try {
            body = Json.parse(new String(ReplacementServer.readBody(exchange), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null || !body.isObject()) {
            ReplacementServer.respond(exchange, 400, "{\"code\":0,\"msg\":\"not a JSON object\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (StatsService.class) {
            stored.computeIfAbsent(path, p -> new JsonArray()).add(body);
        }
        ReplacementServer.respond(exchange, "{\"code\":1}");
    }
}
