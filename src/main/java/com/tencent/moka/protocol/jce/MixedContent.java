/*
 * Wraps a single HTML URL string under JCE tag 0.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MixedContent extends JceStruct {
    public String htmlUrl = "";

    public MixedContent() {
    }

    public MixedContent(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.htmlUrl, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // The tag is required, so decoding fails when the URL is missing from the stream.
        this.htmlUrl = in.readString(0, true);
    }
}
