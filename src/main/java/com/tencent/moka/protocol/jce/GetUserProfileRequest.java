/*
 * Sends one int as required JCE tag 0. writeTo always writes it, and readFrom cannot decode a
 * message without it.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUserProfileRequest extends JceStruct {
    public int from = 0;

    public GetUserProfileRequest() {
    }

    public GetUserProfileRequest(int from) {
        this.from = from;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // Written even when 0, so the required read on the other side always finds tag 0.
        out.write(this.from, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.from = in.read(this.from, 0, true);
    }
}
