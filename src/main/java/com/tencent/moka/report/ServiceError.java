/*
 * Describes one failed service request for EventReporter.trackServiceError, which flattens it with
 * StringUtils.toMap into report properties.
 */
package com.tencent.moka.report;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.route.ProtocolPackage;

public class ServiceError {
    /**
     * 抽样率
     */
    protected static float sampleRate = 1.0f;
    /**
     * 平台号
     */
    protected static long clientType = 0xFF01;
    /**
     * 业务id
     */
    protected static long appId = 10012L;
    /**
     * 命令字
     */
    protected long cmdId;
    /**
     * serviceError 错误码
     */
    protected long resultCode;
    /**
     * 是不是主机+出错的 cmdid
     */
    protected long errorType;

    /**
     * The command id is read only from a non-null request; otherwise cmdId stays 0.
     */
    public ServiceError(JceStruct request, int resultCode, int errorType) {
        if (request != null) {
            this.cmdId = ProtocolPackage.getCmdId(request);
        }
        this.resultCode = resultCode;
        this.errorType = errorType;
    }
}
