/*
 * Builds a new mutable raw HashMap holding one key-value pair on each call.
 */
package models;

import java.util.HashMap;

/**
 * 键值工具类
 */
public final class MapBuilder {

    public static HashMap of(String key, String value) {
        HashMap hashMap = new HashMap();
        hashMap.put(key, value);
        return hashMap;
    }
}
