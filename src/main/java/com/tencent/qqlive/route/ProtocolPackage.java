/*
 * Encodes and decodes JCE packets. A request struct is wrapped in a RequestCommand whose head
 * comes from RouteManager and whose body is the struct's JCE bytes. The command is then serialized
 * for posting. Responses are parsed into a ResponseCommand, and a body is read into a response
 * object whose class is derived from the request's class name. Decode and lookup failures are
 * printed and turn into null results.
 */
package com.tencent.qqlive.route;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.route.jce.RequestCommand;
import com.tencent.qqlive.route.jce.ResponseCommand;

import java.lang.reflect.Field;

/**
 * 封包拆包类
 */
public class ProtocolPackage {
    public static final byte TokenKeyType_SKEY = 1;
    public static final byte TokenKeyType_LSKEY = 7;
    public static final byte TokenKeyType_Circle = 9;
    public static final byte TokenKeyType_QQ = 10;
    public static final byte TokenKeyType_WX = 100;
    public static final byte TokenKeyType_WX_CODE = 101;
    /**
     * Set on every JCE input and output stream here, so strings are written and read as UTF-8.
     */
    public static final String ServerEncoding = "utf-8";
    private static int dpi;

    /**
     * A null request gives a null command. cmdId, requestId and needskey go only into the head
     * built by RouteManager.
     */
    public static RequestCommand packageRequest(int cmdId, int requestId, JceStruct jceReq, int needskey) {
        RequestCommand cmd = null;
        if (null != jceReq) {
            cmd = new RequestCommand();
            cmd.head = RouteManager.buildRequestHead(cmdId, requestId, needskey);
            cmd.body = jceStructToUTF8Byte(jceReq);
        }
        return cmd;
    }
    
    public static byte[] buildPostData(RequestCommand req) {
        return req == null ? null : jceStructToUTF8Byte(req);
    }

    public static ResponseCommand unPackageResponse(byte[] data) {
        ResponseCommand cmd = null;
        // Null input or fewer than 4 bytes returns null without parsing. A parse exception also
        // gives null.
        if (data != null && data.length >= 4) {
            cmd = new ResponseCommand();
            try {
                com.qq.taf.jce.JceInputStream stream = new com.qq.taf.jce.JceInputStream(data);
                stream.setServerEncoding(ServerEncoding);
                cmd.readFrom(stream);
            } catch (Exception e) {
                e.printStackTrace();
                cmd = null;
            }
        }
        return cmd;
    }

    /**
     * Delegates to RouteManager.createHandle.
     */
    public static int getCmdId(JceStruct data) {
        return RouteManager.createHandle(data);
    }

    /**
     * Reads an int field named errCode declared directly in the object's own class;
     * getDeclaredField does not search superclasses. A null object, a missing field, or a non-int
     * type returns 0.
     */
    public static int getErrCodeFromObject(Object jce) {
        int errorCode = 0;
        try {
            if (jce != null) {
                Class<?> cl = jce.getClass();
                Field field = cl.getDeclaredField("errCode");
                field.setAccessible(true);
                if (int.class.equals(field.getType())) {
                    errorCode = field.getInt(jce);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return errorCode;
    }

    /**
     * A null request or null data gives null, as do an unresolvable response class and a read
     * failure.
     */
    public static JceStruct unPackageJceResponse(JceStruct jceReq, byte[] data, ClassLoader task) {
        if (null == jceReq || null == data) {
            return null;
        }

        JceStruct jceRsp = null;
        jceRsp = createFromRequest(jceReq, task);
        if (null != jceRsp) {
            try {
                com.qq.taf.jce.JceInputStream stream = new com.qq.taf.jce.JceInputStream(data);
                stream.setServerEncoding(ServerEncoding);
                jceRsp.readFrom(stream);
            } catch (Exception e) {
                e.printStackTrace();
                jceRsp = null;
            }
        }
        return jceRsp;
    }

    /**
     * jce封包
     */
    public static byte[] jceStructToUTF8Byte(JceStruct jceObj) {
        // Returns null for a null struct.
        byte[] utf8Buff = null;
        if (null != jceObj) {
            com.qq.taf.jce.JceOutputStream stream = new com.qq.taf.jce.JceOutputStream();
            stream.setServerEncoding(ServerEncoding);
            jceObj.writeTo(stream);
            utf8Buff = stream.toByteArray();
        }
        return utf8Buff;
    }

    private static JceStruct createFromRequest(JceStruct jceReq, ClassLoader task) {
        JceStruct jceRsp = null;
        if (null != jceReq) {
            // Example: a class named a.b.FooRequest loses its last 7 characters to become a.b.Foo,
            // then a.b.FooResponse is loaded. The cut depends only on the length of "Request".
            String reqName = jceReq.getClass().getName();
            String relReqName = reqName.substring(0, reqName.length() - "Request".length());
            String rspName = relReqName + "Response";
            try {
                Class<?> cls;
                // Without a loader, Class.forName uses the caller's loader. With one, the named
                // loader is used and the class is initialized.
                if (task == null) {
                    cls = Class.forName(rspName);
                } else {
                    cls = Class.forName(rspName, true, task);
                }
                // newInstance needs an accessible no-argument constructor; otherwise one of the
                // exceptions below is caught and null is returned.
                jceRsp = (JceStruct) cls.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                jceRsp = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                jceRsp = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                jceRsp = null;
            }
        }
        return jceRsp;
    }
}
