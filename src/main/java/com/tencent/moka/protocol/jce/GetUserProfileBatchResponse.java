/*
 * Returns an error code and message plus a map from string keys to LHUserProfile records, at JCE
 * tags 0, 1 and 2. The code and message are required when reading. The map is optional and is
 * skipped on write when it is null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GetUserProfileBatchResponse extends JceStruct {
    /**
     * Prototype map whose single entry, an empty key mapped to a blank LHUserProfile, tells the
     * reader the key and value types. It is static and shared by all instances.
     */
    static Map<String, LHUserProfile> cache_userProfiles = new HashMap();
    public int errCode = 0;
    public String errMsg = "";
    public Map<String, LHUserProfile> userProfiles = null;

    static {
        cache_userProfiles.put("", new LHUserProfile());
    }

    public GetUserProfileBatchResponse() {
    }

    public GetUserProfileBatchResponse(int errCode, String errMsg, Map<String, LHUserProfile> userProfiles) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.userProfiles = userProfiles;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        out.write(this.errMsg, 1);
        if (this.userProfiles != null) {
            out.write(this.userProfiles, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.errMsg = in.readString(1, true);
        this.userProfiles = (Map) in.read((Object) cache_userProfiles, 2, false);
    }
}
