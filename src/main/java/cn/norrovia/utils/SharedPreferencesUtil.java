/*
 * Reads and writes single keys in named preference files through one shared instance. Each call
 * opens the file in private mode through the given context. Reads return def when the key is
 * absent. Writes use apply, so the value is visible to later reads at once while the disk write
 * happens in the background.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Reads and writes values in named preference files.
 */
public class SharedPreferencesUtil {
    /**
     * Created eagerly and holds no state, so any thread may share it.
     */
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public int getInt(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public Map<String, ?> getAll(Context context, String file) {
        return prefs(context, file).getAll();
    }

    public void putBoolean(Context context, String file, String key, boolean value) {
        // apply returns before the file is written, so a process death right after may lose the
        // value.
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).apply();
    }
}
