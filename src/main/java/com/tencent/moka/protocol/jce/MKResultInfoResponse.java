/*
 * Holds an error code and a description string under JCE tags 0 and 1, and both are read as
 * required.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKResultInfoResponse extends JceStruct {
    public int errCode = 0;
    public String desc = "";

    public MKResultInfoResponse() {
    }

    public MKResultInfoResponse(int errCode, String desc) {
        this.errCode = errCode;
        this.desc = desc;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        out.write(this.desc, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // The current errCode is only the fallback argument of the JCE read; because the tag is
        // required, the value from the stream replaces it.
        this.errCode = in.read(this.errCode, 0, true);
        this.desc = in.readString(1, true);
    }
}
