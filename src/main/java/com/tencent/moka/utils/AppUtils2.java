package com.tencent.moka.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.tencent.moka.base.MokaApplication;
import com.tencent.qqlive.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AppUtils2 {

    /**
     * Used as a set: only the keys matter, and every value is null.
     */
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

    /**
     * Returns null for a null list or an index out of range. A null element also gives null, so
     * the two cases look the same.
     */
    public static <E> E getOrNull(List<E> list, int index) {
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

    /**
     * Does nothing if the audio service is not returned.
     */
    public static void setVolume(int streamType, int index, int flags) {
        AudioManager am = (AudioManager) MokaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setStreamVolume(streamType, index, flags);
        }
    }

    public static int getVolume(int streamType) {
        // Fallback value used when no AudioManager is returned; 769 works the same way.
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
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * 获得颜色值
     */
    @ColorInt
    public static int getColor2(@ColorRes int res) {
        return getResources2().getColor(res);
    }

    /**
     * Compares element by element, in order, with equals. Elements of rawList must be non-null.
     * Two null lists count as equal.
     */
    public static boolean isListEqual(List rawList, List newList) {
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

    /**
     * Null-tolerant equality: two nulls are equal, one null is not.
     */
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
    public static Resources getResources2() {
        //非主线程下资源尚未就绪时，等待并重试获取
        Resources resources = MokaApplication.getInstance().getResources();
        // Only worker threads wait. On the main thread a null result returns at once, and callers
        // such as getColor2 would then throw.
        boolean tryMore = resources == null && isWorkerThread();
        // Polls every 5 ms with no limit, so a worker thread blocks until resources appear.
        while (resources == null && tryMore) {
            try {
                // An interrupt is swallowed and the flag stays cleared, so waiting continues.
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
        // Any failure, including an unknown id, gives "".
        String desc = "";
        try {
            desc = getResources2().getString(id);
        } catch (Exception e) {
        }
        return desc;
    }

    /**
     * Unlike getStringSafe, an unknown id throws.
     */
    public static String getFormattedString(int id, Object... args){
        return getResources2().getString(id, args);
    }

    public static boolean isOnMainLooper() {
        // False on threads without a looper; isMainThread compares threads instead.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getClassName(Object object) {
        if(object == null) {
            // Returns "__null" for null instead of throwing.
            return "__null";
        }
        return object.getClass().getSimpleName();
    }

    /**
     * 用于构建txEditor需要的url
     */
    public static String buildTxEditorUrl(String url) {
        // The whole url is encoded as one query value. On an encoding failure the result is "".
        String finUrl = "";
        try {
            finUrl = "txeditor://video.example/H5Page?url=" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return finUrl;
    }


    /**
     * Unchecked: a wrong T fails with ClassCastException where the caller assigns the result.
     */
    public static <T> T cast(Object obj) {
        return (T) obj;
    }

    static {//初始化unicodeBlocks
        unicodeBlocks.put(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS, null);
        unicodeBlocks.put(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS, null);
        unicodeBlocks.put(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A, null);
        unicodeBlocks.put(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B, null);
        unicodeBlocks.put(Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION, null);
        unicodeBlocks.put(Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS, null);
        unicodeBlocks.put(Character.UnicodeBlock.GENERAL_PUNCTUATION, null);
    }

    public static void startActivity(Activity from, Class<? extends Activity> to) {
        // from must be non-null; it is both the caller and the Intent context.
        from.startActivity(new Intent(from, to));
    }

    public interface Callback<T> {
        void onCallback(T data);
    }

}
