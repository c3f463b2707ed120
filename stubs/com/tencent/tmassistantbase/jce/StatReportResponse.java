// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had: ret 0 is success.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class StatReportResponse extends JceStruct {
    public int ret = 0;

    public StatReportResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.ret = _is.read(this.ret, 0, false);
    }
}
