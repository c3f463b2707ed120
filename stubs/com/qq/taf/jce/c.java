// Stand-in for the JCE (TARS) codec runtime, com.qq.taf.jce (the maker's library is not taken):
// the tagged binary format, written from the calls the app's structs make. This is the reader under
// its short name; JceInputStream adds the long names.
package com.qq.taf.jce;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c {
    static final byte BYTE = 0, SHORT = 1, INT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, STRING1 = 6, STRING4 = 7,
            MAP = 8, LIST = 9, STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12, SIMPLE_LIST = 13;

    byte[] buf;
    int pos;
    /**
     * Strings decode as UTF-8 unless a(String) sets another charset; the JCE runtime's reader
     * starts from GBK.
     */
    String encoding = "UTF-8";
    private int headType;
    private int headTag;
    private int headLen;

    public c() {
        this(new byte[0]);
    }

    public c(byte[] data) {
        buf = data;
    }

    /** setServerEncoding */
    public int a(String enc) {
        encoding = enc;
        return 0;
    }

    private void peekHead() {
        int b = buf[pos] & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        headLen = 1;
        if (headTag == 15) {
            headTag = buf[pos + 1] & 0xFF;
            headLen = 2;
        }
    }

    private void readHead() {
        peekHead();
        pos += headLen;
    }

    /** Moves to the field with this tag; false (nothing consumed) when the struct has none. */
    private boolean skipToTag(int tag) {
        while (pos < buf.length) {
            peekHead();
            if (headType == STRUCT_END || headTag > tag) {
                return false;
            }
            pos += headLen;
            if (headTag == tag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case BYTE: pos += 1; break;
            case SHORT: pos += 2; break;
            case INT: case FLOAT: pos += 4; break;
            case LONG: case DOUBLE: pos += 8; break;
            case STRING1: pos += 1 + (buf[pos] & 0xFF); break;
            case STRING4: pos += 4 + readRawInt(); break;
            case MAP: {
                int n = a(0, 0, true);
                for (int i = 0; i < n * 2; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case LIST: {
                int n = a(0, 0, true);
                for (int i = 0; i < n; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case SIMPLE_LIST: {
                readHead();
                pos += a(0, 0, true);
                break;
            }
            case STRUCT_BEGIN: skipToStructEnd(); break;
            case STRUCT_END: case ZERO: break;
            default: throw new JceDecodeException("unknown type " + type);
        }
    }

    void skipToStructEnd() {
        while (true) {
            readHead();
            if (headType == STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    private int readRawInt() {
        int v = ((buf[pos] & 0xFF) << 24) | ((buf[pos + 1] & 0xFF) << 16) | ((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF);
        pos += 4;
        return v;
    }

    private long readRawLong() {
        long hi = readRawInt() & 0xFFFFFFFFL;
        return (hi << 32) | (readRawInt() & 0xFFFFFFFFL);
    }

    private boolean find(int tag, boolean required) {
        if (skipToTag(tag)) {
            return true;
        }
        if (required) {
            throw new JceDecodeException("require field not exist, tag: " + tag);
        }
        return false;
    }

    private JceDecodeException typeMismatch(int tag) {
        return new JceDecodeException("type mismatch, tag: " + tag + ", type: " + headType);
    }

    public long a(long v, int tag, boolean required) {
        if (!find(tag, required)) {
            return v;
        }
        switch (headType) {
            case ZERO: return 0;
            case BYTE: return buf[pos++];
            case SHORT: pos += 2; return (short) (((buf[pos - 2] & 0xFF) << 8) | (buf[pos - 1] & 0xFF));
            case INT: return readRawInt();
            case LONG: return readRawLong();
            default: throw typeMismatch(tag);
        }
    }

    public int a(int v, int tag, boolean required) {
        return (int) a((long) v, tag, required);
    }

    public byte a(byte v, int tag, boolean required) {
        return (byte) a((long) v, tag, required);
    }

    public boolean a(boolean v, int tag, boolean required) {
        return a((long) (v ? 1 : 0), tag, required) != 0;
    }

    public float a(float v, int tag, boolean required) {
        if (!find(tag, required)) {
            return v;
        }
        if (headType == ZERO) {
            return 0f;
        }
        if (headType != FLOAT) {
            throw typeMismatch(tag);
        }
        return Float.intBitsToFloat(readRawInt());
    }

    /** readString */
    public String a(int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        int len;
        if (headType == STRING1) {
            len = buf[pos++] & 0xFF;
        } else if (headType == STRING4) {
            len = readRawInt();
        } else {
            throw typeMismatch(tag);
        }
        String s = new String(buf, pos, len, Charset.forName(encoding));
        pos += len;
        return s;
    }

    /** Reads a struct into a new instance of the template's class; the template is left as it is. */
    public JceStruct a(JceStruct template, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType != STRUCT_BEGIN) {
            throw typeMismatch(tag);
        }
        JceStruct s;
        try {
            s = template.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("cannot create " + template.getClass().getName());
        }
        s.readFrom(this);
        skipToStructEnd();
        return s;
    }

    /**
     * Reads a list (the template's first element gives the element type), a map (its first entry
     * gives the key and value types), a byte array or a boxed value.
     */
    public Object a(Object template, int tag, boolean required) {
        if (template instanceof JceStruct) {
            return a((JceStruct) template, tag, required);
        } else if (template instanceof String) {
            return a(tag, required);
        } else if (template instanceof Integer) {
            return a(0, tag, required);
        } else if (template instanceof Long) {
            return a(0L, tag, required);
        } else if (template instanceof Boolean) {
            return a(false, tag, required);
        } else if (template instanceof Byte) {
            return a((byte) 0, tag, required);
        } else if (template instanceof Float) {
            return a(0f, tag, required);
        }
        if (!find(tag, required)) {
            return null;
        }
        return readValue(template, tag);
    }

    private Object readValue(Object template, int tag) {
        switch (headType) {
            case SIMPLE_LIST: {
                readHead();
                int n = a(0, 0, true);
                byte[] b = new byte[n];
                System.arraycopy(buf, pos, b, 0, n);
                pos += n;
                return b;
            }
            case LIST: {
                Object elem = template instanceof List && !((List) template).isEmpty() ? ((List) template).get(0) : null;
                int n = a(0, 0, true);
                if (template instanceof byte[]) {
                    byte[] b = new byte[n];
                    for (int i = 0; i < n; i++) {
                        b[i] = a((byte) 0, 0, true);
                    }
                    return b;
                }
                List<Object> list = new ArrayList<Object>(n);
                for (int i = 0; i < n; i++) {
                    list.add(readElement(elem));
                }
                return list;
            }
            case MAP: {
                Object k = null, v = null;
                if (template instanceof Map && !((Map) template).isEmpty()) {
                    Map.Entry e = (Map.Entry) ((Map) template).entrySet().iterator().next();
                    k = e.getKey();
                    v = e.getValue();
                }
                int n = a(0, 0, true);
                Map<Object, Object> map = new HashMap<Object, Object>();
                for (int i = 0; i < n; i++) {
                    Object key = k != null ? a(k, 0, true) : readAny(0);
                    map.put(key, v != null ? a(v, 1, true) : readAny(1));
                }
                return map;
            }
            default:
                throw typeMismatch(tag);
        }
    }

    private Object readElement(Object elem) {
        return elem != null ? a(elem, 0, true) : readAny(0);
    }

    /** A field read by its wire type alone (a collection template with no sample element). */
    private Object readAny(int tag) {
        find(tag, true);
        switch (headType) {
            case ZERO: return 0;
            case BYTE: return buf[pos++];
            case SHORT: case INT: case LONG:
                pos -= headLen;
                long v = a(0L, tag, true);
                return v == (int) v ? (Object) (int) v : (Object) v;
            case FLOAT: return Float.intBitsToFloat(readRawInt());
            case DOUBLE: return Double.longBitsToDouble(readRawLong());
            case STRING1: case STRING4: pos -= headLen; return a(tag, true);
            case STRUCT_BEGIN: throw new JceDecodeException("struct without template, tag: " + tag);
            default: return readValue(null, tag);
        }
    }
}
