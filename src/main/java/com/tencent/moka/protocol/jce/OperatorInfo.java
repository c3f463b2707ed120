/*
 * Groups five int settings (style, network type, interval, order state, cancel limit) with an
 * optional AlertInfo, an alert id and a PlayerTipsInfo, serialized under keys 0 to 7.
 * operatorStyle at key 0 is the only field read with the flag true. writeTo always writes all five
 * ints and writes the three reference fields only when they are non-null. The two nested structs
 * are read using the static cache_alertInfo and cache_tipsInfo, which are built once at class
 * load.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class OperatorInfo extends JceStruct
{
    /**
     * Shared default instances passed to the reader for keys 3 and 7, while the instance fields
     * themselves start out null.
     */
    static AlertInfo cache_alertInfo;
    static PlayerTipsInfo cache_tipsInfo;
    public AlertInfo alertInfo;
    public String alertId;
    public int interval;
    public int maxCanceledTimes;
    public int netWorkType;
    public int operatorStyle;
    public int orderState;
    public PlayerTipsInfo tipsInfo;

    public OperatorInfo()
    {
        operatorStyle = 0;
        netWorkType = 0;
        interval = 0;
        alertInfo = null;
        orderState = 0;
        alertId = "";
        maxCanceledTimes = 0;
        tipsInfo = null;
    }

    public OperatorInfo(int operatorStyle, int netWorkType, int interval, AlertInfo alertInfo, int orderState, String alertId, int maxCanceledTimes, PlayerTipsInfo tipsInfo)
    {
        this.operatorStyle = 0;
        this.netWorkType = 0;
        this.interval = 0;
        this.alertInfo = null;
        this.orderState = 0;
        this.alertId = "";
        this.maxCanceledTimes = 0;
        this.tipsInfo = null;
        this.operatorStyle = operatorStyle;
        this.netWorkType = netWorkType;
        this.interval = interval;
        this.alertInfo = alertInfo;
        this.orderState = orderState;
        this.alertId = alertId;
        this.maxCanceledTimes = maxCanceledTimes;
        this.tipsInfo = tipsInfo;
    }

    @Override
    public void readFrom(c in)
    {
        // Each int is read with its current value passed in, which is 0 after the no-argument
        // constructor.
        operatorStyle = in.a(operatorStyle, 0, true);
        netWorkType = in.a(netWorkType, 1, false);
        interval = in.a(interval, 2, false);
        alertInfo = ((AlertInfo)in.a(cache_alertInfo, 3, false));
        orderState = in.a(orderState, 4, false);
        alertId = in.a(5, false);
        maxCanceledTimes = in.a(maxCanceledTimes, 6, false);
        tipsInfo = ((PlayerTipsInfo)in.a(cache_tipsInfo, 7, false));
    }

    @Override
    public void writeTo(d out)
    {
        out.a(operatorStyle, 0);
        out.a(netWorkType, 1);
        out.a(interval, 2);
        if (alertInfo != null) {
            out.a(alertInfo, 3);
        }
        // Keys stay in ascending order from 0 to 7 whether or not the guarded fields around this
        // write are emitted.
        out.a(orderState, 4);
        if (alertId != null) {
            out.a(alertId, 5);
        }
        out.a(maxCanceledTimes, 6);
        if (tipsInfo != null) {
            out.a(tipsInfo, 7);
        }
    }

    static
    {
        cache_alertInfo = new AlertInfo();
        cache_tipsInfo = new PlayerTipsInfo();
    }
}
