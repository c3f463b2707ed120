// Stand-in for the JCE (TARS) codec runtime, com.qq.taf.jce: the writer under its long names
// (the logic is in d).
package com.qq.taf.jce;

import java.util.Collection;
import java.util.Map;

public class JceOutputStream extends d {
    public JceOutputStream() {
    }

    /** Writes on into the short-named writer's buffer (see JceStruct.writeTo(d)). */
    JceOutputStream(d to) {
        bytes = to.bytes;
        encoding = to.encoding;
    }

    public int setServerEncoding(String enc) {
        encoding = enc;
        return 0;
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public void write(byte v, int tag) {
        b(v, tag);
    }

    public void write(int v, int tag) {
        a(v, tag);
    }

    public void write(long v, int tag) {
        a(v, tag);
    }

    public void write(boolean v, int tag) {
        a(v, tag);
    }

    public void write(float v, int tag) {
        a(v, tag);
    }

    public void write(String v, int tag) {
        a(v, tag);
    }

    public void write(byte[] v, int tag) {
        a(v, tag);
    }

    public void write(JceStruct v, int tag) {
        a(v, tag);
    }

    public void write(Collection<?> v, int tag) {
        a(v, tag);
    }

    public void write(Map<?, ?> v, int tag) {
        a(v, tag);
    }
}
