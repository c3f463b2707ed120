/*
 * Holds three string fields under JCE tags 0, 1 and 2, all optional. writeTo omits any field that
 * is null, and readFrom reads each tag without requiring it, so an instance whose fields are all
 * null writes no fields at all.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final class QQUserTokenInfo extends JceStruct {
    public String qqNickName;
    public String qqFaceImageUrl;
    public String qqUin;
    public QQUserTokenInfo() {
        this.qqNickName = "";
        this.qqFaceImageUrl = "";
        this.qqUin = "";
    }

    public QQUserTokenInfo(String qqNickName, String qqFaceImageUrl, String qqUin) {
        this.qqNickName = qqNickName;
        this.qqFaceImageUrl = qqFaceImageUrl;
        this.qqUin = qqUin;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (null != this.qqNickName) {
            _os.write(this.qqNickName, 0);
        }
        if (null != this.qqFaceImageUrl) {
            _os.write(this.qqFaceImageUrl, 1);
        }
        if (null != this.qqUin) {
            _os.write(this.qqUin, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // No current value is passed to these reads. Each field is overwritten with whatever
        // readString returns, even for an absent tag, instead of keeping its prior value.
        this.qqNickName = _is.readString(0, false);
        this.qqFaceImageUrl = _is.readString(1, false);
        this.qqUin = _is.readString(2, false);
    }
}
