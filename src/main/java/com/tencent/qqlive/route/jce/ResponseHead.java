package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A non-zero errCode fails the request as a whole (NetworkTask adds 3000000 to it).
 */
public final class ResponseHead extends JceStruct {
    public int errCode = 0;

    public ResponseHead() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
    }
}
