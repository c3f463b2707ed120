/*
 * Rectangle given by its four edges as floats, defaulting to 0 to 1 on both axes. toString prints
 * left, top, right, bottom, which is not the field order.
 */
package com.tencent.moka.mediaplayer.composition.api;

import java.io.Serializable;

public class RectLayoutF implements Serializable{
    public float left = 0;
    public float right = 1;
    public float top = 0;
    public float bottom = 1;

    @Override
    public String toString() {
        return "( " + left + ", "
                + top +", "
                + right + ", "
                + bottom + " )";
    }
}
