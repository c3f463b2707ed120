/*
 * Returns one page of messages. The error code, next-page context and has-more flag sit at tags 0
 * to 2; all three are written unconditionally and required on read. They are followed by the
 * optional MCMessageItem list at tag 3, which is omitted on write when null and decoded through
 * the one-element cache_msgItemList template that fixes its element type.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;

public final  class MCGetMsgListResponse extends JceStruct {

    // 错误码
    public int errCode;
    // 下次翻页请求的页标志
    public String pageContext;
    // 是否有下页
    public boolean hasNextPage;
    // 消息列表信息
    public ArrayList<MCMessageItem> msgItemList;

    public MCGetMsgListResponse()
    {
    	this.errCode = 0;
    	this.pageContext = "";
    	// Defaults to true, but readFrom replaces it because tag 2 is required, so the default
    	// only matters for objects built locally.
    	this.hasNextPage = true;
    	this.msgItemList = null;
    }

    public MCGetMsgListResponse(int errCode, String pageContext, boolean hasNextPage, ArrayList<MCMessageItem> msgItemList)
    {
        this.errCode = errCode;
        this.pageContext = pageContext;
        this.hasNextPage = hasNextPage;
        this.msgItemList = msgItemList;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
        _os.write(this.pageContext, 1);
        _os.write(this.hasNextPage, 2);
        if (null != this.msgItemList) {
            _os.write(this.msgItemList, 3);
        }
    }

    static ArrayList<MCMessageItem> cache_msgItemList;
    static {
        cache_msgItemList = new ArrayList<MCMessageItem>();
        MCMessageItem _tmp0 = new MCMessageItem();
        cache_msgItemList.add(_tmp0);
    }
    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
        this.pageContext = _is.readString(1, true);
        this.hasNextPage = _is.read(this.hasNextPage, 2, true);
        this.msgItemList = (ArrayList<MCMessageItem>) _is.read((Object) cache_msgItemList, 3, false);
    }
}
