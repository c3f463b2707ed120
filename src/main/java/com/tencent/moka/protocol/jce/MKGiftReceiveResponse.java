/*
 * Carries a gift-receive reply in JCE form. It holds an error code under tag 0, required on read,
 * and an optional error message under tag 1.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKGiftReceiveResponse extends JceStruct {
    public int errCode = 0;
    public String errMsg = "";

    public MKGiftReceiveResponse() {
    }

    public MKGiftReceiveResponse(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        // A null errMsg is left out of the stream, and readFrom accepts its absence because tag 1
        // is optional.
        if (this.errMsg != null) {
            out.write(this.errMsg, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.errMsg = in.readString(1, false);
    }
}
