/*
 * Static hub that holds configuration and the pluggable NetworkEngine. The package-private methods
 * used by NetworkTask and PacketCodec forward to the engine, and return a fixed fallback when none
 * is installed: -1 from createHandle and reportResult, false, 0 or null from the others, and no
 * action for send and cancel. setEngine and setLogSink ignore null, so neither can be cleared
 * through them.
 */
package com.tencent.qqlive.route;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.route.jce.RequestHead;
import com.tencent.qqlive.route.jce.ResponseHead;
import com.tencent.qqlive.route.jce.ServerInfo;
import com.tencent.qqlive.utils.NetworkState;
import com.tencent.qqlive.utils.ThreadManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class RouteManager {

    /**
     * Transport and session provider; in this package all handle, send, cancel and result-report
     * calls go through the installed instance.
     */
    public interface NetworkEngine {
        int createHandle(JceStruct request);
        boolean isHandleValid(int index);
        long getSessionId();
        RequestHead buildRequestHead(int cmdId, int requestId, int flags);
        void sendRequest(int requestId, String url, Map<String, String> head,
                         byte[] content, ResponseListener listener);
        void cancelRequest(Object token);
        public int reportResult(int reqId, int errCode, Throwable er,
                                NetworkStat stat, JceStruct response, ResponseHead head, JceStruct request);
    }

    /**
     * Receives RouteLog output once installed through setLogSink.
     */
    public interface LogSink {
        void log(String tag, String msg);
        void logError(String tag, String msg, Throwable t);
    }

    /**
     * Implemented by NetworkTask: setToken hands over the value later passed to cancelRequest, and
     * onResponse delivers the raw reply or the transport error.
     */
    public interface ResponseListener {
        void setToken(Object token);
        void onResponse(int requestId, String originurl, byte[] requestBody, int error, String responseType,
                        byte[] data, Exception ex);
    }

    /**
     * Defaults kept until configure supplies non-empty replacements.
     */
    private static String defaultHost = "acc.route.example";
    private static String defaultIp = "203.0.113.10";
    private static boolean enabled = true;
    private static NetworkEngine engine;
    private static ExecutorService executor;
    /**
     * Written into each encoded request header and required back in replies by
     * PacketCodec.decodeResponse.
     */
    private static int appId = 10012;
    private static byte platformId = 0x01;
    private static int retryCount = 0;
    private static ServerInfo defaultServer;

    public static void setEngine(NetworkEngine engine) {
        if (engine != null) {
            RouteManager.engine = engine;
        }
    }

    public static void setLogSink(LogSink sink) {
        if (sink != null) {
            RouteLog.logger = sink;
        }
    }

    /**
     * A context that is not an Application is replaced by its application context before
     * NetworkState is set up; a null context is ignored.
     */
    public static void init(Context context) {
        if (context != null) {
            if (!(context instanceof Application)) {
                context = context.getApplicationContext();
            }

            NetworkState.init(context);
        }
    }

    /**
     * An empty host or ip keeps the current value, but enable is always applied.
     */
    public static void configure(String host, String ip, boolean enable) {
        if (!TextUtils.isEmpty(host)) {
            defaultHost = host;
        }

        if (!TextUtils.isEmpty(ip)) {
            defaultIp = ip;
        }

        enabled = enable;
    }

    /**
     * Blank or whitespace-only input clears the default server; otherwise a new ServerInfo is
     * built from ip, 0 and null.
     */
    public static void setDefaultServer(String ip) {
        if (ip != null && ip.trim().length() == 0) {
            ip = null;
        }

        if (ip == null) {
            defaultServer = null;
        } else {
            defaultServer = new ServerInfo(ip, 0, null);
        }
    }

    static ExecutorService getExecutor() {
        // Falls back to ThreadManager's IO executor whenever the executor field is null.
        return executor == null ? ThreadManager.getInstance().getIoExecutor() : executor;
    }

    static int createHandle(JceStruct request) {
        return engine != null ? engine.createHandle(request) : -1;
    }

    static boolean isHandleValid(int index) {
        return engine != null ? engine.isHandleValid(index) : false;
    }

    static long getSessionId() {
        return engine != null ? engine.getSessionId() : 0;
    }

    static RequestHead buildRequestHead(int cmdId, int requestId, int flags) {
        return engine != null ? engine.buildRequestHead(cmdId, requestId, flags) : null;
    }

    static void cancelRequest(Object token) {
        if (engine != null) {
            engine.cancelRequest(token);
        }
    }

    static void sendRequest(int requestId, String url, Map<String, String> head,
                            byte[] content, ResponseListener listener) {
        if (engine != null) {
            engine.sendRequest(requestId, url, head, content, listener);
        }
    }

    static String getDefaultHost() {
        return defaultHost;
    }

    static String getDefaultIp() {
        return defaultIp;
    }

    static boolean isEnabled() {
        return enabled;
    }

    static int getAppId() {
        return appId;
    }

    static byte getPlatformId() {
        return platformId;
    }

    static int getRetryCount() {
        return retryCount;
    }

    static ServerInfo getDefaultServer() {
        return defaultServer;
    }

    /**
     * Reorders the arguments into the interface's order, with response before head and request
     * last; returns -1 when no engine is installed.
     */
    static int reportResult(int reqId, int errCode, Throwable er,
                            NetworkStat stat, JceStruct request, ResponseHead head, JceStruct response) {
        return engine != null ? engine.reportResult(reqId, errCode, er, stat, response, head, request) : -1;
    }
}
