/*
 * Requests one page of the message list: the paging context at tag 0, a read-status flag at tag 1
 * and the client's version string at tag 2. Only the context is required on read. version is
 * skipped on write when null, and readFlag is always written but falls back to its current value
 * when tag 1 is missing.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final  class MCGetMsgListRequest extends JceStruct {

    // 翻页参数
    public String pageContext;
    // 读状态标志
    public int readFlag;
    // 客户端版本信息
    public String version;

    public MCGetMsgListRequest()
    {
    	this.pageContext = "";
    	this.readFlag = 0;
    	this.version = "";
    }

    public MCGetMsgListRequest(String pageContext, int readFlag, String version)
    {
        this.pageContext = pageContext;
        this.readFlag = readFlag;
        this.version = version;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.pageContext, 0);
        _os.write(this.readFlag, 1);
        if (null != this.version) {
            _os.write(this.version, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.pageContext = _is.readString(0, true);
        this.readFlag = _is.read(this.readFlag, 1, false);
        this.version = _is.readString(2, false);
    }
}
