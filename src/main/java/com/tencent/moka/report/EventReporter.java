/*
 * Sends analytics events through WDKService, building each event's key-value Properties from
 * device, login, channel and page state. init configures the WDK library. trackRequest and
 * trackServiceError flatten a RequestStat or ServiceError and send it on the caller's thread,
 * while the trackEvent variants queue the send on ThreadManager's IO thread. Each send path first
 * checks ServerSwitchManager for the default server. Properties are layered as page keys, then
 * common keys, then caller pairs, and later layers overwrite earlier ones with the same key.
 */
package com.tencent.moka.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.GuidManager;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.config.ChannelConfig;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.mediaplayer.network.NetworkMonitor;
import com.tencent.moka.model.GlobalUserProfileModel;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.DeviceInfo;
import com.tencent.moka.utils.ServerSwitchManager;
import com.tencent.moka.utils.StringUtils;
import com.tencent.omg.WDK.WDKConfig;
import com.tencent.omg.WDK.WDKService;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.report.AKeyValue;
import com.tencent.qqlive.utils.SafeProperties;
import com.tencent.qqlive.utils.ThreadManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 处理需要打到mta的事件
 *
 */
public class EventReporter {
    /**
     * WDKConfig setters run before WDKConfig.init so the limits, channel and send strategy are in
     * place when the library starts, and the new session opens last. Debug is set twice: from
     * isDebug before init, and from FeatureFlags.isDebug after init, which can turn it on even
     * when isDebug is false.
     */
    public static void init(boolean isDebug, boolean isSubProcess) {
        // Concurrent-process mode is switched on only outside a sub process; a sub process keeps
        // the library default.
        if (!isSubProcess) {
            WDKConfig.setEnableConcurrentProcess(true);
        }

        MokaApplication app = MokaApplication.getInstance();
        String androidId = DeviceInfo.getAndroidId();
        // The custom user id is set only when an Android id exists; with a null or empty id the
        // library keeps its own.
        if (!TextUtils.isEmpty(androidId)) {
            WDKConfig.setCustomUserId(app, androidId);
        }
        WDKConfig.setMaxStoreEventCount(10000);
        WDKConfig.setMaxSendRetryCount(1000);
        WDKConfig.setDebugEnable(isDebug);
        WDKConfig.setAutoExceptionCaught(false);
        WDKConfig.setInstallChannel(String.valueOf(ChannelConfig.getInstance().getChannel()));

        if (isDebug) {
            WDKConfig.setStatSendStrategy(1);
        } else {
            WDKConfig.setStatSendStrategy(4);
        }

        WDKConfig.init(app);
        if (FeatureFlags.isDebug()) {
            WDKConfig.setDebugEnable(true);
        }
        WDKService.startNewSession(app);
    }

