/*
 * Holds an id and a title under keys 0 and 1. Both are read with the flag true and written with no
 * null check, so both must be non-null when writeTo runs. The "" defaults ensure this unless a
 * null is passed to the constructor.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class OptionItem extends JceStruct
{
    public String id;
    public String title;

    public OptionItem()
    {
        id = "";
        title = "";
    }

    public OptionItem(String id, String title)
    {
        this.id = "";
        this.title = "";
        this.id = id;
        this.title = title;
    }

    @Override
    public void readFrom(c in)
    {
        id = in.a(0, true);
        title = in.a(1, true);
    }

    @Override
    public void writeTo(d out)
    {
        out.a(id, 0);
        out.a(title, 1);
    }
}
