/*
 * Carries one string id as required JCE tag 0. writeTo always writes it, and readFrom needs it
 * present to decode.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHDeleteMsgRequest extends JceStruct {
    public String feedId = "";

    public LHDeleteMsgRequest() {
    }

    public LHDeleteMsgRequest(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.feedId, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.feedId = in.readString(0, true);
    }
}
