/*
 * Holds shared statistics settings: a lazily created OdkStatReportedInfo passed with every
 * StatService event in this package, and a one-time setup of StatConfig limits, install channel,
 * custom user id and debug mode.
 */
package com.tencent.moka.mediaplayer.report;

import android.content.Context;

import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.odk.player.OdkStatReportedInfo;
import com.tencent.odk.StatConfig;

public class StatReportConfig {

	public static boolean initialized = false;

	private static OdkStatReportedInfo reportInfo = null;

	public synchronized static OdkStatReportedInfo getReportInfo() {

		// Synchronized on the class, so concurrent first calls create only one instance, which
		// every later call returns.
		if ( null == reportInfo ) {

			reportInfo = new OdkStatReportedInfo();

			reportInfo.setAppKey("YOUR_APP_KEY");
		}

		return reportInfo;
	}

	/**
	 * 初始化Odk统计上报
	 * 
	 * @param applicationContext
	 * @param isTest
	 *            －测试/正式环境
	 */
	public static void initStatConfig(Context applicationContext, boolean isTest) {

		// Only the first call configures StatConfig. Later calls, even with a different isTest,
		// change nothing.
		if (!initialized) {

			initialized = true;
			StatConfig.setInstallChannel(String.valueOf(NetworkUtil.getInstallChannel(applicationContext)));
			StatConfig.setMaxStoreEventCount(100000);
			StatConfig.setMaxSendRetryCount(3);
			StatConfig.setMaxBatchReportCount(30);
			StatConfig.setCustomUserId(applicationContext, NetworkUtil.getCustomUserId(applicationContext));

			if(isTest){
				StatConfig.setDebugEnable(true);
			}else{
				StatConfig.setDebugEnable(false);
			}
		}
	}

}
