// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had: the envelope of an answer: ret (0 = success) and the body's JCE bytes.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Response extends JceStruct {
    static byte[] cache_body = new byte[]{0};

    public int ret = 0;
    public byte[] body = null;

    public Response() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
        if (this.body != null) {
            _os.write(this.body, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.ret = _is.read(this.ret, 0, false);
        this.body = (byte[]) _is.read(cache_body, 1, false);
    }
}
