package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * Builds the two-field reply object ({code, msg}) the modules send to the game.
 */
public class JsonHelper {
    public static JsonObject create(String k1, int v1, String k2, String v2) {
        return new JsonObject().add(k1, v1).add(k2, v2);
    }
}
