/*
 * Encodes a gift-giving request in JCE form. It holds a data key under tag 0, required on read,
 * and a long click count under tag 1, optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKGiftGivingRequest extends JceStruct {
    public long clickGiftCount = 0;
    public String dataKey = "";

    public MKGiftGivingRequest() {
    }

    public MKGiftGivingRequest(String dataKey, long clickGiftCount) {
        this.dataKey = dataKey;
        this.clickGiftCount = clickGiftCount;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.dataKey, 0);
        out.write(this.clickGiftCount, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.dataKey = in.readString(0, true);
        // If tag 1 is absent, clickGiftCount keeps its current value, which is 0 on a new
        // instance.
        this.clickGiftCount = in.read(this.clickGiftCount, 1, false);
    }
}
