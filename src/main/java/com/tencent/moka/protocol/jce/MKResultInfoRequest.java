/*
 * Encodes a scene number and a data key under JCE tags 0 and 1; both are required when decoding.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKResultInfoRequest extends JceStruct {

    public int scene = 0;
    public String dataKey = "";

    public MKResultInfoRequest() {
    }

    public MKResultInfoRequest(int scene, String dataKey) {
        this.scene = scene;
        this.dataKey = dataKey;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.scene, 0);
        out.write(this.dataKey, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.scene = in.read(this.scene, 0, true);
        // Passing true to readString makes tag 1 mandatory, so decoding fails if the key is
        // missing.
        this.dataKey = in.readString(1, true);
    }
}
