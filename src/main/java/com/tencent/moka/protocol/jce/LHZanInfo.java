/*
 * Holds one record for liked content (content id, type, creation time and the sender's profile)
 * and maps it to JCE tags 0 to 3. The first three are always written and required on read. The
 * profile is written only when non-null and is decoded as optional through the static
 * cache_userProfile prototype, which tells the reader which struct type to build.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final class LHZanInfo extends JceStruct {

    // 赞的内容ID
    public String feedId;
    // 类型
    public int type;
    // 时间
    public long createTime;
    // 来源人信息
    public LHUserProfile userProfile;

    public LHZanInfo()
    {
    	this.feedId = "";
    	this.type = 0;
    	this.createTime = 0;
    	this.userProfile = null;
    }

    public LHZanInfo(String feedId, int type, long createTime, LHUserProfile userProfile)
    {
        this.feedId = feedId;
        this.type = type;
        this.createTime = createTime;
        this.userProfile = userProfile;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.feedId, 0);
        _os.write(this.type, 1);
        _os.write(this.createTime, 2);
        if (null != this.userProfile) {
            _os.write(this.userProfile, 3);
        }
    }

    static LHUserProfile cache_userProfile = new LHUserProfile();
    @Override
    public void readFrom(JceInputStream _is) {
        this.feedId = _is.readString(0, true);
        this.type = _is.read(this.type, 1, true);
        // createTime is a long, so it goes through the long overload of read, with the current
        // value as the fallback.
        this.createTime = _is.read(this.createTime, 2, true);
        this.userProfile = (LHUserProfile) _is.read(cache_userProfile, 3, false);
    }
}
