// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had:
// a request is the JCE bytes of Request{cmd, body = JCE bytes of the struct}, an answer the JCE bytes
// of Response{ret, body}; nothing is compressed or encrypted.
package com.tencent.tmassistantbase.common;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;

public class ProtocolHelper {
    /** The envelope of body; cmd is the struct's class name less "Request", e.g. "GetPush". */
    public static Request buildRequest(JceStruct body) {
        Request request = new Request();
        String name = body.getClass().getSimpleName();
        request.cmd = name.endsWith("Request") ? name.substring(0, name.length() - "Request".length()) : name;
        request.body = body.toByteArray("UTF-8");
        return request;
    }

    public static byte[] encodeRequest(Request request) {
        return request == null ? null : request.toByteArray("UTF-8");
    }

    public static Response unpackResponse(byte[] data) {
        return (Response) bytesToStruct(data, Response.class);
    }

    public static JceStruct unpackResponseBody(byte[] body, Class<? extends JceStruct> type) {
        return bytesToStruct(body, type);
    }

    /** The struct decoded from data, or null when data is null or does not decode. */
    public static JceStruct bytesToStruct(byte[] data, Class<? extends JceStruct> type) {
        if (data == null) {
            return null;
        }
        try {
            JceStruct struct = type.newInstance();
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding("UTF-8");
            struct.readFrom(in);
            return struct;
        } catch (Exception e) {
            return null;
        }
    }
}
