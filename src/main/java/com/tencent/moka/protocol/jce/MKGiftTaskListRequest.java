/*
 * Encodes a request for the gift task list in JCE form. It holds a data key under tag 0, required
 * on read, and a byte scene code under tag 1, optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKGiftTaskListRequest extends JceStruct {
    public String dataKey = "";
    public byte scene = (byte) 0;

    public MKGiftTaskListRequest() {
    }

    public MKGiftTaskListRequest(String dataKey, byte scene) {
        this.dataKey = dataKey;
        this.scene = scene;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.dataKey, 0);
        out.write(this.scene, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.dataKey = in.readString(0, true);
        // A missing tag 1 keeps scene at its current value, which is 0 on a new instance.
        this.scene = in.read(this.scene, 1, false);
    }
}
