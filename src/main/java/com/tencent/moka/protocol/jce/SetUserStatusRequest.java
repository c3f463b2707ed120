/*
 * Wraps a single int status under number 0; readFrom passes true for it, and writeTo always emits
 * it, with 0 as the default.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetUserStatusRequest extends JceStruct {
    public int status;

    public SetUserStatusRequest() {
        this.status = 0;
    }
    public final void readFrom(JceInputStream inputStream) {
        this.status = inputStream.a(this.status, 0, true);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.status, 0);
    }

    public SetUserStatusRequest(int status) {
        this.status = 0;
        this.status = status;
    }
}
