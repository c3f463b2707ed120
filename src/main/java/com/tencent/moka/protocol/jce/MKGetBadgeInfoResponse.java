/*
 * Carries a badge reply in JCE form: an error code under tag 0, a version string under tag 1 and a
 * badge count under tag 2. Tags 0 and 1 are required on read, and badgeCount is optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKGetBadgeInfoResponse extends JceStruct {
    public int badgeCount = 0;
    public int errCode = 0;
    public String version = "";

    public MKGetBadgeInfoResponse() {
    }

    /**
     * Constructor arguments follow tag order, not the field declaration order.
     */
    public MKGetBadgeInfoResponse(int errCode, String version, int badgeCount) {
        this.errCode = errCode;
        this.version = version;
        this.badgeCount = badgeCount;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        out.write(this.version, 1);
        out.write(this.badgeCount, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.version = in.readString(1, true);
        // A missing tag 2 falls back to the current badgeCount, which is 0 on a new instance.
        this.badgeCount = in.read(this.badgeCount, 2, false);
    }
}
