package cn.norrovia.utils;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.Keep;

import cn.norrovia.base.AppLogger;
import cn.norrovia.base.NorroVia;

import java.lang.reflect.Method;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

@Keep
public class ULDeviceTool {
    /**
     * Serves both as the shared preferences store name for the cached ANDROID_ID and, through TAG,
     * as the log tag.
     */
    private static final String SHARE_NAME = "ULDeviceTool";
    private static final String TAG = SHARE_NAME;

    /**
     * When access is denied the caller gets a fresh empty ArrayList, not null, so callers can
     * iterate the result without a check.
     */
    public static List<PackageInfo> getInstalledPackages(int flags) {
        AppLogger.printTagLog(TAG, "getInstalledPackages:flags=" + flags);
        if (NorroVia.isAccessAllowed()) {
            PackageManager packageManager = NorroVia.getApplication().getPackageManager();
            return packageManager.getInstalledPackages(flags);
        }
        return new ArrayList<>();
    }

    /**
     * The PackageManager overload taking PackageInfoFlags exists only from API 33. Below TIRAMISU
     * the call is skipped, so an empty list comes back even when access is allowed.
     */
    public static List<PackageInfo> getInstalledPackages(PackageManager.PackageInfoFlags flags) {
        AppLogger.printTagLog(TAG, "getInstalledPackages:flags=" + flags);
        if (NorroVia.isAccessAllowed()) {
            PackageManager packageManager = NorroVia.getApplication().getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                return packageManager.getInstalledPackages(flags);
        }
        return new ArrayList<>();
    }


    /**
     * Same gate as the package listing: the real list only when access is allowed, otherwise a new
     * empty list.
     */
    public static List<ApplicationInfo> getInstalledApplications(int flags) {
        AppLogger.printTagLog(TAG, "getInstalledApplications:flags=" + flags);
        if (NorroVia.isAccessAllowed()) {
            PackageManager packageManager = NorroVia.getApplication().getPackageManager();
            return packageManager.getInstalledApplications(flags);
        }
        return new ArrayList<>();
    }


    /**
     * As with the flags-object package overload, the list is empty below API 33 whatever the
     * access state.
     */
    public static List<ApplicationInfo> getInstalledApplications(PackageManager.ApplicationInfoFlags flags) {
        AppLogger.printTagLog(TAG, "getInstalledApplications:flags=" + flags);
        if (NorroVia.isAccessAllowed()) {
            PackageManager packageManager = NorroVia.getApplication().getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                return packageManager.getInstalledApplications(flags);
        }
        return new ArrayList<>();
    }


    /**
     * For ANDROID_ID the cache is checked before any gate, so a stored value wins even when
     * allowGetAndroidId is now off. Any other name is read from Settings.Secure only when
     * isAccessAllowed() holds. Every refused path ends at the shared return null.
     */
    public static String getSettingsSecureString(ContentResolver contentResolver, String name) {
        AppLogger.printLog("获取:" + name);
        switch (name) {
            case Settings.Secure.ANDROID_ID:
                // A null default means nothing was ever stored, which keeps that case apart from a
                // stored empty string.
                String android_id = SharedPreferencesUtil.getInstance().getString(NorroVia.getApplication(), SHARE_NAME, name, null);
                if (android_id != null) {
                    return android_id;
                }
                if (NorroVia.allowGetAndroidId) {
                    //开启未保存本地后才能访问获取工具
                    String tempValue = Settings.Secure.getString(contentResolver, name);
                    // A missing setting is stored as "", so later calls return "" from the cache
                    // without reading again. This first call still returns the raw value, which
                    // may be null.
                    SharedPreferencesUtil.getInstance().putString(NorroVia.getApplication(), SHARE_NAME, name, tempValue == null ? "" : tempValue);
                    return tempValue;
                }
                // With no cached value and the flag off, control leaves the switch and the caller
                // gets null.
                break;
            default:
                if (NorroVia.isAccessAllowed()) {
                    return Settings.Secure.getString(contentResolver, name);
                }
        }

        return null;
    }


    /**
     * Formats the three arguments for the log. A null array adds nothing, an empty array adds only
     * ",param3=", and {1, "a"} becomes ",param3=[<1><a>]". The name argument becomes the log tag.
     */
    private static void log(String name, int param1, int param2, Object[] param3) {
        StringBuilder stringBuilder = new StringBuilder().append("getobjresult:param1=")
                .append(param1).append(",param2=").append(param2);
        if (param3 != null) {
            stringBuilder.append(",param3=");
            if (param3.length > 0) {
                stringBuilder.append("[");
            }
            for (Object o : param3) {
                stringBuilder.append("<").append(o).append(">");
            }
            if (param3.length > 0) {
                stringBuilder.append("]");
            }
        }
        AppLogger.printTagLog(name, stringBuilder.toString());
    }

