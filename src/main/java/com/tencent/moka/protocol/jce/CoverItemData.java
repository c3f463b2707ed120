/*
 * Pairs a cover id with its Poster, a date string and a count, serialized as a JceStruct under the
 * numbers 0 to 3. cid and poster are read with true and written without a null check, while date
 * is written only when it is non-null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CoverItemData extends JceStruct
{
    /**
     * This is the Poster handed to the stream when reading field 1; readFrom never passes the
     * instance's own poster.
     */
    static Poster cache_poster;
    public String cid;
    public String date;
    public long num;
    public Poster poster;

    public CoverItemData()
    {
        this.cid = "";
        this.poster = null;
        this.date = "";
        this.num = 0L;
    }

    public CoverItemData(String cid, Poster poster, String date, long num)
    {
        this.cid = cid;
        this.poster = poster;
        this.date = date;
        this.num = num;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.cid = inputStream.a(0, true);
        this.poster = ((Poster)inputStream.a(cache_poster, 1, true));
        this.date = inputStream.a(2, false);
        this.num = inputStream.a(this.num, 3, false);
    }

    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(this.cid, 0);
        outputStream.a(this.poster, 1);
        if (this.date != null)
            outputStream.a(this.date, 2);
        outputStream.a(this.num, 3);
    }

    static
    {
        cache_poster = new Poster();
    }
}
