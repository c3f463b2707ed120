/*
 * Carries a single int as JCE tag 0 of a request. writeTo and readFrom must use the same tag so
 * that a peer decodes the value.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCarrierIPRequest extends JceStruct {
    public int unused = 0;

    public GetCarrierIPRequest() {
    }

    public GetCarrierIPRequest(int unused) {
        this.unused = unused;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.unused, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // Tag 0 is optional here, so a message that lacks it leaves the field at its current
        // value.
        this.unused = in.read(this.unused, 0, false);
    }
}
