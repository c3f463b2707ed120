/*
 * Encodes and decodes a tag-ranking result: the error code at tag 0, the ranked LHTagInfo list at
 * tag 1 and a group title at tag 2. Only the error code is required on read. writeTo skips a null
 * list or title, and cache_itemList is the one-element template used to type the decoded list.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;

// Tag排名回应
public final class LHVideoTagsRankResponse extends JceStruct {

    // 错误码
    public int errCode;
    // 排名下的所有标签信息
    public ArrayList<LHTagInfo> itemList;
    // 排名标题
    public String groupTitle;

    public LHVideoTagsRankResponse()
    {
    	this.errCode = 0;
    	this.itemList = null;
    	// Defaults to an empty string, while writeTo still checks for null because the full
    	// constructor accepts any title, including null.
    	this.groupTitle = "";
    }

    public LHVideoTagsRankResponse(int errCode, ArrayList<LHTagInfo> itemList, String groupTitle)
    {
        this.errCode = errCode;
        this.itemList = itemList;
        this.groupTitle = groupTitle;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
        if (null != this.itemList) {
            _os.write(this.itemList, 1);
        }
        if (null != this.groupTitle) {
            _os.write(this.groupTitle, 2);
        }
    }

    static ArrayList<LHTagInfo> cache_itemList;
    static {
        cache_itemList = new ArrayList<LHTagInfo>();
        LHTagInfo _tmp0 = new LHTagInfo();
        cache_itemList.add(_tmp0);
    }
    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
        this.itemList = (ArrayList<LHTagInfo>) _is.read((Object) cache_itemList, 1, false);
        this.groupTitle = _is.readString(2, false);
    }
}
