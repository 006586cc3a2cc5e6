package cn.norrovia.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Ids of this install: the flag ApplicationULCloudStorage sets, and the install id that marks
 * which device a cloud save came from.
 */
public class ULUserId {
    public static boolean cloudStorageEnabled;

    /** A random id made once per install and kept in the preferences. */
    public static synchronized String get(Context context) {
        String id = SharedPreferencesUtil.getInstance().getString(context, ULStorage.FILE_NAME, "ULUserId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtil.getInstance().putString(context, ULStorage.FILE_NAME, "ULUserId", id);
        }
        return id;
    }
}
