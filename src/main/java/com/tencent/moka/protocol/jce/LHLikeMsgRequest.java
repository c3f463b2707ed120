/*
 * Sends a like operation as a data key string, a type and an operate type under JCE tags 0 to 2.
 * All three tags are required on read, and writeTo writes each one unconditionally.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHLikeMsgRequest extends JceStruct {
    public String dataKey = "";
    public int type = 0;
    public int operateType = 0;

    public LHLikeMsgRequest() {
    }

    public LHLikeMsgRequest(String dataKey, int type, int operateType) {
        this.dataKey = dataKey;
        this.type = type;
        this.operateType = operateType;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.dataKey, 0);
        _os.write(this.type, 1);
        _os.write(this.operateType, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.dataKey = _is.readString(0, true);
        this.type = _is.read(this.type, 1, true);
        this.operateType = _is.read(this.operateType, 2, true);
    }
}
