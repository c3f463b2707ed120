/*
 * Request with two ints, iMarketid and iPlatform, and a long nUnixtime, numbered 0, 1 and 2. The
 * two ints' read calls pass true and nUnixtime's passes false, yet writeTo emits all three
 * unconditionally since none is a reference. Each field defaults to 0, and the full constructor
 * resets them before assigning.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class StGuidGetRequest extends JceStruct {
    public int iMarketid;
    public int iPlatform;
    public long nUnixtime;

    public StGuidGetRequest() {
        this.iMarketid = 0;
        this.iPlatform = 0;
        this.nUnixtime = 0;
    }

    public final void readFrom(JceInputStream inputStream) {
        this.iMarketid = inputStream.a(this.iMarketid, 0, true);
        this.iPlatform = inputStream.a(this.iPlatform, 1, true);
        this.nUnixtime = inputStream.a(this.nUnixtime, 2, false);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.iMarketid, 0);
        outputStream.a(this.iPlatform, 1);
        outputStream.a(this.nUnixtime, 2);
    }

    public StGuidGetRequest(int iMarketid, int iPlatform, long nUnixtime) {
        this.iMarketid = 0;
        this.iPlatform = 0;
        this.nUnixtime = 0;
        this.iMarketid = iMarketid;
        this.iPlatform = iPlatform;
        this.nUnixtime = nUnixtime;
    }
}
