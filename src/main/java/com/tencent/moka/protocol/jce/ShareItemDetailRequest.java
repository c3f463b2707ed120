/*
 * Asks for share details with an int scene under number 0 and a dataKey string under number 1.
 * Both read calls pass true, and writeTo emits both with no null check.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareItemDetailRequest extends JceStruct {
    public String dataKey;
    public int scene;

    public ShareItemDetailRequest() {
        this.scene = 0;
        this.dataKey = "";
    }

    public final void readFrom(JceInputStream inputStream) {
        this.scene = inputStream.a(this.scene, 0, true);
        this.dataKey = inputStream.a(1, true);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.scene, 0);
        outputStream.a(this.dataKey, 1);
    }

    public ShareItemDetailRequest(int scene, String dataKey) {
        this.scene = 0;
        this.dataKey = "";
        this.scene = scene;
        this.dataKey = dataKey;
    }
}
