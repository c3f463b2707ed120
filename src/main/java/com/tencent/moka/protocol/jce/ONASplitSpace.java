/*
 * Carries a color string and an int height for a spacer, read and written under keys 0 and 1.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class ONASplitSpace extends JceStruct
{
    public String color;
    public int height;

    public ONASplitSpace()
    {
        color = "";
        height = 0;
    }

    public ONASplitSpace(String color, int height)
    {
        this.color = "";
        this.height = 0;
        this.color = color;
        this.height = height;
    }

    @Override
    public void readFrom(c in)
    {
        color = in.a(0, false);
        height = in.a(height, 1, false);
    }

    @Override
    public void writeTo(d out)
    {
        // color is written only when non-null, but height is always written. A null color passed
        // to the two-argument constructor therefore leaves key 0 out of the output.
        if (color != null) {
            out.a(color, 0);
        }
        out.a(height, 1);
    }
}
