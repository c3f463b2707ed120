package com.tencent.odk;

import android.content.Context;

import com.tencent.odk.client.service.impl.StatServiceImpl;
import com.tencent.odk.client.utils.StatLog;
import com.tencent.oma.push.guid.GuidListener;
import com.tencent.oma.push.guid.GuidManager;
import com.tencent.oma.push.guid.GuidSdkException;

import java.util.Map;
import java.util.Properties;

/**
 * Main API class
 */
public class StatService {

    /**
     * 数据分析触发接口，app切入前台建议调用这个接口
     *
     * @param context
     *            the Context
     */
    public static void onResume(Context context) {
        // The session resume is recorded first. GUID reporting follows only after a GUID domain
        // has been set.
        StatServiceImpl.getInstance(context).onResume(context);
        if (StatConfig.isGuidDomainSet()) {
            try {
                // 判断guid是否为空,为空的话不报告
                String val = StatService.getGuid(context);
                if (val != null && !val.equals("0")) {
                    GuidManager guidManager = GuidManager.getInstance();
                    // ensureInitialized is called before every GuidManager use in this class.
                    GuidManager.ensureInitialized();
                    guidManager.report(context, StatConfig.getMid(context), null, null);
                }
            } catch (GuidSdkException e) {
                StatLog.error("onResume", e);
            }
        }
    }

    /**
     * 数据分析触发接口，app切入后台或非 stat 代码界面时，建议调用这个接口
     *
     * @param context
     *            the Context
     */
    public static void onPause(Context context) {
        StatServiceImpl.getInstance(context).onPause(context);
        // Unlike onResume, this reports without checking the GUID value. It catches any Throwable,
        // so a GUID failure never escapes onPause.
        try {
            if (StatConfig.isGuidDomainSet()) {
                GuidManager guidManager = GuidManager.getInstance();
                GuidManager.ensureInitialized();
                guidManager.report(context, StatConfig.getMid(context), null, null);
            }
        } catch (Throwable t) {
            StatLog.error("onPause", t);
        }

    }

    /**
     * 测试网络速度，空实现
     *
     * @param context
     *            上下文
     */
    public static void testSpeed(Context context) {
    }

    /**
     * 测试网络速度，空实现
     *
     * @param context
     *            上下文
     * @param params
     *            测速参数
     */
    public static void testSpeed(Context context, Map params) {
    }

    /**
     * 帐户信息上报
     *
     * @param context
     *            上下文
     * @param account
     *            the Account
     */
    public static void reportGameUser(Context context, StatGameUser account) {
        StatServiceImpl.getInstance(context).reportGameUser(context, account);
    }

    /**
     * 页面开始时调用
     * 
     * @param context
     *            Context instance
     * @param pageName
     *            页面名称
     */
    public static void trackBeginPage(Context context, String pageName) {
        StatServiceImpl.getInstance(context).trackBeginPage(context, pageName);
    }

    /**
     * 页面结束时调用
     * 
     * @param context
     *            Context instance
     * @param pageName
     *            页面名称
     */
    public static void trackEndPage(Context context, String pageName) {
        StatServiceImpl.getInstance(context).trackEndPage(context, pageName);
    }

    /**
     * 创建一个新的session
     *
     * @param context
     *            上下文
     */
    public static void startNewSession(Context context) {
        StatServiceImpl.getInstance(context).startNewSession(context);
    }

    /**
     * 上报QQ号
     *
     * @param context
     *            the Context
     * @param qq
     *            qq号
     */
    public static void reportQQ(Context context, String qq) {
        StatServiceImpl.getInstance(context).reportQQ(context, qq);
    }

    /**
     * 帐户信息上报
     *
     * @param context
     *            上下文
     * @param account
     *            the Account
     */
    public static void reportAccount(Context context, StatAccount account) {
        StatServiceImpl.getInstance(context).reportAccount(context, account);
    }

    /**
     * @param context
     * @param mid
     * @param version
     * @return boolean
     * @deprecated please use {@link StatService#init(android.content.Context, String, String)}
     *             instead.
     */
    @Deprecated
    public static boolean startStatService(Context context, String mid, String version) {
        return init(context, mid, null);
    }

    /**
     * @param context
     * @param mid
     * @param version
     * @param installChannel
     * @return boolean
     * @deprecated please use {@link StatService#init(android.content.Context, String, String)}
     *             instead.
     */
    @Deprecated
    public static boolean startStatService(Context context, String mid, String version, String installChannel) {
        return init(context, mid, installChannel);
    }

