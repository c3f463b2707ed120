/*
 * Lazily fetches device identifiers and screen metrics and caches them in static fields, reading
 * through the application singleton. The identifier getters retry the lookup whenever the cached
 * value is empty. The omg id is also persisted through AppUtils so it outlives the process. Screen
 * metrics are read once, under a lock, on the first call to any metrics getter.
 */
package com.tencent.moka.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.moka.base.MokaApplication;

public class DeviceInfo {

	private static String sessionTag = "";
	private static String androidId;
	private static String macAddress;
	private static String omgId;
	private static String imei;
	private static int screenLayout;

	private static int screenMinPx;
	private static int screenMaxPx;
	private static float density;
	private static int densityDpi;
	private static boolean largeScreen;
	/**
	 * Volatile so the unlocked check in initScreenMetrics sees the metrics written before it was
	 * set true.
	 */
	private static volatile boolean metricsReady;
	public static final String DEGREES_180 = String.valueOf(180);
	/**
	 * Model, SDK level and release joined by commas, fixed at class load.
	 */
	public static final String DEVICE_MODEL_INFO = Build.MODEL + "," + Build.VERSION.SDK+ "," +Build.VERSION.RELEASE ;
	public static final String OS_VERSION = Build.VERSION.RELEASE;

	public static String getAndroidId() {
		// Only a non-empty id counts as cached, so a null or failed read is retried on the next
		// call.
		if (TextUtils.isEmpty(androidId)) {
			Context context = MokaApplication.getInstance();
			if (null != context && null != context.getContentResolver()) {
				try {
					androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return androidId;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getImei() {
		if (!TextUtils.isEmpty(imei)) {
			return imei;
		}

		try {
			TelephonyManager tm = (TelephonyManager) MokaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
				// A null id is stored as empty, which the emptiness check above treats as
				// uncached, so the next call queries again; exceptions return empty without
				// caching.
				if (null == imei) {
					imei = "";
				}
				return imei;
			}
		} catch (Throwable e) {

		}
		return "";
	}

	public static String getSubscriberId() {
		// Never cached: each call queries the telephony service and returns empty on null or
		// failure.
		String result = "";
		try {
			TelephonyManager tm = (TelephonyManager) MokaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				result = tm.getSubscriberId();
				if (null == result) {
					result = "";
				}
			}
		} catch (Throwable e) {

		}
		return result;
	}

	public static int getScreenLayout() {
		try {
			// Zero is also the undefined size value, so an undefined layout is read again on every
			// call.
			if (screenLayout == 0) {
				Resources res = MokaApplication.getInstance().getResources();
				if (null != res && res.getConfiguration() != null) {
					screenLayout = res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				} else {
					return Configuration.SCREENLAYOUT_SIZE_NORMAL;
				}
			}
			return screenLayout;
		} catch (Throwable e) {
		}
		return Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public static boolean isTablet() {
		// True for the large and xlarge size classes.
		return getScreenLayout() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getMacAddress() {
		if (!TextUtils.isEmpty(macAddress)) {
			return macAddress;
		} else {
			macAddress = AppUtils.getMacAddress();
		}

		if (null == macAddress) {
			macAddress = "";
		}

		return macAddress;
	}

	public static String getOmgId() {
		if (TextUtils.isEmpty(omgId)) {
			// Falls back to the value stored under omg_id_key when memory holds none.
			omgId = AppUtils.getString("omg_id_key", "");
		}
		return omgId;
	}

	public static void setOmgId(String o) {
		omgId = o;
		AppUtils.putString("omg_id_key", omgId);
	}

	private static void initScreenMetrics() {

		if (metricsReady) {
			return;
		}

		// Double-checked: the second test stops a thread that waited on the lock from reading the
		// metrics again, and metricsReady is set last.
		synchronized (DeviceInfo.class) {

			if (metricsReady) {
				return;
			}

			Resources resources = AppUtils.getResources();

			final int displayWidth = resources.getDisplayMetrics().widthPixels;
			final int displayHeight = resources.getDisplayMetrics().heightPixels;

			screenMinPx = Math.min(displayWidth, displayHeight);
			screenMaxPx = Math.max(displayWidth, displayHeight);
			density = resources.getDisplayMetrics().density;
			densityDpi = resources.getDisplayMetrics().densityDpi;

			final int screenMinDp = screenMinPx > screenMaxPx ? screenMinPx : screenMaxPx;

			largeScreen = screenMinDp >= 800 && density > 1;

			metricsReady = true;
		}
	}

	public static int getScreenMaxPx() {

		initScreenMetrics();

		return screenMaxPx;
	}

	public static int getScreenMinPx() {

		initScreenMetrics();

		return screenMinPx;
	}

	public static float getDensity() {
		initScreenMetrics();
		return density;
	}

	public static int getDensityDpi() {
		initScreenMetrics();
		return densityDpi;
	}

	public static String getSessionTag() {
		return sessionTag;
	}

	public static void setSessionTag(String s) {
		sessionTag = s;
	}

}