    /**
     * Resolves the static method of the same name with signature (int, int, Object[]) in yaq.pro
     * on every call, with no caching. Any failure ends as 0 after the stack trace is printed: a
     * missing class or method, an exception inside the target, or a null result failing the
     * unboxing cast. A denied call also gives 0, so a real 0 can't be told from a failure.
     */
    public static int getIresult(int param1, int param2, Object[] param3) {
        log("getIresult", param1, param2, param3);
        if (NorroVia.isAccessAllowed()) {
            try {
                Class clz = Class.forName("yaq" + "." + "pro");
                Method md = clz.getDeclaredMethod("getIresult", int.class, int.class, Object[].class);
                // Allows the call even when the target method isn't public.
                md.setAccessible(true);
                return (int) md.invoke(null, param1, param2, param3);
            } catch (Exception ew) {
                ew.printStackTrace();
            }
            return 0;
        } else {
            return 0;
        }
    }


    /**
     * Blank value that invoke returns in place of the TelephonyManager and WifiInfo string
     * identifiers.
     */
    public static String getEmptyString() {
        return "";
    }

    /**
     * Same reflective pattern as getIresult for a byte result, with 0 on denial or any failure.
     */
    public static byte getBresult(int param1, int param2, Object[] param3) {
        log("getBresult", param1, param2, param3);
        if (NorroVia.isAccessAllowed()) {
            try {
                Class clz = Class.forName("yaq" + "." + "pro");
                Method md = clz.getDeclaredMethod("getBresult", int.class, int.class, Object[].class);
                md.setAccessible(true);
                // The cast from Object needs a Byte object. An Integer result, even 5, fails the
                // cast and is turned into 0 by the catch.
                return (byte) md.invoke(null, param1, param2, param3);
            } catch (Exception ew) {
                ew.printStackTrace();
            }
            return 0;
        } else {
            return 0;
        }
    }


    /**
     * Char variant of the same pattern: the target must return a Character, and the fallback is
     * the char with code 0.
     */
    public static char getCresult(int param1, int param2, Object[] param3) {
        log("getCresult", param1, param2, param3);
        if (NorroVia.isAccessAllowed()) {
            try {
                Class clz = Class.forName("yaq" + "." + "pro");
                Method md = clz.getDeclaredMethod("getCresult", int.class, int.class, Object[].class);
                md.setAccessible(true);
                return (char) md.invoke(null, param1, param2, param3);
            } catch (Exception ew) {
                ew.printStackTrace();
            }
            return 0;
        } else {
            return 0;
        }
    }


    /**
     * Double variant: the result must be a Double object, and denial or failure gives 0.0.
     */
    public static double getDresult(int param1, int param2, Object[] param3) {
        log("getDresult", param1, param2, param3);
        if (NorroVia.isAccessAllowed()) {
            try {
                Class clz = Class.forName("yaq" + "." + "pro");
                Method md = clz.getDeclaredMethod("getDresult", int.class, int.class, Object[].class);
                md.setAccessible(true);
                return (double) md.invoke(null, param1, param2, param3);
            } catch (Exception ew) {
                ew.printStackTrace();
            }
            return 0;
        } else {
            return 0;
        }
    }


    /**
     * Float variant: the result must be a Float object, and denial or failure gives 0.0f.
     */
    public static float getFresult(int param1, int param2, Object[] param3) {
        log("getFresult", param1, param2, param3);
        if (NorroVia.isAccessAllowed()) {
            try {
                Class clz = Class.forName("yaq" + "." + "pro");
                Method md = clz.getDeclaredMethod("getFresult", int.class, int.class, Object[].class);
                md.setAccessible(true);
                return (float) md.invoke(null, param1, param2, param3);
            } catch (Exception ew) {
                ew.printStackTrace();
            }
            return 0;
        } else {
            return 0;
        }
    }


