/*
 * Returns the result of a like operation as an error code and a message under JCE tags 0 and 1.
 * Both are required on read and always written.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHLikeMsgResponse extends JceStruct {
    public int errCode = 0;
    public String errMsg = "";

    public LHLikeMsgResponse() {
    }

    public LHLikeMsgResponse(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
        _os.write(this.errMsg, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
        this.errMsg = _is.readString(1, true);
    }
}
