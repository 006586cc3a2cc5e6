/*
 * Gathers facts about the device and the app, and derives strings from them: the MIUI version plus
 * tablet and XSpace checks through reflection on system classes, a clock value shifted by a stored
 * offset, price formatting, hashes of signatures and strings, and a randomized hash-slice query
 * fragment. Every method first passes its arguments to PatchProxy and returns the patched result
 * when isSupported is set; otherwise it runs its own body. The MIUI checks share
 * cachedMiuiVersion, which getMiuiVersionCode fills. buildQueryParams relies on nextRandomInt, and
 * getSignatureInfo relies on hmacDigest.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.gamecenter.sdk.basetool.PreferenceStore;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

public class SocketTouch {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final int PAD_MIN_VERSION = 4;
    private static final int XSPACE_MIN_VERSION = 6;

    /**
     * Stays -1 until a read succeeds, so a failed parse is retried on the next call; a successful
     * read of "0" is cached too, and isMiui then stays false without rereading.
     */
    private static int cachedMiuiVersion = -1; // 0 means non-MIUI

    public static int nextRandomInt(int i) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(i)}, null, changeQuickRedirect,
                true, 1942, new Class[]{Integer.TYPE}, Integer.TYPE);
        // Returns a value from 1 to i inclusive, so i=20 gives 1..20; Random.nextInt throws
        // IllegalArgumentException when i is zero or negative.
        return proxy.isSupported ? ((Integer) proxy.result).intValue() : new Random().nextInt(i) + 1;
    }

    public static String generateUuidHash() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                1940, new Class[0], String.class);
        // Hashes the string form of a fresh random UUID, so repeated calls give different values.
        return proxy.isSupported ? (String) proxy.result : MD5.toMd5String(UUID.randomUUID().toString().getBytes());
    }

    public static boolean isTablet() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                1951, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        boolean tablet = false;
        try {
            // Reads the static IS_TABLET field by reflection; if the class is absent or anything
            // else fails, the catch returns false.
            Class<?> cls = Class.forName("miui.os.Build");
            return ((Boolean) cls.getField("IS_TABLET").get(cls)).booleanValue();
        } catch (Exception e) {
            return tablet;
        }
    }

    private static int getMiuiVersionCode() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1949, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        if (cachedMiuiVersion < 0) {
            try {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                // The two-argument get makes a missing property read as "0"; a non-numeric value
                // throws inside the try and leaves the cache at its previous value.
                cachedMiuiVersion = Integer.parseInt((String) cls.getMethod("get", String.class, String.class).invoke(cls, "ro.miui.ui.version.code", "0"));
            } catch (Exception e) {
            }
        }
        return cachedMiuiVersion;
    }

    public static String getTimeDiff() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1939, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // The stored difftime is subtracted from the current epoch milliseconds, so now 1000500
        // with difftime 500 gives "1000000"; with no stored value the raw clock is returned, and a
        // non-numeric stored value makes Long.valueOf throw NumberFormatException out of this
        // method.
        String diffTime = PreferenceStore.getInstance().getString("difftime");
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        if (!TextUtils.isEmpty(diffTime)) {
            return String.valueOf(timeInMillis - Long.valueOf(diffTime).longValue());
        }
        return String.valueOf(timeInMillis);
    }

    private static String getSystemProperty(String key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, 1950, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        try {
            // Unlike getMiuiVersionCode, this calls the one-argument get and turns any reflection
            // failure into an empty string.
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isInXSpace(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1947, new Class[]{Context.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // The XSpace lookup runs only when the MIUI version code is at least 6; otherwise, or when
        // the call fails or returns a non-Boolean, the result is false.
        if (isXSpaceSupported(context)) {
            try {
                int myUid = android.os.Process.myUid();
                Class<?> cls = Class.forName("miui.securityspace.XSpaceUserHandle");
                Object invoke = cls.getMethod("isUidBelongtoXSpace", Integer.TYPE).invoke(cls, Integer.valueOf(myUid));
                if (invoke instanceof Boolean) {
                    return ((Boolean) invoke).booleanValue();
                }
            } catch (Throwable th) {
            }
        }
        return false;
    }

    public static boolean isMiui(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1948, new Class[]{Context.class}, Boolean.TYPE);
        // Any positive version code counts as MIUI; both 0 and the unread -1 give false.
        return proxy.isSupported ? ((Boolean) proxy.result).booleanValue() : getMiuiVersionCode() > 0;
    }

    public static String formatFenToYuan(long fen) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Long(fen)}, null, changeQuickRedirect, true, 1943, new Class[]{Long.TYPE}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String yuan = String.valueOf(fen / 100);
        // Whole amounts keep the integer form and others get two decimals: 1200 gives "12", 1234
        // gives "12.34", -150 gives "-1.50"; String.format uses the default locale, so the decimal
        // separator can vary.
        return ((double) fen) % 100.0d != 0.0d ? String.format("%.2f", Double.valueOf(((double) fen) / 100.0d)) : yuan;
    }

    public static boolean isXSpaceSupported(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1946, new Class[]{Context.class}, Boolean.TYPE);
        // Uses the same threshold as XSPACE_MIN_VERSION, written literally, so this and isInXSpace
        // agree.
        return proxy.isSupported ? ((Boolean) proxy.result).booleanValue() : getMiuiVersionCode() >= 6;
    }

    public static String sha1Short(String input) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{input}, null, changeQuickRedirect, true, 1952, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        try {
            // Flag 8 is Base64.URL_SAFE; the 20-byte SHA-1 digest encodes to 28 characters, of
            // which the first 16 are kept. A null input throws NullPointerException, which is
            // caught and returned as "".
            return Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(input.getBytes()), 8).substring(0, 16);
        } catch (Exception e) {
            return "";
        }
    }

    public static String buildQueryParams(String first, String second) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{first, second}, null, changeQuickRedirect, true, 1941, new Class[]{String.class, String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        StringBuilder sb = new StringBuilder();
        // Empty or null parts become empty strings, so ("a", null) hashes "a_" and (null, null)
        // hashes "_".
        sb.append(TextUtils.isEmpty(first) ? "" : first);
        sb.append("_");
        sb.append(TextUtils.isEmpty(second) ? "" : second);
        String hash = MD5.toMd5Hex(sb.toString().getBytes());
        // p1 is a random slice of the hash, p2 carries its start and length
        int start = nextRandomInt(20);
        // start falls in 1..20 and length in 1..(hash length − start), so the slice ends inside
        // the hash; with a 32-character hash, start 5 and length 10 give substring(5, 15) and
        // "&p2=5.10".
        int length = nextRandomInt(hash.length() - start);
        return "&p1=" + hash.substring(start, start + length) + "&p2=" + start + "." + length;
    }

    private static String hmacDigest(byte[] bytes) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bytes}, null, changeQuickRedirect, true, 1938, new Class[]{byte[].class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        if (bytes == null) {
            return null;
        }
        // Hex-encodes the bytes, hashes the UTF-8 bytes of that hex text with MD5, and hex-encodes
        // the digest, so the result depends only on the input bytes.
        String sb = HmacSHA1Encryption.toHex(bytes).toString();
        try {
            return HmacSHA1Encryption.toHex(MD5.toMd5Bytes(sb.getBytes("UTF-8"))).toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static boolean isTabletDevice(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1944, new Class[]{Context.class}, Boolean.TYPE);
        // True only when the version code is at least 4 and the build class reports a tablet;
        // isMiuiPadVersion is checked first, so the reflection in isTablet is skipped when the
        // version check fails.
        return proxy.isSupported ? ((Boolean) proxy.result).booleanValue() : isMiuiPadVersion(context) && isTablet();
    }

    public static String[] getSignatureInfo(Context context, String packageName) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, packageName}, null, changeQuickRedirect, true, 1937, new Class[]{Context.class, String.class}, String[].class);
        if (proxy.isSupported) {
            return (String[]) proxy.result;
        }
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, which is needed for packageInfo.signatures
            // to be filled.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
            if (packageInfo == null) {
                return null;
            }
            String[] info = new String[2];
            // Only the first signing certificate is digested; index 0 holds that digest and index
            // 1 the version code as text, and a package that is not installed gives null instead.
            info[0] = hmacDigest(packageInfo.signatures[0].toByteArray());
            info[1] = "" + packageInfo.versionCode;
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean isMiuiPadVersion(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1945, new Class[]{Context.class}, Boolean.TYPE);
        // Uses the same threshold as PAD_MIN_VERSION, written literally; version codes below 4,
        // including the unread -1, make isTabletDevice false.
        return proxy.isSupported ? ((Boolean) proxy.result).booleanValue() : getMiuiVersionCode() >= 4;
    }
}
