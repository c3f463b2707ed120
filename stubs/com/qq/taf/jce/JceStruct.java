// Stand-in for the JCE (TARS) codec runtime, com.qq.taf.jce: the base of every struct. A struct
// implements either the long-named (JceInputStream/JceOutputStream) or the short-named (c/d) pair;
// each default hands on to the other form.
package com.qq.taf.jce;

import java.io.Serializable;

public abstract class JceStruct implements Serializable {
    public void readFrom(JceInputStream in) {
        readFrom((c) in);
    }

    public void readFrom(c in) {
        if (in instanceof JceInputStream) {
            readFrom((JceInputStream) in);
        } else {
            JceInputStream wrapped = new JceInputStream(in);
            readFrom(wrapped);
            in.pos = wrapped.pos;
        }
    }

    public void writeTo(JceOutputStream out) {
        writeTo((d) out);
    }

    public void writeTo(d out) {
        writeTo(out instanceof JceOutputStream ? (JceOutputStream) out : new JceOutputStream(out));
    }

    public byte[] toByteArray(String encoding) {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encoding);
        writeTo(out);
        return out.toByteArray();
    }
}
