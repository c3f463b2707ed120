/*
 * Wraps a single int, targetType, passed under tag 0 in writeTo and read at tag 0 with true as the
 * last argument.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class ONACustomItem extends JceStruct {
    public int targetType;

    public ONACustomItem() {
        this.targetType = 0;
    }

    public ONACustomItem(int targetType) {
        this.targetType = 0;
        this.targetType = targetType;
    }

    @Override
    public void writeTo(d _os) {
        _os.a(this.targetType, 0);
    }

    @Override
    public void readFrom(c _is) {
        // targetType's current value goes into the read as the first argument.
        this.targetType = _is.a(this.targetType, 0, true);
    }
}