    /**
     * 初始化MTA
     *
     * @param context
     *            上下文
     * @param appkey
     *            appkey
     * @param installChannel
     *            渠道
     * @return 初始化结果
     */
    public static boolean init(Context context, String appkey, String installChannel) {
        // Invalid appkey or channel values are only logged by the setters. init still returns
        // true, so the result says nothing about their validity.
        StatConfig.setAppKey(appkey);
        StatConfig.setInstallChannel(installChannel);
        // Called for its side effect of creating the StatServiceImpl instance.
        StatServiceImpl.getInstance(context);
        return true;
    }

    /**
     * 初始化MTA
     *
     * @param context
     *            上下文
     * @return 初始化结果
     */
    public static boolean init(Context context) {
        return init(context, null, null);
    }

    /**
     * 查询初始化是否完成
     *
     * @param context
     *            上下文
     * @return true，初始化完成，false：初始化失败或者未完成
     */
    public static boolean initCompleted(Context context) {
        return StatServiceImpl.getInstance(context).isInitCompleted();
    }

    /**
     * 自定义错误接口
     *
     * @param context
     *            上下文
     * @param errorInfo
     *            错误信息
     */
    public static void reportError(Context context, String errorInfo) {
        StatServiceImpl.getInstance(context).reportError(context, errorInfo);
    }

    /**
     * 自定义异常接口
     *
     * @param context
     *            上下文
     * @param exception
     *            the Exception
     */
    public static void reportException(Context context, Throwable exception) {
        StatServiceImpl.getInstance(context).reportException(context, exception);
    }

    /**
     * 自定义异常接口
     *
     * @param context
     *            上下文
     * @param ex
     *            the Exception
     * @param errThread
     *            the error thread
     */
    public static void reportCrash(Context context, Throwable ex, Thread errThread) {
        StatServiceImpl.getInstance(context).reportCrash(context, ex, errThread);
    }

    /**
     * 自定义事件接口
     *
     * @param context
     *            上下文
     * @param eventIdentifier
     *            事件名
     * @param optionalParameters
     *            可选参数
     */
    public static void trackCustomEvent(Context context, String eventIdentifier, String... optionalParameters) {
        // When a GUID domain is set and a GUID exists, the GUID is added as the last parameter.
        String[] guidInfo = appendGuid(context, optionalParameters);
        StatServiceImpl.getInstance(context).trackEvent(context, eventIdentifier, guidInfo, null);
    }

    /**
     * 自定义Key-Value事件接口
     *
     * @param context
     *            上下文
     * @param eventId
     *            事件名
     * @param props
     *            key-value参数值
     */
    public static void trackCustomKVEvent(Context context, String eventId, Properties props) {
        // props is modified in place: the GUID is stored under "omaid" and stays in the caller's
        // Properties.
        putGuidIntoProperties(context, props);
        StatServiceImpl.getInstance(context).trackEvent(context, eventId, null, props);
    }

    /**
     * 自定义Key-Value事件接口
     *
     * @param context
     *            上下文
     * @param intervalMs
     *            两次相同id的事件记录，经过的最短毫秒数
     * @param eventId
     *            事件名
     * @param props
     *            key-value参数值
     */
    public static void trackCustomKVTimeIntervalEvent(Context context, int intervalMs, String eventId, Properties props) {
        putGuidIntoProperties(context, props);
        StatServiceImpl.getInstance(context).trackTimeIntervalEvent(context, intervalMs, eventId, props);
    }

    /**
     * 自定义计时事件开始
     *
     * @param context
     *            上下文
     * @param eventIdentifier
     *            事件名
     * @param optionalParameters
     *            可选参数
     */
    public static void trackCustomBeginEvent(Context context, String eventIdentifier, String... optionalParameters) {
        String[] guidInfo = appendGuid(context, optionalParameters);
        StatServiceImpl.getInstance(context).trackBeginEvent(context, eventIdentifier, guidInfo, null);
    }

    /**
     * 自定义计时事件结束
     *
     * @param context
     *            上下文
     * @param eventIdentifier
     *            事件名
     * @param optionalParameters
     *            可选参数
     */
    public static void trackCustomEndEvent(Context context, String eventIdentifier, String... optionalParameters) {
        String[] guidInfo = appendGuid(context, optionalParameters);
        StatServiceImpl.getInstance(context).trackEvent(context, eventIdentifier, guidInfo, null);
    }

    /**
     * 自定义Key-Value计时事件开始。
     *
     * @param context
     *            上下文
     * @param event
     *            事件名
     * @param props
     *            key-value参数值
     */
    public static void trackCustomBeginKVEvent(Context context, String event, Properties props) {
        putGuidIntoProperties(context, props);
        StatServiceImpl.getInstance(context).trackBeginEvent(context, event, null, props);
    }

