package com.tencent.tmassistantsdk.notification.util;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.common.ProtocolHelper;

/**
 * Decodes a JCE struct kept in a file; null when there are no bytes or they don't decode.
 */
public class JceDecoder {
    public static JceStruct parseFrom(byte[] data, Class<? extends JceStruct> type) {
        return ProtocolHelper.bytesToStruct(data, type);
    }
}
