/*
 * Holds a user id, a session key and an expiry time under JCE tags 1 to 3. All three are written
 * unconditionally, so vsessionKey must be non-null before encoding. On read, tags 1 and 2 are
 * required, and tag 3 falls back to the current dwExpireTime, which is 0 on a fresh instance.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final class STInnerToken extends JceStruct {
    public long ddwVuser;
    public String vsessionKey;
    public long dwExpireTime;
    public STInnerToken() {
        this.ddwVuser = 0L;
        this.vsessionKey = "";
        this.dwExpireTime = 0L;
    }

    public STInnerToken(long ddwVuser, String vsessionKey, long dwExpireTime) {
        this.ddwVuser = ddwVuser;
        this.vsessionKey = vsessionKey;
        this.dwExpireTime = dwExpireTime;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ddwVuser, 1);
        _os.write(this.vsessionKey, 2);
        _os.write(this.dwExpireTime, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.ddwVuser = _is.read(this.ddwVuser, 1, true);
        this.vsessionKey = _is.readString(2, true);
        this.dwExpireTime = _is.read(this.dwExpireTime, 3, false);
    }
}
