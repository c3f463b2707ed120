/*
 * Answers a new-message query with an error code at tag 0, the latest version string at tag 1 and
 * a new-message count at tag 2. All three are always written, but only the first two are required
 * on read; if tag 2 is absent, msgCount keeps its current value, which is 0 on a new object.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final  class MCGetNewMsgInfoResponse extends JceStruct {

    // 错误码
    public int errCode;
    // 最新版本信息
    public String version;
    // 新消息数
    public int msgCount;

    public MCGetNewMsgInfoResponse()
    {
    	this.errCode = 0;
    	this.version = "";
    	this.msgCount = 0;
    }

    public MCGetNewMsgInfoResponse(int errCode, String version, int msgCount)
    {
        this.errCode = errCode;
        this.version = version;
        this.msgCount = msgCount;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
        _os.write(this.version, 1);
        _os.write(this.msgCount, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
        this.version = _is.readString(1, true);
        this.msgCount = _is.read(this.msgCount, 2, false);
    }
}