    /**
     * Synchronized on the class and run on the caller's thread, so concurrent callers send one at
     * a time. StringUtils.toMap flattens the RequestStat; null keys are skipped and null values
     * become empty strings before they enter the Properties.
     */
    public static synchronized void trackRequest(RequestStat stat) {
        if (ServerSwitchManager.getInstance().getServerType() != ServerSwitchManager.SERVER_TYPE_DEFAULT) {
            return;
        }
        MokaApplication app = MokaApplication.getInstance();
        Properties property = new SafeProperties();
        Map<String, String> params = StringUtils.toMap(stat);
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry entry : set) {
                if (entry.getKey() != null) {
                    String value = "";
                    if (entry.getValue() != null) {
                        value = entry.getValue().toString();
                    }
                    property.setProperty((String) entry.getKey(), value);
                }
            }
        }
        // A failed send never reaches a release caller; in debug builds it is rethrown as a
        // RuntimeException.
        try {
            WDKService.trackCustomEvent(app, "video_jcerequest_event", property);
        } catch (Exception e) {
            if (FeatureFlags.isDebug()) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Same flow as trackRequest, but the properties come from a ServiceError built from the
     * request, error code and error type. A null request returns before anything is built.
     */
    public static synchronized void trackServiceError(JceStruct request, int errorCode, int errType) {
        if (request == null) {
            return;
        }

        if (ServerSwitchManager.getInstance().getServerType() != ServerSwitchManager.SERVER_TYPE_DEFAULT) {
            return;
        }
        MokaApplication app = MokaApplication.getInstance();
        ServiceError srvErr = new ServiceError(request, errorCode, errType);
        Properties property = new SafeProperties();
        Map<String, String> params = StringUtils.toMap(srvErr);
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry entry : set) {
                if (entry.getKey() != null) {
                    String value = "";
                    if (entry.getValue() != null) {
                        value = entry.getValue().toString();
                    }
                    property.setProperty((String) entry.getKey(), value);
                }
            }
        }
        try {
            WDKService.trackCustomEvent(app, "video_serviceerror_event", property);
        } catch (Exception e) {
            if (FeatureFlags.isDebug()) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Adds the pair only when properties, key and value are all non-null, so callers can pass
     * possibly missing values without checking.
     */
    public static void putIfValid(Properties properties, String key, String value) {
        if (properties != null && key != null && value != null) {
            properties.put(key, value);
        }
    }

    /**
     * Common properties are built on the caller's thread, then the caller's values are copied over
     * them, so a value under a common key such as ctime replaces it. A null map sends only the
     * common properties.
     */
    public static synchronized void trackEvent(final String eventName, Map<String, String> values) {
        Properties properties = commonProperties();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
        trackEventAsync(eventName, properties);
    }

    /**
     * A null name or null properties drops the event. Only the queueing is synchronized; the debug
     * log, server check and send run later on the IO thread, so a debug-build rethrow happens
     * there, not in the caller.
     */
    public static synchronized void trackEventAsync(final String eventName, final Properties properties) {
        if (eventName == null || properties == null) {
            return;
        }

        ThreadManager.getInstance().postIoTask(new Runnable() {
            @Override
            public void run() {
                if (FeatureFlags.isDebug()) {
                    if (properties != null && eventName != null) {
                        Logger.debug("MTAReport", eventName + ":" + properties.toString());
                    }
                }

                if (ServerSwitchManager.getInstance().isDefaultServer()) {
                    MokaApplication app = MokaApplication.getInstance();
                    try {
                        WDKService.trackCustomEvent(app, eventName, properties);
                    } catch (Exception e) {
                        if (FeatureFlags.isDebug()) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Page keys are captured on the caller's thread before posting, so they describe the page at
     * call time even if PageTracker changes before the task runs. Common keys and params are added
     * on the IO thread, so values such as ctime reflect when the task runs.
     */
    public static synchronized void trackEventWithParams(final String eventName, final String... params) {
        if (eventName == null) {
            return;
        }
        final Properties pageProps = pageProperties();
        ThreadManager.getInstance().postIoTask(new Runnable() {
            @Override
            public void run() {
                Properties properties = withParams(pageProps, params);
                if (FeatureFlags.isDebug()) {
                    if (properties != null && eventName != null) {
                        Logger.debug("MTAReport", eventName + ":" + properties.toString());
                    }
                }

                if (ServerSwitchManager.getInstance().getServerType() == ServerSwitchManager.SERVER_TYPE_DEFAULT) {
                    MokaApplication app = MokaApplication.getInstance();
                    try {
                        WDKService.trackCustomEvent(app, eventName, properties);
                    } catch (Exception e) {
                        if (FeatureFlags.isDebug()) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Like trackEventWithParams, but the AKeyValue list is applied last. Null entries and entries
     * with a null key or value are skipped, and an entry whose key matches a param or a common key
     * overwrites it.
     */
    public static synchronized void trackEventWithKeyValues(final String eventName,
                                                            final ArrayList<AKeyValue> extra,
                                                            final String... params) {
        if (eventName == null) {
            return;
        }
        final Properties pageProps = pageProperties();
        ThreadManager.getInstance().postIoTask(new Runnable() {
            @Override
            public void run() {
                Properties properties = withParams(pageProps, params);
                if (!AppUtils.isEmpty(extra)) {
                    for (AKeyValue kv : extra) {
                        if (kv != null) {
                            putIfValid(properties, kv.key, kv.value);
                        }
                    }
                }
                if (FeatureFlags.isDebug()) {
                    if (properties != null && eventName != null) {
                        Logger.debug("MTAReport", eventName + ":" + properties.toString());
                    }
                }
                if (ServerSwitchManager.getInstance().getServerType() == ServerSwitchManager.SERVER_TYPE_DEFAULT) {
                    MokaApplication app = MokaApplication.getInstance();
                    try {
                        WDKService.trackCustomEvent(app, eventName, properties);
                    } catch (Exception e) {
                        if (FeatureFlags.isDebug()) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * getPageId and getRefPageId return "" instead of null, so all three page keys are always
     * present.
     */
    public static Properties pageProperties() {
        SafeProperties properties = new SafeProperties();
        putIfValid(properties, "page_step", String.valueOf(PageTracker.getPageStep()));
        putIfValid(properties, "page_id", PageTracker.getPageId());
        putIfValid(properties, "ref_page_id", PageTracker.getRefPageId());
        return properties;
    }

    public static Properties pageStateProperties() {
        SafeProperties properties = new SafeProperties();
        putIfValid(properties, "page_step", String.valueOf(PageTracker.getPageStep()));
        putIfValid(properties, "page_id", PageTracker.getPageId());
        putIfValid(properties, "ref_page_id", PageTracker.getRefPageId());
        return properties;
    }

    public static Properties commonProperties() {
        return buildCommonProperties(null);
    }

    /**
     * The parent is copied first and the common keys are written over it, so a parent entry such
     * as from or ctime is replaced. A getter returning null leaves its key out, and the login ids
     * are also left out when empty.
     */
    public static Properties buildCommonProperties(Properties parent) {
        Properties dst = new SafeProperties();
        if (parent != null) {
            dst.putAll(parent);
        }

        putIfValid(dst, "pt", "8");
        putIfValid(dst, "guid", GuidManager.getInstance().getCacheGuid());
        putIfValid(dst, "devid", DeviceInfo.getAndroidId());
        putIfValid(dst, "is_auto", "1");
        String pkgVer = "1.2.0.180";
        putIfValid(dst, "app_ver", pkgVer);
        putIfValid(dst, "imei", DeviceInfo.getImei());
        putIfValid(dst, "imsi", DeviceInfo.getSubscriberId());
        putIfValid(dst, "os", "android");
        String sysVer = String.valueOf(Build.VERSION.SDK_INT);
        putIfValid(dst, "os_version", sysVer);
        String calltype = PageTracker.getCallType();
        putIfValid(dst, "call_type", calltype);
        String from = PageTracker.getFrom();
        putIfValid(dst, "from", from);
        putIfValid(dst, "channel_id", String.valueOf(ChannelConfig.getInstance().getChannel()));

        // getAppStartTime fixes the start time on its first read when nothing set it earlier, so
        // this key is not left at 0.
        putIfValid(dst,"app_start_time",String.valueOf(PageTracker.getAppStartTime()));
        putIfValid(dst,"omgid", DeviceInfo.getOmgId());
        putIfValid(dst,"omgbizid",DeviceInfo.getSessionTag());

        int netType = mapNetworkType(NetworkMonitor.getNetworkType());
        putIfValid(dst, "network_type", String.valueOf(netType));

        putIfValid(dst, "dev_model", DeviceInfo.getModel());
        String buildType = "release";

        putIfValid(dst, "build_type", buildType);

        String flavor = "";
        putIfValid(dst, "flavor", flavor);

        //屏幕信息
        putIfValid(dst, "screenLayout", String.valueOf(DeviceInfo.getScreenLayout()));

        // 生成报表数据时的系统时间戳
        putIfValid(dst, "ctime", String.valueOf(System.currentTimeMillis()));

        String vuserid = LoginManager.getInstance().getVuserId();
        if (!TextUtils.isEmpty(vuserid)) {
            putIfValid(dst, "vuserid", vuserid);
        }
        String wxuin = LoginManager.getInstance().getWXOpenId();
        if (!TextUtils.isEmpty(wxuin)) {
            putIfValid(dst, "wx_openid", wxuin);
        }
        String qquin = LoginManager.getInstance().getQQUin();
        if (!TextUtils.isEmpty(qquin)) {
            putIfValid(dst, "qq", qquin);
        }

        // Major login type 1 reports wx, 2 reports qq, and any other value keeps none.
        String loginType = "none";
        switch (LoginManager.getInstance().getMajorLoginType()) {
            case 1:
                loginType = "wx";
                break;
            case 2:
                loginType = "qq";
                break;
        }
        putIfValid(dst, "main_login", loginType);


        String groupid = String.valueOf(GlobalUserProfileModel.getInstance().getUserGroup());
        putIfValid(dst, "u_group", groupid);

        return dst;
    }

    /**
     * Maps NetworkMonitor codes to reported codes: 1 to 2, 2 to 3, 3 to 1, 5 to 4, and anything
     * else, such as 4 or -1, to 0.
     */
    private static int mapNetworkType(int networkType) {
        switch (networkType) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 1;
            case 5:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Builds the common properties over the parent, then reads params as alternating key and
     * value. The count is rounded down to an even number, so a trailing key is dropped: five
     * params give maxCount 4, and only pairs 0-1 and 2-3 are added. Fewer than two params add
     * nothing.
     */
    private static Properties withParams(Properties parent, String... params) {
        Properties properties = buildCommonProperties(parent);
        if (params != null && params.length >= 2) {
            int maxCount = params.length / 2 * 2;
            for (int i = 0; i < maxCount; i = i + 2) {
                putIfValid(properties, params[i], params[i + 1]);
            }
        }
        return properties;
    }

    /**
     * Forwards to WDKService; the debug log names the context's class only when a context is
     * given.
     */
    public static void onResume(Context context) {
        WDKService.onResume(context);
        if (context != null) {
            Logger.debug("MTAReport", "come in:" + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        WDKService.onPause(context);
    }
}
