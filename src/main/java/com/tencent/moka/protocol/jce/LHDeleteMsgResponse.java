/*
 * Returns an error code and message as JCE tags 0 and 1. writeTo always emits both and readFrom
 * requires both, so a reply missing either cannot be decoded.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHDeleteMsgResponse extends JceStruct {
    public int errCode = 0;
    public String errMsg = "";

    public LHDeleteMsgResponse() {
    }

    public LHDeleteMsgResponse(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        out.write(this.errMsg, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.errMsg = in.readString(1, true);
    }
}
