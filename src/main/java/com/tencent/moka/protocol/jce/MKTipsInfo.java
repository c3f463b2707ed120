/*
 * Wraps one string-to-string map under JCE tag 0, which is required on decode.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class MKTipsInfo extends JceStruct {
    /**
     * Template map; its single entry of two strings tells the reader the key and value types of
     * tag 0.
     */
    static Map<String, String> cache_referKeys = new HashMap();
    public Map<String, String> referKeys = null;

    static {
        cache_referKeys.put("", "");
    }

    public MKTipsInfo() {
    }

    public MKTipsInfo(Map<String, String> referKeys) {
        this.referKeys = referKeys;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.referKeys, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.referKeys = (Map) in.read(cache_referKeys, 0, true);
    }
}
