// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had: the envelope of a request: the command (the body struct's name less "Request") and the body's JCE bytes.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Request extends JceStruct {
    static byte[] cache_body = new byte[]{0};

    public String cmd = "";
    public byte[] body = null;

    public Request() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.cmd != null) {
            _os.write(this.cmd, 0);
        }
        if (this.body != null) {
            _os.write(this.body, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.cmd = _is.readString(0, false);
        this.body = (byte[]) _is.read(cache_body, 1, false);
    }
}
