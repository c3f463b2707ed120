package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * isAuto carries ProtocolManager.AutoFlag: 0 unknown, 1 manual, 2 automatic.
 */
public final class LogReport extends JceStruct {
    public int isAuto = 0;

    public LogReport() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.isAuto = _is.read(this.isAuto, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.isAuto, 0);
    }
}
