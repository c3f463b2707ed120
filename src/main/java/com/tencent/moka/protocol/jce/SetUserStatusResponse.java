/*
 * Carries an int error code and a message string under numbers 0 and 1. Both read calls pass true,
 * and writeTo has no null checks, so errMsg is emitted as it stands.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetUserStatusResponse extends JceStruct {
    public int errCode;
    public String errMsg;

    public SetUserStatusResponse() {
        this.errCode = 0;
        this.errMsg = "";
    }
    public final void readFrom(JceInputStream inputStream) {
        this.errCode = inputStream.a(this.errCode, 0, true);
        this.errMsg = inputStream.a(1, true);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.errCode, 0);
        outputStream.a(this.errMsg, 1);
    }

    public SetUserStatusResponse(int errCode, String errMsg) {
        this.errCode = 0;
        this.errMsg = "";
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
