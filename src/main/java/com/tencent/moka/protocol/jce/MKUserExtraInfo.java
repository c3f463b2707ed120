/*
 * Holds an error code, required on decode, and an optional long count under JCE tags 0 and 1.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKUserExtraInfo extends JceStruct {
    public int errCode = 0;
    public long count = 0;

    public MKUserExtraInfo() {
    }

    public MKUserExtraInfo(int errCode, long count) {
        this.errCode = errCode;
        this.count = count;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        out.write(this.count, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        // An absent tag 1 keeps the current count, which is 0 for a new instance.
        this.count = in.read(this.count, 1, false);
    }
}
