/*
 * Describes an image by its URL, a thumbnail URL and a byte type, under keys 0, 1 and 2.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class PicData extends JceStruct
{
    public String imgUrl;
    public byte imgType;
    public String thumbUrl;

    public PicData()
    {
        imgUrl = "";
        thumbUrl = "";
        imgType = 0;
    }

    public PicData(String imgUrl, String thumbUrl, byte imgType)
    {
        this.imgUrl = "";
        this.thumbUrl = "";
        this.imgType = 0;
        this.imgUrl = imgUrl;
        this.thumbUrl = thumbUrl;
        this.imgType = imgType;
    }

    @Override
    public void readFrom(c in)
    {
        // imgUrl is the only field read with the flag true and written without a null check.
        // thumbUrl is dropped when null, and the byte imgType is always written through b.
        imgUrl = in.a(0, true);
        thumbUrl = in.a(1, false);
        imgType = in.a(imgType, 2, false);
    }

    @Override
    public void writeTo(d out)
    {
        out.a(imgUrl, 0);
        if (thumbUrl != null) {
            out.a(thumbUrl, 1);
        }
        out.b(imgType, 2);
    }
}
