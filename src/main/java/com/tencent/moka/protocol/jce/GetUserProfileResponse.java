/*
 * Returns an error code and message, an optional LHUserProfile and an optional MKTipsInfo at JCE
 * tags 0 to 3. writeTo emits the two nested structs only when they are non-null. readFrom requires
 * the code and message, and decodes the structs using the static cache_ objects as type templates.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUserProfileResponse extends JceStruct {
    /**
     * Static templates passed to in.read so that it knows which struct types to decode at tags 2
     * and 3. They are shared across all instances.
     */
    static LHUserProfile cache_userProfile = new LHUserProfile();
    static MKTipsInfo cache_tipsInfo = new MKTipsInfo();
    public int errCode = 0;
    public String errMsg = "";
    public LHUserProfile userProfile = null;
    public MKTipsInfo tipsInfo = null;

    public GetUserProfileResponse() {
    }

    public GetUserProfileResponse(int errCode, String errMsg, LHUserProfile userProfile, MKTipsInfo tipsInfo) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.userProfile = userProfile;
        this.tipsInfo = tipsInfo;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        out.write(this.errMsg, 1);
        if (this.userProfile != null) {
            out.write(this.userProfile, 2);
        }
        if (this.tipsInfo != null) {
            out.write(this.tipsInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.errMsg = in.readString(1, true);
        this.userProfile = (LHUserProfile) in.read(cache_userProfile, 2, false);
        this.tipsInfo = (MKTipsInfo) in.read(cache_tipsInfo, 3, false);
    }
}
