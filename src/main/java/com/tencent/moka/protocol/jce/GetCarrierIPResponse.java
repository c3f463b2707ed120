/*
 * Holds a response's error code, carrier number and ip string under JCE tags 0, 1 and 2. writeTo
 * emits them in tag order, and readFrom restores them from the same tags, with only the error code
 * marked required.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCarrierIPResponse extends JceStruct {
    /**
     * Defaults to -1, so a message without tag 1 leaves carrier at -1 after readFrom.
     */
    public int carrier = -1;
    public int errCode = 0;
    public String ip = "";

    public GetCarrierIPResponse() {
    }

    public GetCarrierIPResponse(int errCode, int carrier, String ip) {
        this.errCode = errCode;
        this.carrier = carrier;
        this.ip = ip;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        out.write(this.carrier, 1);
        // A null ip is left out of the stream rather than written.
        if (this.ip != null) {
            out.write(this.ip, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.carrier = in.read(this.carrier, 1, false);
        this.ip = in.readString(2, false);
    }
}
