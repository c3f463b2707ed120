/*
 * Encodes a badge query in JCE form, made of an int type under tag 0 and a version string under
 * tag 1. Both tags are required when read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKGetBadgeInfoRequest extends JceStruct {
    public int type = 0;
    public String version = "";

    public MKGetBadgeInfoRequest() {
    }

    public MKGetBadgeInfoRequest(int type, String version) {
        this.type = type;
        this.version = version;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        // version has no null guard. It starts as an empty string, and readFrom requires tag 1.
        out.write(this.version, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, true);
        this.version = in.readString(1, true);
    }
}
