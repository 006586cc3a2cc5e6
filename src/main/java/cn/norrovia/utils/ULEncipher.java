package cn.norrovia.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the leaderboard payloads: Base64 of the UTF-8 text, which the server decodes.
 */
public class ULEncipher {
    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
