/*
 * Reply holding errCode, strErrMsg, strGuid and nUnixtime under numbers 0 to 3. Every read call
 * passes true, and writeTo has no null checks, so all four are emitted in order each time.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class StGuidGetResponse extends JceStruct {
    public int errCode;
    public long nUnixtime;
    public String strErrMsg;
    public String strGuid;

    public StGuidGetResponse() {
        this.errCode = 0;
        this.strErrMsg = "";
        this.strGuid = "";
        this.nUnixtime = 0;
    }

    public final void readFrom(JceInputStream inputStream) {
        this.errCode = inputStream.a(this.errCode, 0, true);
        this.strErrMsg = inputStream.a(1, true);
        this.strGuid = inputStream.a(2, true);
        this.nUnixtime = inputStream.a(this.nUnixtime, 3, true);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.errCode, 0);
        outputStream.a(this.strErrMsg, 1);
        outputStream.a(this.strGuid, 2);
        outputStream.a(this.nUnixtime, 3);
    }

    /**
     * The strings start empty and are then replaced by the arguments, so a null strErrMsg or
     * strGuid is kept and passed straight to the stream by writeTo.
     */
    public StGuidGetResponse(int errCode, String strErrMsg, String strGuid, long nUnixtime) {
        this.errCode = 0;
        this.strErrMsg = "";
        this.strGuid = "";
        this.nUnixtime = 0;
        this.errCode = errCode;
        this.strErrMsg = strErrMsg;
        this.strGuid = strGuid;
        this.nUnixtime = nUnixtime;
    }
}
