package cn.norrovia.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResUtils {

    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, name, "array");
    }

    /** The string resource of that name, or def when there is none. */
    public static String getString(Context context, String name, String def) {
        int id = getStringId(context, name);
        return id == 0 ? def : context.getString(id);
    }
}
