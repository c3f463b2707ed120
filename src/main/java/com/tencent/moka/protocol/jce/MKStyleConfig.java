/*
 * Carries three style strings, a background colour and two image URLs, under JCE tags 0 to 2, all
 * of them optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKStyleConfig extends JceStruct {
    public String bgColor = "";
    public String textBgImageUrl = "";
    public String maskImageUrl = "";

    public MKStyleConfig() {
    }

    public MKStyleConfig(String bgColor, String textBgImageUrl, String maskImageUrl) {
        this.bgColor = bgColor;
        this.textBgImageUrl = textBgImageUrl;
        this.maskImageUrl = maskImageUrl;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // Each string is written only when non-null, so an instance built with three null
        // arguments writes no tags at all.
        if (this.bgColor != null) {
            out.write(this.bgColor, 0);
        }
        if (this.textBgImageUrl != null) {
            out.write(this.textBgImageUrl, 1);
        }
        if (this.maskImageUrl != null) {
            out.write(this.maskImageUrl, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        // All three reads are optional, so a tag missing from the stream does not make decoding
        // fail.
        this.bgColor = in.readString(0, false);
        this.textBgImageUrl = in.readString(1, false);
        this.maskImageUrl = in.readString(2, false);
    }
}
