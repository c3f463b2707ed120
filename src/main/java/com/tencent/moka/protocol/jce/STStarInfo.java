/*
 * Holds a boolean flag and five strings as a JCE struct with tags 0 to 5. writeTo always writes
 * the boolean at tag 0 and skips any null string. readFrom requires tag 0 and treats the strings
 * at tags 1 to 5 as optional. PubMsgRequest carries one of these at its tag 12.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final class STStarInfo extends JceStruct {
    public boolean bIsStar;
    public String strNick;
    public String strHead;
    public String strStarId;
    public String strFtId;
    public String strTargetId;
    public STStarInfo() {
        this.bIsStar = false;
        this.strNick = "";
        this.strHead = "";
        this.strStarId = "";
        this.strFtId = "";
        this.strTargetId = "";
    }

    public STStarInfo(boolean bIsStar, String strNick, String strHead, String strStarId, String strFtId, String strTargetId) {
        this.bIsStar = bIsStar;
        this.strNick = strNick;
        this.strHead = strHead;
        this.strStarId = strStarId;
        this.strFtId = strFtId;
        this.strTargetId = strTargetId;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.bIsStar, 0);
        if (null != this.strNick) {
            _os.write(this.strNick, 1);
        }
        if (null != this.strHead) {
            _os.write(this.strHead, 2);
        }
        if (null != this.strStarId) {
            _os.write(this.strStarId, 3);
        }
        if (null != this.strFtId) {
            _os.write(this.strFtId, 4);
        }
        if (null != this.strTargetId) {
            _os.write(this.strTargetId, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The boolean is required, so input without tag 0 fails to decode even when every string
        // is present.
        this.bIsStar = _is.read(this.bIsStar, 0, true);
        this.strNick = _is.readString(1, false);
        this.strHead = _is.readString(2, false);
        this.strStarId = _is.readString(3, false);
        this.strFtId = _is.readString(4, false);
        this.strTargetId = _is.readString(5, false);
    }
}
