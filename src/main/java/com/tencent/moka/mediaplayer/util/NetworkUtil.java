/*
 * Reads network, operator, app and device facts from Android services and turns them into the
 * small integer codes the player uses to choose streams and to report stats. A network type is
 * computed fresh for each call, apart from the no-argument getNetworkType, which keeps the last
 * value that updateNetworkType stored. Several methods are aliases that return the same value. A
 * null context gives 0, an empty string or no network in most methods, but getScreenWidth and
 * getScreenHeight require a context.
 */
package com.tencent.moka.mediaplayer.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.moka.mediaplayer.config.TencentVideo;

/**
 * The network and device facts the player decides and reports with. Network types: 0 none,
 * 1 wifi, 2 2G, 3 3G, 4 4G, 5 another network. Definition levels: 1 sd, 2 hd, 3 shd, 4 fhd.
 */
public class NetworkUtil {

    /**
     * -1 means not computed yet. It is volatile because the writes in updateNetworkType and the
     * reads in getNetworkType() can come from different threads.
     */
    private static volatile int networkType = -1;

    /**
     * A null context or a missing service yields null, which callers treat as no network.
     */
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any connected network that is neither wifi nor mobile, such as ethernet, counts as 5.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        // Only the listed subtypes map to 2 or 4. Every other mobile subtype, including unknown
        // ones, counts as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 3;
        }
    }

    /** The type found by the last update, found now if there was none. */
    public static int getNetworkType() {
        // Computes the value only on first use. After that it returns the stored value even if the
        // network has changed, until updateNetworkType or refreshNetworkState runs again.
        if (networkType < 0) {
            updateNetworkType(TencentVideo.getApplicationContext());
        }
        return networkType;
    }

    public static void updateNetworkType(Context context) {
        networkType = getNetworkType(context);
    }

    public static void refreshNetworkState(Context context) {
        updateNetworkType(context);
    }

    public static int getNetworkState(Context context) {
        return getNetworkType(context);
    }

    public static int getMappedNetworkType(Context context) {
        return getNetworkType(context);
    }

    public static int getCarrierType(Context context) {
        return getNetworkType(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(TencentVideo.getApplicationContext());
    }

    public static boolean isMobileNetwork(Context context) {
        int type = getNetworkType(context);
        // Only the mobile codes 2 to 4 count, so "other" (5) is not treated as mobile.
        return type >= 2 && type <= 4;
    }

    public static String getNetworkName(Context context) {
        switch (getNetworkType(context)) {
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            case 5:
                return "other";
            default:
                return "none";
        }
    }

    public static String getNetworkInfo(Context context) {
        NetworkInfo info = activeInfo(context);
        return info == null ? "none" : info.getTypeName() + "/" + info.getSubtypeName() + "/" + info.getState();
    }

    /** Bytes received by this app since boot. */
    public static long getTotalRxBytes(Context context) {
        long bytes = context == null ? TrafficStats.UNSUPPORTED : TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        // UNSUPPORTED, and a null context, are reported as 0 bytes.
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    /** The operator: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown. */
    public static int getOperatorType(Context context) {
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        // Without a SIM operator string, or with a code not in the lists below, the result is 0.
        if (TextUtils.isEmpty(op)) {
            return 0;
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
            return 1;
        }
        if (op.equals("46001") || op.equals("46006")) {
            return 2;
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return 3;
        }
        return 0;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Any failure, such as the package not being found, yields null, which callers turn
            // into "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        // The version code rendered as text, not the version name.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getInstallChannel(Context context) {
        return getAppVersion(context);
    }

    /** The stats id of this install. */
    public static String getCustomUserId(Context context) {
        return TencentVideo.getStaGuid();
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        // The ANDROID_ID secure setting. Null becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    public static String getCpuName() {
        return Build.HARDWARE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** 1 for a phone. */
    public static int getDeviceType() {
        return 1;
    }

    public static long getTotalMemory() {
        Context context = TencentVideo.getApplicationContext();
        if (context == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }

    /** The memory a decoder of width x height frames needs: 16 frames of 12-bit YUV. */
    public static long getRequiredMemory(int width, int height) {
        // The long cast keeps large sizes from overflowing int. For example, 1920x1080 needs
        // 2,073,600 * 3 / 2 * 16 = 49,766,400 bytes.
        return (long) width * height * 3 / 2 * 16;
    }

    public static int getDecodeThreadCount() {
        // The processor count clamped to 1..4. Eight cores give 4 and a single core gives 1.
        return Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors()));
    }

    /** 1 to 3 from the processor count: the device's decoding power. */
    public static int getDeviceLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        // For example, 6 cores give level 2.
        return cores >= 8 ? 3 : cores >= 4 ? 2 : 1;
    }

    /**
     * Matching is case-insensitive. Null or an unknown name counts as sd (1).
     */
    public static int getDefinitionLevel(String definition) {
        if ("fhd".equalsIgnoreCase(definition)) {
            return 4;
        }
        if ("shd".equalsIgnoreCase(definition)) {
            return 3;
        }
        if ("hd".equalsIgnoreCase(definition)) {
            return 2;
        }
        return 1;
    }

    /** The highest definition the self player decodes on this device. */
    public static int getMaxSelfPlayerDefinitionLevel() {
        // Ranges 2..4. For example, an 8-core device reaches fhd (4) and a 4-core device shd (3).
        return getDeviceLevel() + 1;
    }

    public static int getMaxSoftwareDecodeLevel() {
        return getDeviceLevel();
    }

    /** 1 up to 480p, 2 up to 720p, 3 up to 1080p, 4 above. */
    public static int getResolutionLevel(int width, int height) {
        long pixels = (long) width * height;
        // The limits are pixel counts: 409,920, 921,600 and 2,073,600. For example, 960x540 =
        // 518,400 pixels gives level 2.
        return pixels <= 854 * 480 ? 1 : pixels <= 1280 * 720 ? 2 : pixels <= 1920 * 1080 ? 3 : 4;
    }

    /** The HEVC level requested for a vid: the configured one, else def. */
    public static int getHevcLevel(String vid, int def) {
        // Any configured value above 0 overrides def for every vid.
        return com.tencent.moka.mediaplayer.config.MediaPlayerConfig.PlayerConfig.hevclv > 0
                ? com.tencent.moka.mediaplayer.config.MediaPlayerConfig.PlayerConfig.hevclv : def;
    }

    /** The software HEVC level: the device level. */
    public static int getSoftHevcLevel() {
        return getDeviceLevel();
    }

    /**
     * Above 0 when a definition in HEVC can be played: with a decoder capability (codecType > 0),
     * or by software up to the device's level.
     */
    public static int checkHevcSupport(String definition, int codecType) {
        if (codecType > 0) {
            return 1;
        }
        // For example, "shd" (3) on a 4-core device (level 2) gives 0, and on an 8-core device
        // (level 3) gives 1.
        return getDefinitionLevel(definition) <= getSoftHevcLevel() ? 1 : 0;
    }

    /** The "hevc" query parameter of a URL as an int, or def. */
    public static int optInt(String url, int def) {
        return NumberParser.parseInt(UrlUtil.getQueryParameter(url, "hevc"), def);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
