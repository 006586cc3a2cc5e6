package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * REPLACEMENT for the maker's cloud-save service (part of {@link ReplacementServer}): keeps one
 * save per gameId + userId in memory, as ULCloudStorage speaks it.
 * <ul>
 * <li>GET /cloud/getuserdatav8?gameId&amp;userId&amp;...: binary reply: code byte (1 = save follows,
 * 2 = no save), int32 little-endian version, int32 little-endian token, then the stored body.</li>
 * <li>POST /cloud/saveuserdatav8?gameId&amp;userId&amp;version&amp;token&amp;...: stores the (compressed)
 * body as sent when the token is the one the download gave; JSON reply {code:1|0, msg}.</li>
 * </ul>
 */
public final class CloudService {
    private static final class Save {
        final int token = new SecureRandom().nextInt(Integer.MAX_VALUE);
        int version;
        byte[] body;
    }

    private static final Map<String, Save> saves = new HashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/cloud/getuserdatav8", CloudService::get);
        server.createContext("/cloud/saveuserdatav8", CloudService::save);
    }

    private static Save save(Map<String, String> q) {
        String key = q.get("gameId") + "/" + q.get("userId");
        synchronized (saves) {
            return saves.computeIfAbsent(key, k -> new Save());
        }
    }

    private static void get(HttpExchange exchange) throws IOException {
        Map<String, String> q = ReplacementServer.query(exchange);
        if (!q.containsKey("gameId") || !q.containsKey("userId")) {
            ReplacementServer.respond(exchange, 200, new byte[]{0});
            return;
        }
        Save save = save(q);
        byte[] body;
        int version;
        synchronized (save) {
            body = save.body == null ? new byte[0] : save.body;
            version = save.version;
        }
        ByteBuffer reply = ByteBuffer.allocate(9 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        reply.put((byte) (body.length > 0 ? 1 : 2)).putInt(version).putInt(save.token).put(body);
        ReplacementServer.respond(exchange, 200, reply.array());
    }

    private static void save(HttpExchange exchange) throws IOException {
        Map<String, String> q = ReplacementServer.query(exchange);
        byte[] body = ReplacementServer.readBody(exchange);
        if (!q.containsKey("gameId") || !q.containsKey("userId") || body.length == 0) {
            ReplacementServer.respond(exchange, "{\"code\":0,\"msg\":\"missing gameId, userId or save\"}");
            return;
        }
        Save save = save(q);
        if (!String.valueOf(save.token).equals(q.get("token"))) {
            ReplacementServer.respond(exchange, "{\"code\":0,\"msg\":\"token mismatch\"}");
            return;
        }
        synchronized (save) {
            save.version = Integer.parseInt(q.getOrDefault("version", "0"));
            save.body = body;
        }
        ReplacementServer.respond(exchange, "{\"code\":1,\"msg\":\"ok\"}");
    }
}