    /**
     * 自定义Key-Value计时事件结束。
     *
     * @param context
     *            上下文
     * @param event
     *            事件名
     * @param props
     *            key-value参数值
     */
    public static void trackCustomEndKVEvent(Context context, String event, Properties props) {
        putGuidIntoProperties(context, props);
        StatServiceImpl.getInstance(context).trackEvent(context, event, null, props);
    }

    /**
     * 用于APP监控的自定义事件接口
     *
     * @param context
     *            上下文
     * @param statAppMonitor
     */
    public static void reportAppMonitorStat(Context context, StatAppMonitor statAppMonitor) {
        StatServiceImpl.getInstance(context).reportAppMonitorStat(context, statAppMonitor);
    }

    /**
     * Always returns a new empty Properties; the setter below stores nothing.
     */
    public static Properties getCommonKeyValueForKVEvent(String object) {
        return new Properties();
    }

    public static void setCommonKeyValueForKVEvent(String object, Properties properties) {

    }

    /**
     * 停止session，空实现
     */
    public static void stopSession() {
    }

    /**
     * 环境动态监控属性开关，空实现
     *
     * @param context
     *            上下文
     * @param options
     *            动态监控配置项
     */
    public static void setEnvAttributes(Context context, Map options) {
    }

    /**
     * 初始化guid服务
     *
     * @param context
     *            the Context
     * @param domain
     *            域名
     * @throws GuidSdkException
     */
    public static void initGuidService(Context context, String domain) throws GuidSdkException {
        // GuidManager.init receives the app key here, while registerGuid passes getMid().
        String mid = StatConfig.getAppKey(context);
        GuidManager guidManager = GuidManager.getInstance();
        GuidManager.ensureInitialized();
        guidManager.init(context, mid);
    }
    
    /**
     * 获得guid
     * @param context
     *            the Context
     * @return GUID
     * @throws GuidSdkException
     */
    public static String getGuid(Context context) throws GuidSdkException {
        GuidManager guidManager = GuidManager.getInstance();
        GuidManager.ensureInitialized();
        return guidManager.getGuid(context);
    }
    
    /**
     * 异步获得guid，结果通过listener返回
     * @param context
     *            the Context
     */
    public static void getGuid(Context context, GuidListener listener) throws GuidSdkException {
        GuidManager guidManager = GuidManager.getInstance();
        GuidManager.ensureInitialized();
        guidManager.getGuid(context, listener);
    }

    /**
     * 注册guid
     * @param context
     *            the Context
     * @param public_key
     *            应用注册的公钥
     * @throws GuidSdkException
     */
    public static void registerGuid(Context context, String public_key) throws GuidSdkException {
        GuidManager guidMan = GuidManager.getInstance();
        GuidManager.ensureInitialized();
        guidMan.register(context, public_key, StatConfig.getMid(context));
    }

    /**
     * @return SDK版本
     */
    public static String getSdkVersion() {
        return "5.1.5";
    }

    /**
     * Returns strArray unchanged when no domain is set, when the GUID is null or "0", or when the
     * lookup throws. Otherwise it returns a copy with the GUID appended, e.g. {"a","b"} becomes
     * {"a","b",guid} and an empty or null array becomes {guid}.
     */
    private static String[] appendGuid(Context context, String[] strArray) {
        if (StatConfig.isGuidDomainSet()){
            try {
                String guid = GuidManager.getInstance().getGuid(context);
                if (guid != null && !guid.equals("0")) {
                    if (strArray != null && strArray.length > 0) {
                        String[] arrayNew = new String[strArray.length + 1];
                        System.arraycopy(strArray, 0, arrayNew, 0, strArray.length);
                        int pos = arrayNew.length - 1;
                        arrayNew[pos] = guid;
                        strArray = arrayNew;
                    } else {
                        strArray = new String[]{guid};
                    }
                }
            } catch (Throwable t) {
                StatLog.error("insertGuid", t);
            }
        }
        return strArray;
    }

    /**
     * Adds the GUID under "omaid". Null properties are skipped, and lookup errors are logged so
     * the event is still sent.
     */
    private static void putGuidIntoProperties(Context context, Properties properties) {
        if (StatConfig.isGuidDomainSet()){
            try {
                String guid = GuidManager.getInstance().getGuid(context);
                if (guid != null && !guid.equals("0")) {
                    if (properties != null) {
                        properties.put("omaid", guid);
                    }
                }
            } catch (Throwable t) {
                StatLog.error("insertGuid", t);
            }
        }
    }
}
