package com.tencent.moka.component.route;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.report.RequestStat;
import com.tencent.qqlive.route.NetworkStat;
import com.tencent.qqlive.route.ProtocolPackage;

/**
 * Maps and reports the result of each request (RouteConfigurator's handler).
 */
class CodecSupportChecker {

    /**
     * Codes pass unchanged: the client's own codes already tell the failures apart. A non-zero
     * result tells RouteBridge that the failure needs no probe of the network.
     */
    static int mapErrorCode(int retCode) {
        return retCode;
    }

    /**
     * Reports the request's figures, remembers its exception, and reports a service error when the
     * request failed or the response carries a non-zero errCode.
     */
    static void reportResult(NetworkStat stat, int requestId, int retCode, Throwable t, int errCode,
                             JceStruct response, JceStruct request) {
        if (stat != null) {
            EventReporter.trackRequest(new RequestStat(requestId, stat, 0, errCode));
        }
        RequestStat.recordError(t);
        int serviceCode = errCode != 0 ? errCode : ProtocolPackage.getErrCodeFromObject(response);
        if (serviceCode != 0) {
            EventReporter.trackServiceError(request, serviceCode, errCode != 0 ? 1 : 2);
        }
    }
}
