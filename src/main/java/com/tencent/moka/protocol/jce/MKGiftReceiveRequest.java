/*
 * Encodes a gift-receive request that holds only a data key under JCE tag 0. readFrom requires
 * that tag, and writeTo writes it without a null check.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKGiftReceiveRequest extends JceStruct {
    public String dataKey = "";

    public MKGiftReceiveRequest() {
    }

    public MKGiftReceiveRequest(String dataKey) {
        this.dataKey = dataKey;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.dataKey, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.dataKey = in.readString(0, true);
    }
}
