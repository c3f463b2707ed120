/*
 * Holds static settings for the statistics SDK, including report endpoints, session and batching
 * limits, and on/off switches. Most setters check range or URL syntax first. A bad value is logged
 * through StatLog and the previous value stays in place. App key, channel, user id, report
 * strategy, GUID and timed-event limits are forwarded to AppInfoRepository,
 * ReportStrategyRepository, GuidConfig, GuidManager or the timed event stores instead of being
 * kept here. Only bossReportUrl, guidDomainSet and appVersion are volatile; the other fields have
 * no synchronization.
 */
package com.tencent.odk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.client.repository.AppInfoRepository;
import com.tencent.odk.client.repository.ReportStrategyRepository;
import com.tencent.odk.client.repository.TimedKvEventStore;
import com.tencent.odk.client.repository.vo.ReportStrategy;
import com.tencent.odk.client.utils.StatLog;
import com.tencent.oma.push.guid.GuidConfig;
import com.tencent.oma.push.guid.GuidManager;
import com.tencent.oma.push.guid.Mode;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * MTA统计配置
 * 
 */
public class StatConfig {

	/**
	 * Replaced by setStatReportUrl or setStatReportHost only when the new value parses as a URL.
	 */
	private static String statReportUrl = "http://stat-report.example/mkvcollect";

	/**
	 * Volatile so that a new endpoint set on one thread is seen by readers on other threads.
	 */
	private static volatile String bossReportUrl = "http://error-report.example/kvcollect";
	
	/**
	 * In milliseconds; the setter accepts 1000 up to 86,400,000, one day.
	 */
	private static int sessionTimeoutMillis = 30000;
	private static boolean autoExceptionCaught = true;
	private static boolean enableSmartReporting = true;
	/**
	 * The setter accepts the inclusive range 5000 to 100000.
	 */
	private static int maxStoreEventCount = 100000;
	/**
	 * The setter accepts 2 to 100 and only warns otherwise.
	 */
	private static int maxBatchReportCount = 30;
	// 每隔3小时进行一次发送
	private static int sendPeriodMinutes = 60 * 3;
	private static boolean debugEnable = false;
	// 最多发送10次
	private static int maxSendRetryCount = 10;

	private static boolean enableStatService = true;
	/**
	 * Zero is the default; the setter rejects only negative values.
	 */
	private static int maxSessionStatReportCount = 0;
	/**
	 * The setter rejects zero and negative values.
	 */
	private static int maxDaySessionNumbers = 20;

	/**
	 * In bytes per custom event; the setter rejects zero and negatives.
	 */
	private static int maxReportEventLength = 4096;
	
	private static boolean enableConcurrentProcess = false;
    
    /**
     * Set to true by setGuidDomain and never reset here. StatService reads it through
     * isGuidDomainSet to decide whether to report the GUID and attach it to events.
     */
    private static volatile boolean guidDomainSet = false;
    
    /**
     * Stays null until setAppVersion receives a non-empty string.
     */
    private static volatile String appVersion = null;
	/**
	 * 初始化MTA/MTA-Open
	 * 
	 * @param context
	 *            上下文
	 * @return 结果
	 */
	public static boolean init(Context context) {
		// StatService.init(context) calls init(context, null, null). The null app key is logged as
		// an error, the null channel is ignored, the service instance is created, and the call
		// returns true.
		return StatService.init(context);
	}
    
    /**
     * 获取MTA统计数据上报URL
     * 
     * @return url
     */
    public static String getStatReportUrl() {
        return statReportUrl;
    }
    
    /**
     * 设置MTA统计数据上报URL
     * 
     * @param statReportUrl
     *            MTA统计数据上报URL
     */
    public static void setStatReportUrl(String statReportUrl) {
        // Null and empty strings are refused with an error log, and the old URL stays.
        if (TextUtils.isEmpty(statReportUrl)) {
            StatLog.error("statReportUrl cannot be null or empty.");
        } else {
            try {
                // The URL object is built only to check syntax. Any exception here aborts without
                // changing statReportUrl.
                new URL(statReportUrl);
            } catch (Exception e) {
                StatLog.error("setStatReportUrl " + statReportUrl + " " + e.toString());
                return;
            }
            StatConfig.statReportUrl = statReportUrl;
            StatLog.info("setStatReportUrl:" + StatConfig.statReportUrl);
        }
    }
    
