/*
 * Percent-encodes and decodes URL components with Android's Uri helpers, for example "a b" becomes
 * "a%20b" and back. The Safe variants never return null: null or empty input gives "". By
 * contrast, encode and decode return such input unchanged.
 */
package com.tencent.moka.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URL编码和解码
 *
 */
public class UrlCodec {

    /**
     * @param input  对{@param input}进行编码
     */
    public static String encodeSafe(String input){
        if(TextUtils.isEmpty(input)){
            return "";
        }

        final String encoded = encode(input);
        if(encoded == null){
            return "";
        }
        return encoded;
    }

    public static String encode(String input){
        if(TextUtils.isEmpty(input)){
            return input;
        }
        return Uri.encode(input);
    }

    /**
     * @param input 对{@param input}进行解码
     */
    public static String decodeSafe(String input){
        if(TextUtils.isEmpty(input)){
            return "";
        }

        final String decoded = decode(input);
        if(decoded == null){
            return "";
        }
        return decoded;
    }

    public static String decode(String input){
        if(TextUtils.isEmpty(input)){
            return input;
        }
        return Uri.decode(input);
    }
}
