package cn.norrovia.utils;

import android.content.Context;

/**
 * The game's local key-value storage.
 */
public class ULStorage {
    public static final String FILE_NAME = "ULStorage";

    public interface ReadCallback {
        void onResult(String value);
    }

    /** Hands the stored value, or null, to the callback. */
    public static void read(Context context, String key, ReadCallback callback) {
        callback.onResult(SharedPreferencesUtil.getInstance().getString(context, FILE_NAME, key, null));
    }

    public static void write(Context context, String key, String value) {
        SharedPreferencesUtil.getInstance().putString(context, FILE_NAME, key, value);
    }
}
