package com.tencent.qqlive.route;

/**
 * The figures of one finished request, handed to the engine's reportResult (read by
 * moka/report/RequestStat). Times are System.currentTimeMillis values.
 */
public class NetworkStat {
    public long reqSize;
    public String serverHost;
    public long recvSize;
    public long rspSize;
    public int connType;
    public long startTime;
    public long dnsEndTime;
    public long connectEndTime;
    public long sendEndTime;

    /**
     * handle is the command id. usedIp is the host the request went to, nacState the routing
     * state (NACManager.NACState) it was sent in; dispatch, send and receive times mark the end of
     * the lookup, of the connection and of the exchange.
     */
    public NetworkStat(long handle, String usedIp, long reqSize, long rspSize, int nacState, long startTime,
                       long dispatchTime, long sendTime, long recvTime) {
        this.serverHost = usedIp;
        this.reqSize = reqSize;
        this.rspSize = rspSize;
        this.recvSize = rspSize;
        this.connType = nacState;
        this.startTime = startTime;
        this.dnsEndTime = dispatchTime;
        this.connectEndTime = sendTime;
        this.sendEndTime = recvTime;
    }
}
