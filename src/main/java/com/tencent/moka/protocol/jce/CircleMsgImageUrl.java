/*
 * Describes one image: its url and thumbnail url, a time, two byte fields and an aspect ratio.
 * These are read and written by JceStruct's overrides with numbers 0 to 5 in the same order.
 * CircleCommentFeed uses it as the element type of its photos list.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class CircleMsgImageUrl extends JceStruct {
    public String url;// 图片的远程URL地址
    public String thumbUrl;// 图片的远程缩略图URL地址
    public long time;
    public byte imgType;
    public byte maskType;

    public float aspectRatio;// 长宽比

    public CircleMsgImageUrl() {
        this.url = "";
        this.thumbUrl = "";
        this.time = 0L;
        this.imgType = 0;
        this.maskType = 0;
        this.aspectRatio = 0.0F;
    }

    /**
     * Arguments replace the defaults as given; aspectRatio is not checked, so zero or negative
     * values pass straight through.
     */
    public CircleMsgImageUrl(String url, String thumbUrl, long time, byte imgType, byte maskType, float aspectRatio) {
        this.url = "";
        this.thumbUrl = "";
        this.time = 0L;
        this.imgType = 0;
        this.maskType = 0;
        this.aspectRatio = 0.0F;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.time = time;
        this.imgType = imgType;
        this.maskType = maskType;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void writeTo(d out) {
        out.a(this.url, 0);
        if (null != this.thumbUrl) {
            out.a(this.thumbUrl, 1);
        }

        out.a(this.time, 2);
        // The two byte fields go through out.b rather than out.a, while readFrom reads them with
        // the same in.a call used for the other fields.
        out.b(this.imgType, 3);
        out.b(this.maskType, 4);
        out.a(this.aspectRatio, 5);
    }

    @Override
    public void readFrom(c in) {
        // Only url is read with true. thumbUrl, which writeTo skips when null, and the primitive
        // fields are read with false.
        this.url = in.a(0, true);
        this.thumbUrl = in.a(1, false);
        this.time = in.a(this.time, 2, false);
        this.imgType = in.a(this.imgType, 3, false);
        this.maskType = in.a(this.maskType, 4, false);
        this.aspectRatio = in.a(this.aspectRatio, 5, false);
    }
}
