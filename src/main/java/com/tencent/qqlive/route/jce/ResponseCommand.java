/*
 * Encodes the response envelope as two JCE tags: the required head at tag 0 and the optional body
 * bytes at tag 1.
 */
package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The envelope of every response: the head, and the JCE bytes of the response struct.
 */
public final class ResponseCommand extends JceStruct {
    static ResponseHead cache_head = new ResponseHead();
    /**
     * These cache values are type templates that tell read what kind of value to decode.
     */
    static byte[] cache_body = new byte[]{0};

    public ResponseHead head = null;
    public byte[] body = null;

    public ResponseCommand() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.head = (ResponseHead) _is.read(cache_head, 0, true);
        this.body = (byte[]) _is.read((Object) cache_body, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.head, 0);
        // A null body is left out of the stream, and read then leaves body null.
        if (this.body != null) {
            _os.write(this.body, 1);
        }
    }
}
