package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.norrovia.base.ParamConfig;
import cn.norrovia.base.ULConfig;

/**
 * Static helpers: JSON getters that accept a null object, settings and COP readers, toasts,
 * alerts and device facts.
 */
public class ULTool {

    // ---- JSON ----

    public static JsonValue getValue(JsonObject obj, String key) {
        return obj == null || key == null ? null : obj.get(key);
    }

    public static String getString(JsonObject obj, String key, String def) {
        return valueToString(getValue(obj, key), def);
    }

    public static int getInt(JsonObject obj, String key, int def) {
        return toInt(getValue(obj, key), def);
    }

    public static double getDouble(JsonObject obj, String key, double def) {
        JsonValue v = getValue(obj, key);
        try {
            if (v != null && v.isNumber()) {
                return v.asDouble();
            }
            if (v != null && v.isString()) {
                return Double.parseDouble(v.asString());
            }
        } catch (RuntimeException ignored) {
        }
        return def;
    }

    public static boolean getBoolean(JsonObject obj, String key, boolean def) {
        JsonValue v = getValue(obj, key);
        if (v == null) {
            return def;
        }
        if (v.isBoolean()) {
            return v.asBoolean();
        }
        if (v.isNumber()) {
            return v.asDouble() != 0;
        }
        if (v.isString()) {
            return "true".equalsIgnoreCase(v.asString()) || "1".equals(v.asString());
        }
        return def;
    }

    public static JsonObject getJsonObject(JsonObject obj, String key, JsonObject def) {
        return toJsonObject(getValue(obj, key), def);
    }

    public static JsonArray getJsonArray(JsonObject obj, String key, JsonArray def) {
        JsonValue v = getValue(obj, key);
        if (v != null && v.isString()) {
            v = parseJson(v.asString());
        }
        return v != null && v.isArray() ? v.asArray() : def;
    }

    /** An object, or JSON text of an object; anything else gives def. */
    public static JsonObject toJsonObject(JsonValue value, JsonObject def) {
        if (value != null && value.isString()) {
            value = parseJson(value.asString());
        }
        return value != null && value.isObject() ? value.asObject() : def;
    }

    public static int toInt(JsonValue v, int def) {
        try {
            if (v != null && v.isNumber()) {
                return (int) v.asDouble();
            }
            if (v != null && v.isString()) {
                return Integer.parseInt(v.asString().trim());
            }
        } catch (RuntimeException ignored) {
        }
        return def;
    }

    /** A string as it is, null as def, any other value as its JSON text. */
    public static String valueToString(JsonValue v, String def) {
        if (v == null || v.isNull()) {
            return def;
        }
        return v.isString() ? v.asString() : v.toString();
    }

    /** Copies the members of source into target (existing ones only when overwrite). */
    public static JsonObject mergeJson(JsonObject target, JsonObject source, boolean overwrite) {
        if (target == null) {
            return source;
        }
        if (source != null) {
            for (JsonObject.Member member : source) {
                if (overwrite || target.get(member.getName()) == null) {
                    target.set(member.getName(), member.getValue());
                }
            }
        }
        return target;
    }

    /** The parsed value, or null when the text is not JSON. */
    public static JsonValue parseJson(String text) {
        try {
            return Json.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isValidString(String s) {
        return s != null && !s.isEmpty();
    }

    /** The arguments of a report event as a JSON array of strings. */
    public static JsonArray buildEventArgs(String[] args) {
        JsonArray array = new JsonArray();
        for (String arg : args) {
            array.add(arg);
        }
        return array;
    }

    // ---- settings and COP ----

    public static JsonObject getConfigJson() {
        return ULConfig.configJson;
    }

    public static String getConfigString(String key, String def) {
        return getString(ULConfig.configJson, key, def);
    }

    public static String getConfigString(JsonObject config, String key, String def) {
        return getString(config, key, def);
    }

    public static int getConfigInt(String key, int def) {
        return getInt(ULConfig.configJson, key, def);
    }

    public static boolean getConfigBoolean(String key, boolean def) {
        return getBoolean(ULConfig.configJson, key, def);
    }

    public static JsonObject getConfigJsonObject(String key, JsonObject def) {
        return getJsonObject(ULConfig.configJson, key, def);
    }

    public static String getCopString(String key, String def) {
        return getString(ParamConfig.getEffectiveConfig(), key, def);
    }

    public static int getCopInt(String key, int def) {
        return getInt(ParamConfig.getEffectiveConfig(), key, def);
    }

    // ---- UI ----

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void showToast(final Context context, final String msg) {
        runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public static void showAlert(final Activity activity, final String title, final String msg) {
        runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show());
    }

    // ---- device ----

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