    /**
     * Long variant: the result must be a Long object, and denial or failure gives 0L.
     */
    public static long getJresult(int param1, int param2, Object[] param3) {
        log("getJresult", param1, param2, param3);
        if (NorroVia.isAccessAllowed()) {
            try {
                Class clz = Class.forName("yaq" + "." + "pro");
                Method md = clz.getDeclaredMethod("getJresult", int.class, int.class, Object[].class);
                md.setAccessible(true);
                return (long) md.invoke(null, param1, param2, param3);
            } catch (Exception ew) {
                ew.printStackTrace();
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Short variant: the result must be a Short object, and denial or failure gives 0.
     */
    public static short getSresult(int param1, int param2, Object[] param3) {
        log("getSresult", param1, param2, param3);
        if (NorroVia.isAccessAllowed()) {
            try {
                Class clz = Class.forName("yaq" + "." + "pro");
                Method md = clz.getDeclaredMethod("getSresult", int.class, int.class, Object[].class);
                md.setAccessible(true);
                return (short) md.invoke(null, param1, param2, param3);
            } catch (Exception ew) {
                ew.printStackTrace();
            }
            return 0;
        } else {
            return 0;
        }
    }


    /**
     * Nothing is returned, so denial and failure are both silent to the caller except for the
     * printed stack trace.
     */
    public static void getVresult(int param1, int param2, Object[] param3) {
        log("getVresult", param1, param2, param3);
        if (NorroVia.isAccessAllowed()) {
            try {
                Class clz = Class.forName("yaq" + "." + "pro");
                Method md = clz.getDeclaredMethod("getVresult", int.class, int.class, Object[].class);
                md.setAccessible(true);
                md.invoke(null, param1, param2, param3);
            } catch (Exception ew) {
                ew.printStackTrace();
            }
        }
    }


    /**
     * Boolean variant: the result must be a Boolean object, and denial or failure gives false.
     */
    public static boolean getZresult(int param1, int param2, Object[] param3) {
        log("getZresult", param1, param2, param3);
        if (NorroVia.isAccessAllowed()) {
            try {
                Class clz = Class.forName("yaq" + "." + "pro");
                Method md = clz.getDeclaredMethod("getZresult", int.class, int.class, Object[].class);
                md.setAccessible(true);
                return (boolean) md.invoke(null, param1, param2, param3);
            } catch (Exception ew) {
                ew.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * The result is passed through without a cast, so any type, including null, reaches the
     * caller. Null is also the answer on denial or failure.
     */
    public static Object getobjresult(int param1, int param2, Object[] param3) {
        log("getobjresult", param1, param2, param3);
        if (NorroVia.isAccessAllowed()) {
            try {
                Class clz = Class.forName("yaq" + "." + "pro");
                Method md = clz.getDeclaredMethod("getobjresult", int.class, int.class, Object[].class);
                md.setAccessible(true);
                return md.invoke(null, param1, param2, param3);
            } catch (Exception ew) {
                ew.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }


    /**
     * Null stands in for a missing hardware address; invoke returns it for
     * NetworkInterface.getHardwareAddress.
     */
    public static byte[] getNullByteArray() {
        return null;
    }


    /**
     * Builds a new empty list on each call, so the caller can't see any interface address.
     */
    public static List<InterfaceAddress> getInterfaceAddress() {
        return new ArrayList<>();
    }


    /**
     * Zero that invoke returns for getNetworkType and getIpAddress. It is boxed to an Integer
     * there, so callers expecting an int can still unbox it.
     */
    public static int getZeroInt() {
        return 0;
    }

    // Reflective call hook: device identifier getters return blank values instead of the real ones
    public static Object invoke(Method method, Object receiver, Object[] args) throws Exception {
        // Receivers are matched by exact runtime class name, so subclasses go through to the real
        // call; the package manager, always a subclass at run time, is matched by type. Static
        // calls pass a null receiver and are never intercepted.
        if (receiver != null) {
            // The listed TelephonyManager getters answer "" and getNetworkType answers 0. Any
            // other method name leaves the switch and reaches the real call at the end.
            if (receiver.getClass().getName().equals(TelephonyManager.class.getName())) {
                switch (method.getName()) {
                    case "getDeviceId":
                    case "getImei":
                    case "getSimOperator":
                    case "getSimOperatorName":
                    case "getNetworkOperator":
                    case "getNetworkOperatorName":
                    case "getSubscriberId":
                        AppLogger.printLog("invoke:class:" + receiver.getClass().getName() + ";->" + method.getName());
                        return ULDeviceTool.getEmptyString();
                    case "getNetworkType":
                        AppLogger.printLog("invoke:class:" + receiver.getClass().getName() + ";->" + method.getName());
                        return ULDeviceTool.getZeroInt();
                }
            } else if (receiver.getClass().getName().equals(WifiInfo.class.getName())) {
                // The WifiInfo network and hardware identifiers answer "", and getIpAddress
                // answers 0, so a caller that unboxes an int still works.
                switch (method.getName()) {
                    case "getSSID":
                    case "getBSSID":
                    case "getMacAddress":
                        AppLogger.printLog("invoke:class:" + receiver.getClass().getName() + ";->" + method.getName());
                        return ULDeviceTool.getEmptyString();
                    case "getIpAddress":
                        AppLogger.printLog("invoke:class:" + receiver.getClass().getName() + ";->" + method.getName());
                        return ULDeviceTool.getZeroInt();
                }
            } else if (receiver.getClass().getName().equals(NetworkInterface.class.getName())) {
                // Only getHardwareAddress is intercepted. Null is also what the real method
                // returns when no address exists, so callers already handle it.
                switch (method.getName()) {
                    case "getHardwareAddress":
                        AppLogger.printLog("invoke:class:" + receiver.getClass().getName() + ";->" + method.getName());
                        return ULDeviceTool.getNullByteArray();
                }
            } else if (receiver instanceof PackageManager) {
                switch (method.getName()) {
                    case "getInstalledPackages":
                    case "getInstalledApplications":
                        if (!NorroVia.isAccessAllowed()) {
                            return new ArrayList<>();
                        }

                }
            }
        }

        // The log names the declaring class, not the receiver's. An exception thrown by the target
        // reaches the caller wrapped in InvocationTargetException.
        AppLogger.printLog("invoke:class:" + method.getDeclaringClass().getName() + ";->" + method.getName());
        return method.invoke(receiver, args);
    }


}
