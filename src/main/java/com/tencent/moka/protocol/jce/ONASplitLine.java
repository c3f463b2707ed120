/*
 * Carries settings for a split line: a color, a title, a byte spacing value and four int values,
 * read and written under keys 0 to 6. All fields are read with the flag false. writeTo drops color
 * and title when they are null, but always writes the byte and the four ints, including their
 * defaults of 0.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class ONASplitLine extends JceStruct
{
    public byte aroundSpace;
    public int bottomPadding;
    public String color;
    public int location;
    public String title;
    public int titlePosition;
    public int uiType;

    public ONASplitLine()
    {
        color = "";
        aroundSpace = 0;
        uiType = 0;
        title = "";
        titlePosition = 0;
        location = 0;
        bottomPadding = 0;
    }

    public ONASplitLine(String color, byte aroundSpace, int uiType, String title, int titlePosition, int location, int bottomPadding)
    {
        this.color = "";
        this.aroundSpace = 0;
        this.uiType = 0;
        this.title = "";
        this.titlePosition = 0;
        this.location = 0;
        this.bottomPadding = 0;
        this.color = color;
        this.aroundSpace = aroundSpace;
        this.uiType = uiType;
        this.title = title;
        this.titlePosition = titlePosition;
        this.location = location;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public void readFrom(c in)
    {
        color = in.a(0, false);
        // aroundSpace is a byte, so readFrom calls the overload that takes the current byte value.
        // In writeTo it goes through b rather than a.
        aroundSpace = in.a(aroundSpace, 1, false);
        uiType = in.a(uiType, 2, false);
        title = in.a(3, false);
        titlePosition = in.a(titlePosition, 4, false);
        location = in.a(location, 5, false);
        bottomPadding = in.a(bottomPadding, 6, false);
    }

    @Override
    public void writeTo(d out)
    {
        if (color != null) {
            out.a(color, 0);
        }
        // The byte field at key 1 is written through b, while every int field in this method uses
        // a.
        out.b(aroundSpace, 1);
        out.a(uiType, 2);
        if (title != null) {
            out.a(title, 3);
        }
        out.a(titlePosition, 4);
        out.a(location, 5);
        out.a(bottomPadding, 6);
    }
}
