// Stand-in for the JCE (TARS) codec runtime, com.qq.taf.jce: the reader under its long names
// (the logic is in c).
package com.qq.taf.jce;

public class JceInputStream extends c {
    public JceInputStream(byte[] data) {
        super(data);
    }

    /** Reads on from where the short-named reader stands (see JceStruct.readFrom(c)). */
    JceInputStream(c from) {
        super(from.buf);
        pos = from.pos;
        encoding = from.encoding;
    }

    public int setServerEncoding(String enc) {
        return a(enc);
    }

    public String readString(int tag, boolean required) {
        return a(tag, required);
    }

    public int read(int v, int tag, boolean required) {
        return a(v, tag, required);
    }

    public long read(long v, int tag, boolean required) {
        return a(v, tag, required);
    }

    public boolean read(boolean v, int tag, boolean required) {
        return a(v, tag, required);
    }

    public byte read(byte v, int tag, boolean required) {
        return a(v, tag, required);
    }

    public float read(float v, int tag, boolean required) {
        return a(v, tag, required);
    }

    public JceStruct read(JceStruct template, int tag, boolean required) {
        return a(template, tag, required);
    }

    public Object read(Object template, int tag, boolean required) {
        return a(template, tag, required);
    }
}
