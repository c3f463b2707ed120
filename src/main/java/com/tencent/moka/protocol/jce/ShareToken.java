/*
 * Holds one string, sinaAccessToken, under number 0; readFrom passes false for it, and writeTo
 * emits nothing at all when it is null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareToken extends JceStruct {
    public String sinaAccessToken;

    public ShareToken() {
        this.sinaAccessToken = "";
    }
    public final void readFrom(JceInputStream inputStream) {
        this.sinaAccessToken = inputStream.a(0, false);
    }

    public final void writeTo(JceOutputStream outputStream) {
        if (this.sinaAccessToken != null) {
            outputStream.a(this.sinaAccessToken, 0);
        }
    }

    public ShareToken(String sinaAccessToken) {
        this.sinaAccessToken = "";
        this.sinaAccessToken = sinaAccessToken;
    }
}
