// Stand-in for the JCE (TARS) codec runtime, com.qq.taf.jce: the writer under its short name;
// JceOutputStream adds the long names.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public class d {
    ByteArrayOutputStream bytes;
    String encoding = "UTF-8";

    public d() {
        bytes = new ByteArrayOutputStream(128);
    }

    void head(int type, int tag) {
        if (tag < 15) {
            bytes.write((tag << 4) | type);
        } else {
            bytes.write(0xF0 | type);
            // Here a tag of 256 or more keeps only its low 8 bits, whereas the JCE library's
            // JceOutputStream throws for a tag that large.
            bytes.write(tag);
        }
    }

    private void raw(long v, int size) {
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            bytes.write((int) (v >> shift));
        }
    }

    /** Writes a byte (the short name for a byte is b). */
    public void b(byte v, int tag) {
        if (v == 0) {
            head(c.ZERO, tag);
        } else {
            head(c.BYTE, tag);
            bytes.write(v);
        }
    }

    /** Integers go out in the smallest width that holds them. */
    public void a(long v, int tag) {
        if (v >= Byte.MIN_VALUE && v <= Byte.MAX_VALUE) {
            b((byte) v, tag);
        } else if (v >= Short.MIN_VALUE && v <= Short.MAX_VALUE) {
            head(c.SHORT, tag);
            raw(v, 2);
        } else if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
            head(c.INT, tag);
            raw(v, 4);
        } else {
            head(c.LONG, tag);
            raw(v, 8);
        }
    }

    public void a(int v, int tag) {
        a((long) v, tag);
    }

    public void a(boolean v, int tag) {
        b((byte) (v ? 1 : 0), tag);
    }

    public void a(float v, int tag) {
        head(c.FLOAT, tag);
        raw(Float.floatToIntBits(v), 4);
    }

    /** A null string goes out as "" (some required strings are sent unset). */
    public void a(String v, int tag) {
        // The library's writer calls getBytes on the string itself, so a null string fails there
        // with NullPointerException.
        byte[] b = v == null ? new byte[0] : v.getBytes(Charset.forName(encoding));
        if (b.length > 255) {
            head(c.STRING4, tag);
            raw(b.length, 4);
        } else {
            head(c.STRING1, tag);
            bytes.write(b.length);
        }
        bytes.write(b, 0, b.length);
    }

    public void a(byte[] v, int tag) {
        head(c.SIMPLE_LIST, tag);
        head(c.BYTE, 0);
        a(v.length, 0);
        bytes.write(v, 0, v.length);
    }

    public void a(JceStruct v, int tag) {
        head(c.STRUCT_BEGIN, tag);
        v.writeTo(this);
        head(c.STRUCT_END, 0);
    }

    public void a(Collection<?> v, int tag) {
        head(c.LIST, tag);
        a(v.size(), 0);
        for (Object o : v) {
            a(o, 0);
        }
    }

    public void a(Map<?, ?> v, int tag) {
        head(c.MAP, tag);
        a(v.size(), 0);
        for (Map.Entry<?, ?> e : v.entrySet()) {
            a(e.getKey(), 0);
            a(e.getValue(), 1);
        }
    }

    /** An element of a list or map, written by its class. */
    public void a(Object v, int tag) {
        if (v instanceof String) {
            a((String) v, tag);
        } else if (v instanceof Byte) {
            b((Byte) v, tag);
        } else if (v instanceof Boolean) {
            a((boolean) (Boolean) v, tag);
        } else if (v instanceof Float) {
            a((float) (Float) v, tag);
        } else if (v instanceof Number) {
            a(((Number) v).longValue(), tag);
        } else if (v instanceof byte[]) {
            a((byte[]) v, tag);
        } else if (v instanceof JceStruct) {
            a((JceStruct) v, tag);
        } else if (v instanceof Collection) {
            a((Collection<?>) v, tag);
        } else if (v instanceof Map) {
            a((Map<?, ?>) v, tag);
        } else {
            // Primitive and object arrays other than byte[] throw here, whereas the library writes
            // them as lists.
            throw new IllegalArgumentException("cannot write " + v);
        }
    }
}
