package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.pay.QueryOrderCallback;

import java.util.UUID;

/**
 * STAND-IN for the Xiaomi game-center SDK (sign-in, billing, exit). Sign-in answers a local
 * account kept in this device's preferences; billing answers unpaid (-18003) and the order
 * query WAIT_BUYER_PAY; exit answers confirm (10001). Answers come on the main looper, as the
 * SDK's own dialogs would give them. Only test code may set {@link #paid}.
 */
public class MiCommplatform {
    private static final String TAG = "MiStandIn";
    private static final MiCommplatform instance = new MiCommplatform();
    /** Test switch: billing answers paid (0) and the order query TRADE_SUCCESS. No run path sets it. */
    public static boolean paid;
    /** The player cancels the next sign-in (-12); set by tests or, for a run, by -DmiCancelLogin=true. */
    public static boolean cancelNextLogin = Boolean.getBoolean("miCancelLogin");
    private boolean userAgreed;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("mi_stand_in_account", Activity.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
            prefs.edit().putString("uid", uid).apply();
        }
        final MiAccountInfo account = new MiAccountInfo(uid, "mi_" + uid.substring(Math.max(0, uid.length() - 4)));
        final int code = !userAgreed ? -102 : cancelNextLogin ? -12 : 0;
        cancelNextLogin = false;
        Log.i(TAG, "miLogin -> " + code);
        post(() -> listener.finishLoginProcess(code, code == 0 ? account : null));
    }

    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        final int code = paid ? 0 : -18003;
        Log.i(TAG, "miUniPay " + info.getCpOrderId() + " " + info.getProductCode() + " x" + info.getCount() + " -> " + code);
        post(() -> listener.finishPayProcess(code));
    }

    public void queryOrderStatus(String cpOrderId, QueryOrderCallback callback) {
        final String status = paid ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY";
        Log.i(TAG, "queryOrderStatus " + cpOrderId + " -> " + status);
        post(() -> callback.queryResult(status));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        post(() -> listener.onExit(10001));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
