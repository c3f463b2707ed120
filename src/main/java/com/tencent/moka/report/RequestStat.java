/*
 * Holds the metrics of one network request taken from a NetworkStat; EventReporter.trackRequest
 * flattens it with StringUtils.toMap into report properties. The constructor derives per-phase
 * costs from the stat's timestamps. recordError keeps the last error text in a static field shared
 * by all instances.
 */
package com.tencent.moka.report;

import android.util.Log;

import com.tencent.qqlive.route.NetworkStat;

public class RequestStat {
    /**
     * 抽样率
     */
    protected float sampleRate = 1.0f;
    /**
     * 平台号
     */
    protected static long clientType = 0xFF01;
    /**
     * 业务id
     */
    protected static long appId = 10012L;
    /**
     * serviceError 错误码
     */
    protected int resultCode;
    /**
     * 是不是主机+出错的 cmdid
     */
    protected int errType = 0;
    /**
     * 统计一次请求中，出错时的重试次数，这次请求中的第几次请求
     */
    protected int retryTimes = 0;
    /**
     * 流程
     */
    protected long flowType;
    /**
     * 请求拼包大小
     */
    protected long reqSize;
    protected long requestId;
    protected long recvSize;
    protected long rspSize;
    /**
     * 网络类型
     */
    protected int connType;
    protected String serverHost;
    protected long dnsCost;
    protected long connCost;
    protected long sendCost;
    protected long startTime;
    /**
     * 错误码
     */
    protected int retCode = 0;

    protected static String lastError;

    /**
     * Each cost is the gap between consecutive timestamps: with start 100, DNS end 130, connect
     * end 180 and send end 200, dnsCost is 30, connCost 50 and sendCost 20. The retCode argument
     * is stored in resultCode, and the retCode field keeps 0.
     */
    public RequestStat(int requestId, NetworkStat stat, int flowType, int retCode) {
        this.flowType = flowType;
        this.reqSize = stat.reqSize;
        this.requestId = requestId;
        this.serverHost = stat.serverHost;
        this.recvSize = stat.recvSize;
        this.rspSize = stat.rspSize;
        this.connType = stat.connType;
        this.resultCode = retCode;
        this.startTime = stat.startTime;
        this.dnsCost = stat.dnsEndTime - stat.startTime;
        this.connCost = stat.connectEndTime - stat.dnsEndTime;
        this.sendCost = stat.sendEndTime - stat.connectEndTime;
    }

    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Joins the message and the stack trace and keeps only the first 800 characters. A null
     * throwable leaves the previous error unchanged.
     */
    public static void recordError(Throwable t) {
        if (t != null) {
            lastError = t.getMessage() + " " + Log.getStackTraceString(t);
            if (lastError != null && lastError.length() >= 800) {
                lastError = lastError.substring(0, 800);
            }
        }
    }
}
