package com.tencent.moka.mediaplayer.http.toolbox;

import java.nio.charset.Charset;

/** Decodes a response body. */
public class StringDecoder {

    /** bytes in charset, or in UTF-8 when charset is unknown. */
    public static String decode(byte[] bytes, String charset) {
        if (bytes == null) {
            return "";
        }
        try {
            return new String(bytes, Charset.forName(charset));
        } catch (Exception e) {
            return new String(bytes, Charset.forName("UTF-8"));
        }
    }
}