    /**
     * 设置MTA统计数据上报域名
     * 
     * @param domain
     *            域名
     */
    public static void setStatReportHost(String domain) {
        if (TextUtils.isEmpty(domain)) {
            StatLog.error("setStatReportHost host cannot be null or empty.");
        } else {
            String url = buildUrl(domain, "mkvcollect");
            try {
                new URL(url);
            } catch (MalformedURLException e) {
                StatLog.error("setStatReportHost " + domain + " " + e.toString());
                return;
            }
            statReportUrl = url;
            StatLog.info("setStatReportHost url:" + statReportUrl + ", host:" + domain);
        }
    }
    
    /**
     * 设置错误数据上报URL
     * 
     * @param livereportUrl
     *            错误数据上报地址
     */
    public static void setBossReportUrl(String livereportUrl) {
        if (TextUtils.isEmpty(livereportUrl)) {
            StatLog.error("setBossReportUrl host cannot be null or empty.");
        } else {
            // Only one trailing slash is removed, e.g. ".../kvcollect/" becomes ".../kvcollect".
            if (livereportUrl.endsWith("/")) {
                livereportUrl = livereportUrl.substring(0, livereportUrl.length() - 1);
            }
            try {
                new URL(livereportUrl);
            } catch (MalformedURLException e) {
                StatLog.error("setBossReportUrl " + livereportUrl + e);
                return;
            }
            bossReportUrl = livereportUrl;
            StatLog.info("setBossReportHost url:" + bossReportUrl);
        }
        
    }
	
    /**
     * 设置错误数据上报域名
     * 
     * @param host
     *            域名
     */
	public static void setBossReportHost(String host) {
		if (TextUtils.isEmpty(host)) {
			StatLog.error("setBossReportUrl host cannot be null or empty.");
		} else {
			String url = buildUrl(host, "kvcollect");
			try {
				new URL(url);
			} catch (MalformedURLException e) {
				StatLog.error("setBossReportUrl setBossReportHost " + e);
				return;
			}
			bossReportUrl = url;
			StatLog.info("setBossReportUrl url:" + bossReportUrl + ", host:" + host);
		}
	}
	
    /**
     * 获取错误数据上报URL
     * 
     * @return 错误数据上报URL
     */
    public static String getBossReportUrl() {
        return bossReportUrl;
    }
	
	private static String buildUrl(String host, String service_name) {
		StringBuilder urlBuilder = new StringBuilder(host.length()
				+ service_name.length() + 10);
		if (!host.startsWith("http")) {
			urlBuilder.append("http://");
		}
		urlBuilder.append(host);
		if (!host.endsWith("/") && !service_name.startsWith("/")) {
			urlBuilder.append("/");
		}
		urlBuilder.append(service_name);
		return urlBuilder.toString();
	}

	/**
	 * 获取SDK中定义的APP KEY
	 *
	 * @param context
	 *            上下文
	 * @return String 应用在MTA上注册的appkey
	 */
	public static String getAppKey(Context context) {
		return AppInfoRepository.getAppKey(context);
	}

	/**
	 * 设置应用在MTA上注册的APP KEY。<br\>
	 * <b>注意：若appkey长度超过256字节估认为无效</b>
	 *
	 * @param appkey
	 *            APP在MTA上注册的APPKEY
	 */
	public static void setAppKey(String appkey) {
		// Length is checked on the string's char count. Valid keys go to AppInfoRepository and are
		// not cached in this class.
		if (TextUtils.isEmpty(appkey) || appkey.length() > 256) {
			StatLog.error("appkey in StatConfig.setAppKey() is null or exceed 256 bytes");
		} else {
			AppInfoRepository.setAppKey(appkey);
		}
	}

	/**
	 * 获取 Session 超时间隔。<br/>
	 * 可选，单位为毫秒，默认值为30000
	 * 
	 * @return 毫秒
	 */
	public static int getSessionTimoutMillis() {
		return sessionTimeoutMillis;
	}

	/**
	 * 设置 Session 超时间隔。<br/>
	 * 可选，单位为毫秒，默认值为30000
	 *
	 * @param sessionTimoutMillis
	 *            超时间隔，毫秒
	 */
	public static void setSessionTimoutMillis(int sessionTimoutMillis) {
		// 24 * 60 * 60 * 1000 = 86,400,000 fits in an int; both bounds are inclusive.
		if(sessionTimoutMillis >= 1000 && sessionTimoutMillis <= (24 * 60 * 60 * 1000)) {
			StatConfig.sessionTimeoutMillis = sessionTimoutMillis;
		}else {
			StatLog.error("setSessionTimoutMillis can not exceed the range of [1000, 24 * 60 * 60 * 1000].");
		}
	}

