/*
 * Carries the reply to the extra-info request under JCE tags 0 to 2. It holds an error code, an
 * error message and a map from string keys to MKUserExtraInfo records. Only errCode is required on
 * read, and writeTo drops a null message or map.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class MKGetUserExtraInfoResponse extends JceStruct {
    // Prototype map that tells the decoder the key and value types
    static Map<String, MKUserExtraInfo> cache_infos = new HashMap();
    public int errCode = 0;
    public String errMsg = "";
    public Map<String, MKUserExtraInfo> infos = null;

    static {
        // One entry, an empty key paired with a blank MKUserExtraInfo, gives the decoder both the
        // key type and the value type for tag 2.
        cache_infos.put("", new MKUserExtraInfo());
    }

    public MKGetUserExtraInfoResponse() {
    }

    public MKGetUserExtraInfoResponse(int errCode, String errMsg, Map<String, MKUserExtraInfo> infos) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.infos = infos;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        if (this.errMsg != null) {
            out.write(this.errMsg, 1);
        }
        if (this.infos != null) {
            out.write(this.infos, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.errMsg = in.readString(1, false);
        // The raw Map cast is unchecked. It relies on cache_infos having String keys and
        // MKUserExtraInfo values.
        this.infos = (Map) in.read((Object) cache_infos, 2, false);
    }
}
