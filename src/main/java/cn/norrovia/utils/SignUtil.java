package cn.norrovia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The app's signing certificate: its digest by algorithm name, and its hash.
 */
public class SignUtil {

    static Signature signature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return signatures == null || signatures.length == 0 ? null : signatures[0];
        } catch (Exception e) {
            return null;
        }
    }

    /** The certificate's digest in hex by the algorithm named; "" without a certificate or for a name no digest has. */
    public static String getSign(Context context, String algorithm) {
        Signature signature = signature(context);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(signature.toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSignHash(Context context) {
        Signature signature = signature(context);
        return signature == null ? "" : String.valueOf(signature.hashCode());
    }
}
