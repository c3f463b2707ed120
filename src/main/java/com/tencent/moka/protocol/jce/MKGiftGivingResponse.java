/*
 * Carries a gift-giving reply under JCE tags 0 to 2: an error code, an optional error message and
 * a long gift count. Only the error code is required on read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKGiftGivingResponse extends JceStruct {
    public long giftCount = 0;
    public int errCode = 0;
    public String errMsg = "";

    public MKGiftGivingResponse() {
    }

    public MKGiftGivingResponse(int errCode, String errMsg, long giftCount) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.giftCount = giftCount;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        // A null errMsg is omitted, while the two numeric fields are always written.
        if (this.errMsg != null) {
            out.write(this.errMsg, 1);
        }
        out.write(this.giftCount, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.errMsg = in.readString(1, false);
        // A missing tag 2 leaves giftCount at its current value, which is 0 on a new instance.
        this.giftCount = in.read(this.giftCount, 2, false);
    }
}
