/*
 * Holds device details as a JCE struct whose tags run from 1 to 5 with no tag 0, so a peer must
 * use the same numbering. The int at tag 1 is always written and is required on read. The four
 * strings are written only when non-null and are optional on read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final class STDevInfo extends JceStruct {
    public int wDevPlatType;
    public String pushToken;
    public String guid;
    public String devid;
    public String strFromInfo;
    public STDevInfo() {
        this.wDevPlatType = 0;
        this.pushToken = "";
        this.guid = "";
        this.devid = "";
        this.strFromInfo = "";
    }

    public STDevInfo(int wDevPlatType, String pushToken, String guid, String devid, String strFromInfo) {
        this.wDevPlatType = wDevPlatType;
        this.pushToken = pushToken;
        this.guid = guid;
        this.devid = devid;
        this.strFromInfo = strFromInfo;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.wDevPlatType, 1);
        if (null != this.pushToken) {
            _os.write(this.pushToken, 2);
        }
        if (null != this.guid) {
            _os.write(this.guid, 3);
        }
        if (null != this.devid) {
            _os.write(this.devid, 4);
        }
        if (null != this.strFromInfo) {
            _os.write(this.strFromInfo, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // If tag 1 is absent, the read fails with a decode error instead of keeping the current
        // value.
        this.wDevPlatType = _is.read(this.wDevPlatType, 1, true);
        this.pushToken = _is.readString(2, false);
        this.guid = _is.readString(3, false);
        this.devid = _is.readString(4, false);
        this.strFromInfo = _is.readString(5, false);
    }
}