	/**
	 * 获取是否开启自动捕获异常的设置状态，默认为是
	 * 
	 * @return true为自动捕获
	 */
	public static boolean isAutoExceptionCaught() {
		return autoExceptionCaught;
	}

	/**
	 * 设置是否开启自动捕获异常
	 * 
	 * @param autoExceptionCaught
	 *            true为开启
	 */
	public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
		StatConfig.autoExceptionCaught = autoExceptionCaught;
	}

	/**
	 * 获取是否开启智能上报模式，默认为是
	 * 
	 * @return true为开启智能上报模式
	 */
	public static boolean isEnableSmartReporting() {
		return enableSmartReporting;
	}

	/**
	 * 设置是否开启智能上报模式
	 * 
	 * @param enableSmartReporting
	 *            true为开启
	 */
	public static void setEnableSmartReporting(boolean enableSmartReporting) {
		StatConfig.enableSmartReporting = enableSmartReporting;
	}

	/**
	 * 获取最大内存存储事件数，默认为10万条
	 * 
	 * @return 最大内存存储数，默认为10万条
	 */
	public static int getMaxStoreEventCount() {
		return maxStoreEventCount;
	}

	/**
	 * 设置最大内存存储事件数
	 * 
	 * @param maxStoreEventCount
	 *            最大内存存储数，默认为10万条
	 */
	public static void setMaxStoreEventCount(int maxStoreEventCount) {
		if (maxStoreEventCount >= 5000 && maxStoreEventCount <= 100000) {
			StatConfig.maxStoreEventCount = maxStoreEventCount;
		} else {
			StatLog.error("setMaxStoreEventCount can not exceed the range of [5000, 100000].");
		}
	}

	/**
	 * 在平台上的最多允许批量上报条数，默认30条
	 * 
	 * @return 一次批量上报最多的数据条数
	 */
	public static int getMaxBatchReportCount() {
		return maxBatchReportCount;
	}

	/**
	 * 在平台上的最多允许批量上报条数，默认30条
	 * 
	 * @param maxBatchReportCount
	 *            批量上报最多的数据条数
	 */
	public static void setMaxBatchReportCount(int maxBatchReportCount) {
		if (maxBatchReportCount >= 2 && maxBatchReportCount <= 100) {
			StatConfig.maxBatchReportCount = maxBatchReportCount;
		} else {
			StatLog.warn("setMaxBatchReportCount can not exceed the range of [2,100].");
		}
	}

	/**
	 * 获取定时发送策略定时时间，缺省为3小时
	 * 
	 * @return 单位为分钟
	 */
	public static int getSendPeriodMinutes() {
		return sendPeriodMinutes;
	}

	/**
	 * 设置定时发送策略定时时间，单位为分钟
	 * 
	 * @param sendPeriodMinutes
	 *            单位为分钟
	 */
	public static void setSendPeriodMinutes(int sendPeriodMinutes) {
		if (sendPeriodMinutes >= 1 && sendPeriodMinutes <= 7 * 24 * 60) {
			StatConfig.sendPeriodMinutes = sendPeriodMinutes;
		} else {
			StatLog.error("setSendPeriodMinutes can not exceed the range of [1, 7*24*60] minutes.");
		}

	}

	/**
	 * 获取日志是否可调试, 默认为否
	 * 
	 * @return true则可调试
	 */
	public static boolean isDebugEnable() {
		return debugEnable;
	}

	/**
	 * 设置日志是否可调试, 默认为否
	 * 
	 * @param isDebugEnable
	 *            true则可调试
	 */
	public static void setDebugEnable(boolean isDebugEnable) {
		debugEnable = isDebugEnable;
		// Also passes the switch to GuidConfig, so GUID logging follows the same setting.
		GuidConfig.setDebugEnable(isDebugEnable);
	}

	/**
	 * 设置消息最大发送次数
	 * 
	 * @param maxSendRetryCount
	 *            最大发送次数
	 */
	public static void setMaxSendRetryCount(int maxSendRetryCount) {
		if (maxSendRetryCount >= 1 && maxSendRetryCount <= 1000) {
			StatConfig.maxSendRetryCount = maxSendRetryCount;
		} else {
			StatLog.error("setMaxSendRetryCount can not exceed the range of [1,1000].");
		}

	}

	/**
	 * 获取消息最大可发送次数
	 * 
	 * @return 最大可发送次数
	 */
	public static int getMaxSendRetryCount() {
		return maxSendRetryCount;
	}

	/**
	 * 设置最大同时连续计时事件个数
	 * 
	 * @param parallelTimmingEvents
	 *            最大计时事件个数，可设置范围为[1, 4096]
	 */
	public static void setMaxParallelTimmingEvents(int parallelTimmingEvents) {
		// The same limit goes to both the plain and the key-value timed event stores. An
		// out-of-range value changes neither.
		if (parallelTimmingEvents >= 1 && parallelTimmingEvents <= 4096) {
			com.tencent.odk.client.repository.TimedEventStore
					.setMaxParallelEvents(parallelTimmingEvents);
            TimedKvEventStore.setMaxParallelEvents(parallelTimmingEvents);
		} else {
			StatLog.error("setMaxParallelTimmingEvents can not exceed the range of [1, 4096].");
		}
	}

	/**
	 * 获取应用的安装渠道
	 * 
	 * @param context
	 *            上下文
	 * @return String 应用的安装渠道
	 */
	public static String getInstallchannel(Context context) {
		return AppInfoRepository.getInstallChannel(context);
	}

	/**
	 * 设置应用的安装渠道
	 * 
	 * @param installChanel
	 *            应用的安装渠道
	 */
	public static void setInstallChannel(String installChanel) {
		// Null or empty channels are ignored without a log; channels longer than 128 chars are
		// logged and dropped.
		if (!TextUtils.isEmpty(installChanel)) {
			if (installChanel.length() > 128) {
				StatLog.error("the length of installChannel can not exceed the range of 128 bytes.");
			} else {
				AppInfoRepository.setInstallChannel(installChanel);
			}
		}
	}

	/**
	 * 获取是否允许MTA采集数据
	 * 
	 * @return true 允许采集
	 */
	public static boolean isEnableStatService() {
		return enableStatService;
	}

	/**
	 * 设置是否允许MTA采集数据
	 * 
	 * @param enableStatService
	 *            true 允许采集
	 */
	public static void setEnableStatService(boolean enableStatService) {
		StatConfig.enableStatService = enableStatService;
		// Only disabling logs a warning; turning the service back on is silent.
		if (!enableStatService) {
			StatLog.warn("!!!!!!MTA StatService has been disabled!!!!!!");
		}
	}

	/**
	 * 获取整个session最多允许发送的条数
	 * 
	 * @return 整个session最多允许发送的条数
	 */
	public static int getMaxSessionStatReportCount() {
		return maxSessionStatReportCount;
	}

	/**
	 * 设置整个session最多允许发送的条数
	 * 
	 * @param maxSessionStatReportCount
	 *            整个session最多允许发送的条数，默认为0
	 */
	public static void setMaxSessionStatReportCount(int maxSessionStatReportCount) {
		if (maxSessionStatReportCount < 0) {
			StatLog.error("maxSessionStatReportCount cannot be less than 0.");
		} else {
			StatConfig.maxSessionStatReportCount = maxSessionStatReportCount;
		}
	}

	/**
	 * 获取每天最多Session条数的限制
	 * 
	 * @return 每天最多Session条数
	 */
	public static int getMaxDaySessionNumbers() {
		return maxDaySessionNumbers;
	}

	/**
	 * 设置每天最多Session条数的限制
	 * 
	 * @param maxDaySessionNumbers
	 *            每天最多Session条数，默认为20
	 */
	public static void setMaxDaySessionNumbers(int maxDaySessionNumbers) {
		if (maxDaySessionNumbers <= 0) {
			StatLog.error("maxDaySessionNumbers must be greater than 0.");
		} else {
			StatConfig.maxDaySessionNumbers = maxDaySessionNumbers;
		}
	}

	/**
	 * 获取自定义事件上报内容的限制单位字节数
	 * 
	 * @return 自定义事件上报内容的限制单位字节数
	 */
	public static int getMaxReportEventLength() {
		return maxReportEventLength;
	}

	/**
	 * 设置自定义事件上报内容的限制单位字节数
	 * 
	 * @param maxReportEventLength
	 *            自定义事件上报内容的限制单位字节数，默认为4096
	 */
	public static void setMaxReportEventLength(int maxReportEventLength) {
		if (maxReportEventLength <= 0) {
			StatLog.error("maxReportEventLength on setMaxReportEventLength() must greater than 0.");
		} else {
			StatConfig.maxReportEventLength = maxReportEventLength;
		}
	}

	/**
	 * 原多进程并发处理开关状态
	 * 
	 * @return 是否开启了原多进程并发方式
	 */
	public static boolean isEnableConcurrentProcess() {
		return enableConcurrentProcess;
	}

	/**
	 * SDK内部原多进程并发处理开关，默认为False
	 * 
	 * @param enableConcurrencyProcess
	 *            是否开启多进程并发处理
	 */
	public static void setEnableConcurrentProcess(boolean enableConcurrencyProcess) {
		enableConcurrentProcess = enableConcurrencyProcess;
	}

	/**
	 * 获取用户自定义设置的userid
	 * 
	 * @param context
	 *            上下文
	 * @return useid
	 */
	public static String getCustomUserId(Context context) {
		return AppInfoRepository.getCustomUserId(context);
	}

	/**
	 * 设置用户自定义的userid
	 * 
	 * @param context
	 *            上下文
	 * @param uid
	 *            user id
	 */
	public static void setCustomUserId(Context context, String uid) {
		// The context argument is unused here; the id goes straight to AppInfoRepository.
		AppInfoRepository.setCustomUserId(uid);
	}
	
	/**
	 * 获取 MID
	 * 
	 * @param context
	 *            上下文
	 * @return MID
	 */
	public static String getMid(Context context) {
		return AppInfoRepository.getMid(context);
	}

	/**
	 * 用户配置的SDK报数策略
	 * @param context 上下文
	 * @return 当前按照何种策略上报数据
	 */
	public static ReportStrategy getReportStrategy(Context context) {
		return ReportStrategyRepository.getReportStrategy(context);
	}

	/**
	 * 用户配置的SDK报数策略
	 * @param context 上下文
	 * @param strategy 当前按照何种策略上报数据
	 */
	public static void setReportStrategy(Context context, int strategy) {
		// The raw int is converted through ReportStrategy.fromValue before it is stored.
		ReportStrategyRepository.setReportStrategy(context, ReportStrategy.fromValue(strategy));
	}

	/**
	 * 获取自定义属性值
	 * @param key 属性Key
	 * @return 属性值 
	 */
	public static String getCustomProperty(String key) {
		// Always returns null, whatever the key.
		return null;
	}
	
	/**
	 * 获取自定义属性值
	 * @param key 属性Key
	 * @param defaultValue 缺省值
	 * @return 属性值
	 */
	public static String getCustomProperty(String key, String defaultValue) {
		// Always returns defaultValue, since no custom properties are stored here.
		return defaultValue;
	}
	
	/**
	 * 获取GUID运行的模式。
	 * 
	 * @return 运行模式
	 */
	public static Mode getRunningMode() {
		return GuidConfig.getRunningMode();
	}

	/**
	 * 设置 SDK 的运行模式
	 * 
	 * @param mode
	 *            运行模式
	 */
	public static void setRunningMode(Mode mode) {
		GuidConfig.setRunningMode(mode);
	}
	
	/**
	 * 设置GUID的上报域名，当不设置的时候，GUID不上报
	 * 
	 * @param domain
	 *            GUID的上报域名
	 */
	public static void setGuidDomain(String domain) {
		GuidConfig.setGuidDomain(domain);
		// The flag is set even for a null or empty domain. StatService then tries GUID reporting
		// on resume and pause, and adds the GUID to custom events.
		guidDomainSet = true;
	}
	
	/**
	 * Package-private so that only classes in this package, such as StatService, read the flag.
	 */
	static boolean isGuidDomainSet(){
		return guidDomainSet;
	}

	/**
	 * 返回GUID的上报域名
	 * 
	 * @return domain Guid的上报域名
	 */
	public static String getGuidDomain() {
		return GuidConfig.getGuidDomain();
	}
	
	/**
	 * 设置log上报的域名
	 * 
	 * @param domain
	 *            log上报的域名
	 */
	public static void setLogReportDomain(String domain){
		// The domain is passed on to GuidManager and is not kept in this class.
		GuidManager.setLogReportDomain(domain);
	}

	/**
	 * 设置APP版本号
	 * @param version
	 *            APP版本号
	 */
	public static void setAppVersion(String version) {
		if (!TextUtils.isEmpty(version)) {
			// Empty versions are ignored, so the last non-empty version remains.
			appVersion = version;
		}
	}

	/**
	 * 获取APP版本号
	 * @return APP版本号
	 */
	public static String getAppVersion() {
		return appVersion;
	}

	/**
	 * 设置log回调实例
	 * @param callback
	 */
	public static void setLogCallback(LogCallback callback) {
		// The callback is held by StatLog, which does the SDK's logging.
		StatLog.setLogCallback(callback);
	}
}
