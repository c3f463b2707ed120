/*
 * Encodes a poll request in JCE form, made of a scene code under tag 0 and a data key under tag 1.
 * Both tags are required on read and written unconditionally.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKBusinessCountPollRequest extends JceStruct {
    public String dataKey = "";
    public int scene = 0;

    public MKBusinessCountPollRequest() {
    }

    public MKBusinessCountPollRequest(int scene, String dataKey) {
        this.scene = scene;
        this.dataKey = dataKey;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.scene, 0);
        // dataKey is written without a null check, matching the required read of tag 1. The field
        // starts as an empty string, not null.
        out.write(this.dataKey, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.scene = in.read(this.scene, 0, true);
        this.dataKey = in.readString(1, true);
    }
}
