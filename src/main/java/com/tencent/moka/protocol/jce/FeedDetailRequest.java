/*
 * Request that names a feed by dataKey plus an optional pageContext, serialized as a JceStruct
 * with dataKey at 0 and pageContext at 1.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FeedDetailRequest extends JceStruct
{
    public String dataKey;
    public String pageContext;

    public FeedDetailRequest()
    {
        this.dataKey = "";
        this.pageContext = "";
    }

    public FeedDetailRequest(String dataKey, String pageContext)
    {
        this.dataKey = dataKey;
        this.pageContext = pageContext;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.dataKey = inputStream.a(0, true);
        this.pageContext = inputStream.a(1, false);
    }

    /**
     * dataKey is written unconditionally and read with true, while a null pageContext is simply
     * left out of the output.
     */
    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(this.dataKey, 0);
        if (this.pageContext != null)
            outputStream.a(this.pageContext, 1);
    }
}
