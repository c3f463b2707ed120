/*
 * Describes where a feed came from, serialized as a JceStruct under the numbers 0 to 3: an int
 * type, text, an image URL string and an Action. Only type is read with true; the others are read
 * with false and written only when non-null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FeedSource extends JceStruct
{
    /**
     * Shared default Action that is handed to the stream when reading field 3.
     */
    static Action cache_action;
    public Action action;
    public String imageUrl;
    public String text;
    public int type;

    /**
     * action starts null, so a fresh instance writes only fields 0 to 2.
     */
    public FeedSource()
    {
        this.type = 0;
        this.text = "";
        this.imageUrl = "";
        this.action = null;
    }

    public FeedSource(int type, String text, String imageUrl, Action action)
    {
        this.type = type;
        this.text = text;
        this.imageUrl = imageUrl;
        this.action = action;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.type = inputStream.a(this.type, 0, true);
        this.text = inputStream.a(1, false);
        this.imageUrl = inputStream.a(2, false);
        this.action = ((Action)inputStream.a(cache_action, 3, false));
    }

    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(this.type, 0);
        if (this.text != null)
            outputStream.a(this.text, 1);
        if (this.imageUrl != null)
            outputStream.a(this.imageUrl, 2);
        if (this.action != null)
            outputStream.a(this.action, 3);
    }

    static
    {
        cache_action = new Action();
    }
}
