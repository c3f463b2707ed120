/*
 * Static helpers built around the application instance: a default preference store named after the
 * package, device identifiers, network type, version strings, clipboard, audio volume, URL checks,
 * null-tolerant collection and equality checks, thread checks and resource access. Preference
 * getters and putters swallow every exception, so a failed read returns the caller's default and a
 * failed write is silent. The resource helpers here all go through getResources, which on a worker
 * thread keeps polling every 5 ms until the application's Resources are non-null. Shared static
 * state is the cached preference name, the per-class timestamps behind isRapidRepeat and the
 * cached reflective method used to read the Wi-Fi interface name.
 */
package com.tencent.moka.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.util.ArrayMap;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.tencent.moka.base.MokaApplication;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.oneprefs.OnePreferences;
import com.tencent.qqlive.oneprefs.OnePreferencesManager;
import com.tencent.qqlive.utils.AppContext;
import com.tencent.qqlive.utils.NetworkState;
import com.tencent.qqlive.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppUtils {

    /*
     * preference name
     */
    private static String preferencesName;
    /**
     * Last accepted call time in milliseconds for each class. Only isRapidRepeat reads and writes
     * it, through getLastCallTime and setLastCallTime.
     */
    private static HashMap<Class, Long> lastCallTimes = new HashMap<>();

    private static final StringBuilder formatBuilder = new StringBuilder();
    private static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private static int formatCounter = 0;
    /**
     * Reflective handle to the platform's system property getter. getWlanInterfaceName looks it up
     * on first use and then reuses it.
     */
    private static Method propertyMethod;


    public static OnePreferences getPrefs(String name) {
        // Each call asks the preferences manager for the store with this name, bound to the
        // application instance.
        return OnePreferencesManager.getPreferences(MokaApplication.getInstance(), name);
    }


    // 清除 InputMethodManager 持有的 View 引用
    public static void fixInputMethodManagerLeak(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) MokaApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // These four fields of the input method manager are cleared by reflection, in this order.
        // The first one holds the root view. If it holds a View that is not this activity's decor
        // view, the loop stops before clearing anything, so another window's state is left alone.
        // A field that does not exist throws; the exception is printed and the loop moves on to
        // the next name.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        Field f;
        Object obj_get;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                if (i == 0) {
                    obj_get = f.get(imm);
                    // A null or non-View value passes this check, so clearing goes ahead.
                    if (obj_get != null && obj_get instanceof View) {
                        View rootView = (View) obj_get;
                        Window window = activity.getWindow();
                        if (window == null || rootView != window.getDecorView()) {
                            Logger.debug("AppUtils", "fixInputMethodManagerLeak break, context is not suitable");
                            break;
                        }
                    }
                }
                f.set(imm, null); // 不清除这些引用的话，会内存泄露
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }


    public static OnePreferences getDefaultPrefs() {
        return getPrefs(getPrefsName());
    }

    public static String getPrefsName() {

        // Computed on first use as the package name plus a fixed suffix, then kept for the life of
        // the process.
        if (preferencesName == null) {
            preferencesName = MokaApplication.getInstance().getPackageName() + "_preferences";
        }

        return preferencesName;
    }


    /**
     * Judge timestamp equal of a day
     *
     * @param time1 timestamp
     * @param time2 timestamp
     * @return if true then this judging timestamp is a same day
     */
    public static boolean isSameDay(long time1, long time2) {
        // Both times are formatted as calendar dates in the default time zone and compared as
        // strings. So 23:30 and 00:10 of the next local day give false, even though they are 40
        // minutes apart. The locale affects formatting only. A new formatter on each call means no
        // SimpleDateFormat is shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String day1 = sdf.format(time1);
        String day2 = sdf.format(time2);

        if (day1.equals(day2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Judge timestamp equal of a day
     *
     * @param time1 timestamp(seconds from 1970-01-01)
     * @param time2 timestamp(seconds from 1970-01-01)
     * @return if true then this judging timestamp is a same day
     */
    public static boolean isSameDaySeconds(long time1, long time2) {
        // Converts seconds to milliseconds before delegating, e.g. 1 becomes 1000.
        time1 *= 1000;
        time2 *= 1000;
        return isSameDay(time1, time2);
    }

    /**
     * Returns true when the same class was accepted less than 500 ms ago. A rejected call does not
     * refresh the timestamp, so a burst is timed from its first accepted call. Example: after an
     * accepted call at 1000 ms, a call at 1300 is rejected, and one at 1600 is accepted and
     * becomes the new mark. The first call for a class compares against 0 and is accepted. An
     * interval of 0 or less, such as a second call in the same millisecond, is also accepted and
     * resets the mark.
     */
    public static boolean isRapidRepeat(Class object) {
        long time = System.currentTimeMillis();
        long lastCallTime = getLastCallTime(object);
        long interval = time - lastCallTime;
        if ((0 < interval) && (interval < 500)) {
            return true;
        }
        setLastCallTime(object, time);
        return false;
    }

    private static long getLastCallTime(Class object) {
        Long longObj = lastCallTimes.get(object);
        return longObj == null ? 0 : longObj;
    }

    private static void setLastCallTime(Class object, long time) {
        lastCallTimes.put(object, time);
    }

    public static void removeString(String key) {
        // A null or empty key is ignored, and removal failures are swallowed like every other
        // write below.
        if (!TextUtils.isEmpty(key)) {
            try {
                getDefaultPrefs().edit().remove(key).apply();
            } catch (Exception e) {
            }
        }
    }


    public static void putBoolean(String key, boolean val) {

        try {
            getDefaultPrefs().edit().putBoolean(key, val).apply();
        } catch (Exception e) {
        }

    }

    /**
     * The getters below start from the default and keep it if the store lookup throws for any
     * reason.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        boolean result = defValue;
        try {
            result = getDefaultPrefs().getBoolean(key, defValue);
        } catch (Exception e) {

        }
        return result;
    }

    public static int getInt(String key, int defValue) {
        int result = defValue;
        try {
            result = getDefaultPrefs().getInt(key, defValue);
        } catch (Exception e) {
        }
        return result;
    }

    public static long getLong(String key, long defValue) {
        long result = defValue;
        try {
            result = getDefaultPrefs().getLong(key, defValue);
        } catch (Exception e) {
        }
        return result;
    }


    public static String getString(String key, String defValue) {
        String result = defValue;
        try {
            result = getDefaultPrefs().getString(key, defValue);
        } catch (Exception e) {
        }
        return result;
    }

    public static void putInt(String key, int val) {
        try {
            getDefaultPrefs().edit().putInt(key, val).apply();
        } catch (Exception e) {
        }
    }

    public static void putLong(String key, long val) {
        try {
            getDefaultPrefs().edit().putLong(key, val).apply();
        } catch (Exception e) {
        }

    }

    public static void putString(String key, String val) {

        try {
            getDefaultPrefs().edit().putString(key, val).apply();
        } catch (Exception e) {
        }

    }


    public static float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }


    public static int dpToPx(float dp) {
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }


    public static String getAndroidId() {
        String androidId;
        try {
            // Reads ANDROID_ID through Settings.System. Any exception is printed and gives an
            // empty string, while a null from the resolver is returned as is.
            androidId = Settings.System.getString(MokaApplication.getInstance().getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            androidId = "";
        }
        return androidId;
    }

    /**
     * 获取版本名
     */
    public static String getAppVersionName(Context context) {
        // Callers get "0" if the package lookup throws. The lookup always goes through the
        // application instance.
        String versionName = "0";

        try {
            Context appContext = MokaApplication.getInstance();
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            // ignore this
        }

        return versionName;
    }


    /**
     * Get mac address of Wifi device
     */
    public static String getWifiMacAddress() {
        try {
            // Uses the application context's Wi-Fi service. Any Throwable is logged and gives "",
            // and a null connection info also falls through to "".
            WifiManager wm = (WifiManager) MokaApplication.getInstance().getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                return wi.getMacAddress();
            }
        } catch (Throwable e) {
            Logger.errorWithStack("AppUtils", e);
        }
        return "";
    }

    /**
     * Get mac address of Wifi device
     */
    public static String getMacAddress() {
        String macAddress = "";
        // From Marshmallow on, this reads the hardware address of the Wi-Fi network interface
        // directly; earlier versions use the Wi-Fi service. Any failure, including an interface
        // with no hardware address, is logged and leaves the result "".
        if (AppContext.isAtLeastMarshmallow()) {
            String interfaceName = getWlanInterfaceName();
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
                if (networkInterface != null) {
                    byte[] address = networkInterface.getHardwareAddress();
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0, count = address.length; i < count; i++) {
                        // Masking with 0xFF turns a signed byte into 0-255 before hex conversion,
                        // and single digits get a leading zero. For example, byte -1 becomes "ff"
                        // and 10 becomes "0a"; after uppercasing, the pairs read like "0A:FF".
                        String str = Integer.toHexString(address[i] & 0xFF);
                        if (str.length() == 1) {
                            str = "0" + str;
                        }
                        sb.append(str);
                        if (i != count - 1) {
                            sb.append(":");
                        }
                    }
                    macAddress = sb.toString().toUpperCase();
                }
            } catch (Throwable e) {
                Logger.error("AppUtils", "Marshmallow Wlan error: " + e.toString());
            }
        } else {
            macAddress = getWifiMacAddress();
        }
        return macAddress;
    }

    private static String getWlanInterfaceName() {
        // Starts from the usual default name and keeps it if the property read fails. The property
        // getter receives the same default, so an unset property also yields it.
        String interfaceName = "wlan0";
        try {
            if (propertyMethod == null) {
                final Class<?> clazz = Class.forName("android.os.SystemProperties");
                propertyMethod = clazz.getMethod("get", String.class, String.class);
            }
            interfaceName = (String) propertyMethod.invoke(null, "wifi.interface", "wlan0");
        } catch (Throwable e) {
            Logger.error("AppUtils", "Platform error: " + e.toString());
        }
        return interfaceName;
    }

    public static boolean isValidUrl(String url) {
        boolean ret = false;
        try {
            if (isHttpUrl(url)) {
                URI uri = URI.create(url);
                ret = true;
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 是否包含URI scheme header. 如http等
     */
    public static boolean hasUriScheme(String url) {
        boolean ret = false;
        try {
            // True when Uri.parse finds a non-empty scheme. For example, "mailto:x" gives true and
            // "a/b" gives false.
            Uri parseUri = Uri.parse(url);
            if (!TextUtils.isEmpty(parseUri.getScheme())) {
                ret = true;
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }


    public static boolean isHttpUrl(String url) {
        return (null != url && (url.startsWith("http://") || url.startsWith("https://")));
    }

    /**
     * will remove the last "." if necessary
     */
    public static String getShortVersion() {
        String shortVersion = getFullVersion();

        if (!TextUtils.isEmpty(shortVersion)) {
            String versions[] = shortVersion.split("\\.");
            if (versions.length == 4) {
                shortVersion = shortVersion.substring(0, shortVersion.lastIndexOf('.'));
            }
        } else {
            shortVersion = "4.0.0";
        }

        return shortVersion;
    }

    /**
     * get version code
     */
    public static int getVersionCode() {
        // Both version values are fixed in code rather than read from the installed package.
        return 180;
    }

    /**
     * Version style: 4.0.0.0001
     */
    public static synchronized String getFullVersion() {
        return "1.2.0.180";
    }


    public static void installApk(String apkFilePath) {

        if (!TextUtils.isEmpty(apkFilePath)) {
            File file = new File(apkFilePath);
            // Does nothing unless the path is non-empty, the file exists and the application
            // instance is available. The intent is started from the application context, which is
            // why FLAG_ACTIVITY_NEW_TASK is set. Any Throwable during launch is printed and
            // swallowed.
            if (file.exists() && MokaApplication.getInstance() != null) {

                try {
                    FileUtil.grantPermissions(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    MokaApplication.getInstance().startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }

    }


    public static void copyToClipboard(CharSequence content) {
        // Below Honeycomb only the older text clipboard exists. From Honeycomb on, the content
        // goes in as plain-text ClipData with no label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cm = (ClipboardManager) MokaApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(content);
        } else {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) MokaApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, content);
            cm.setPrimaryClip(clipData);
        }
    }


    public static void logException(Throwable e) {
        Logger.errorWithStack("AppUtils", e);
    }


    public static boolean isXiaomiDevice() {
        // The comparison with the manufacturer string is exact and case-sensitive.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static CharSequence fromHtml(String htmlContent) {
        CharSequence result = "";
        try {
            // Null or empty input gives "". Legacy mode keeps the parsing behaviour of the older
            // single-argument call. A StringIndexOutOfBoundsException from the parser also yields
            // "", but other exceptions propagate.
            if (!TextUtils.isEmpty(htmlContent)) {
                // API level 24 Html.fromHtml(String, int) 方法
                if (AppContext.isAtLeastNougat()) {
                    result = Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    result = Html.fromHtml(htmlContent);
                }
            }
        } catch (StringIndexOutOfBoundsException se) {
        }

        return result;
    }


    public static int getNetworkType() {
        // The result is 0 with no active network and 1 for Wi-Fi. Mobile gives 2 when its extra
        // info is null or matches the fixed string ignoring case, and 3 for any other extra info.
        // Any other network type gives 4.
        int networkType = 0;
        NetworkInfo info = NetworkState.getActiveNetworkInfo();
        if (info != null) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = 2;
                    if (info.getExtraInfo() != null && !"cmnet".equals(info.getExtraInfo().toLowerCase()))
                        networkType = 3;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = 1;
                    break;
                default:
                    networkType = 4;
            }
        }
        return networkType;
    }

    private static final ArrayMap<Character.UnicodeBlock, Object> unicodeBlocks = new ArrayMap(10);

    public static final HashMap<String, String> stringMap = new HashMap<>();

    private static final String[] deviceModelPrefixes = new String[]{"Lenovo A", "Lenovo P", "HUAWEI Y511",
            "HUAWEI G520", "ZTE", "Coolpad", "vivo", "DOOV", "MEEG", "BOWAY", "Y511", "SOP", "M3", "EBEST",
            "LA-M1-1", "K-Touch", "HMI", "Changhong", "AOLE", "HOSIN", "IUSAI", "T01", "Bird"};

    private static int cachedValue = -1;

    private static HashSet<String> stringSet = new HashSet<>();

    public static boolean isBlank(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<? extends Object> coll) {
        return StringUtils.isEmpty(coll);
    }

    public static boolean isEmpty(Map<? extends Object, ? extends Object> m) {
        return StringUtils.isEmpty(m);
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length <= 0;
    }

    public static boolean isEmpty(String[] ss) {
        return StringUtils.isEmpty(ss);
    }

    public static boolean isEmpty(SparseArray sparseArray) {
        return sparseArray == null || sparseArray.size() <= 0;
    }

    public static int size(Collection<? extends Object> coll) {
        return coll == null ? 0 : coll.size();
    }

    public static <E> E getOrNull(List<E> list, int index) {
        // A null list, a negative index or an index past the end gives null instead of throwing,
        // e.g. index 3 on a three-element list.
        if (index >= 0 && size(list) > index) {
            return list.get(index);
        }
        return null;
    }

    public static String getStringOrDefault(String content, String defaultValue) {
        return (String) StringUtils.valueOrDefault(content, defaultValue);
    }

    public static String getStringPref(String key, String defValue) {
        return StringUtils.getStringPref(key, defValue);
    }

    public static int getIntPref(String key, int defValue) {
        return StringUtils.getIntPref(key, defValue);
    }

    public static void setVolume(int streamType, int index, int flags) {
        AudioManager am = (AudioManager) MokaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setStreamVolume(streamType, index, flags);
        }
    }

    public static int getVolume(int streamType) {
        // Returns 1 when the audio service is unavailable; getMaxVolume falls back to 10 in the
        // same way.
        int index = 1;
        AudioManager am = (AudioManager) MokaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            index = am.getStreamVolume(streamType);
        }
        return index;
    }

    public static int getMaxVolume(int streamType) {
        int index = 10;
        AudioManager am = (AudioManager) MokaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            index = am.getStreamMaxVolume(streamType);
        }
        return index;
    }

    public static boolean isHeadsetPlugged() {
        AudioManager am = (AudioManager) MokaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }

    /**
     * 判断当前线程是否主线程
     */
    public static boolean isMainThread() {
        // Compares threads. isOnMainLooper instead compares the current thread's Looper, which is
        // null on threads that never prepared one; off the main thread both give false.
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * 获得颜色值
     */
    @ColorInt
    public static int getColor(@ColorRes int res) {
        // Goes through getResources, so on a worker thread it waits until Resources exist. An
        // unknown ID throws Resources.NotFoundException.
        return getResources().getColor(res);
    }

    public static boolean isListEqual(List rawList, List newList) {
        // Two nulls are equal and a single null is not. Otherwise the lists must have the same
        // size and pairwise equal elements in order. Each element of rawList must be non-null,
        // since equals is called on it.
        boolean equal = true;
        if (rawList == null && newList == null) {
            equal = true;
        } else if (rawList == null || newList == null) {
            equal = false;
        } else {
            if (rawList.size() == newList.size()) {
                for (int i = 0, n = rawList.size(); i < n; i++) {
                    final Object item = rawList.get(i);
                    final Object newItem = newList.get(i);
                    if (!item.equals(newItem)) {
                        equal = false;
                        break;
                    }
                }
            } else {
                equal = false;
            }
        }
        return equal;
    }

    public static boolean isEqual(Object rawObj, Object newObj) {
        if (rawObj == null && newObj == null) {
            return true;
        }
        if (rawObj == null || newObj == null) {
            return false;
        }
        return rawObj.equals(newObj);
    }

    /**
     * 状态值为1时返回true
     */
    public static boolean isOneState(int state) {
        return state == 1;
    }

    /**
     * 状态值不为1时返回true，与{@link #isOneState(int)}相反
     */
    public static boolean isNotOneState(int state) {
        return !isOneState(state);
    }

    /**
     * 获取资源文件
     */
    public static Resources getResources() {
        //非主线程下资源尚未就绪时，等待并重试获取
        Resources resources = MokaApplication.getInstance().getResources();
        // Only worker threads wait. On the main thread a null result returns at once, and callers
        // such as getColor would then throw.
        boolean tryMore = resources == null && isWorkerThread();
        // The wait has no time limit and an interrupt is swallowed, so the loop keeps polling
        // until Resources appear.
        while (resources == null && tryMore) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
            }
            resources = MokaApplication.getInstance().getResources();
        }

        return resources;
    }

    public static boolean isWorkerThread() {
        return Thread.currentThread() != Looper.getMainLooper().getThread();
    }

    /**
     * 获取Resource.string, 获取不到信息返回""
     */
    public static String getStringSafe(int id) {
        // Any exception gives "". This covers an unknown ID and the NullPointerException when
        // getResources returns null on the main thread.
        String desc = "";
        try {
            desc = getResources().getString(id);
        } catch (Exception e) {
        }
        return desc;
    }

    public static String getFormattedString(int id, Object... args){
        // Unlike getStringSafe, errors propagate to the caller.
        return getResources().getString(id, args);
    }

    public static boolean isOnMainLooper() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getClassName(Object object) {
        if(object == null) {
            // A null object gives the fixed marker "__null" rather than throwing.
            return "__null";
        }
        return object.getClass().getSimpleName();
    }

    /**
     * 用于构建txEditor需要的url
     */
    public static String buildTxEditorUrl(String url) {
        String finUrl = "";
        try {
            // The whole URL is encoded as one query value, so its own separators such as "&" and
            // "=" are percent-escaped. UTF-8 is a required charset, so the catch does not run in
            // practice.
            finUrl = "txeditor://video.example/H5Page?url=" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return finUrl;
    }


    public static <T> T cast(Object obj) {
        // Unchecked cast: a wrong type is not caught here but shows up as ClassCastException where
        // the caller assigns the result.
        return (T) obj;
    }

    static {//初始化unicodeBlocks
        // Seven Unicode blocks are stored as keys with null values, so the map acts as a set of
        // blocks.
        unicodeBlocks.put(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS, null);
        unicodeBlocks.put(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS, null);
        unicodeBlocks.put(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A, null);
        unicodeBlocks.put(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B, null);
        unicodeBlocks.put(Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION, null);
        unicodeBlocks.put(Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS, null);
        unicodeBlocks.put(Character.UnicodeBlock.GENERAL_PUNCTUATION, null);
    }

    public static void startActivity(Activity from, Class<? extends Activity> to) {
        // The activity itself starts the explicit intent, so no new-task flag is needed.
        from.startActivity(new Intent(from, to));
    }

    /**
     * Generic one-method callback that delivers a single value.
     */
    public interface Callback<T> {
        void onCallback(T data);
    }

}
