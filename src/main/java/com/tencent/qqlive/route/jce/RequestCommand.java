package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The envelope of every request: the head, and the JCE bytes of the request struct.
 */
public final class RequestCommand extends JceStruct {
    static RequestHead cache_head = new RequestHead();
    static byte[] cache_body = new byte[]{0};

    public RequestHead head = null;
    public byte[] body = null;

    public RequestCommand() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.head = (RequestHead) _is.read(cache_head, 0, true);
        this.body = (byte[]) _is.read((Object) cache_body, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.head, 0);
        _os.write(this.body, 1);
    }
}
