/*
 * Carries the matches for a keyword lookup: the error code at tag 0, the matched LHTagInfo list at
 * tag 1 and a custom-add flag at tag 2. writeTo drops a null list, and readFrom takes the list
 * through the cache_taginfo one-element template.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;

// 智能匹配回应
public final class LHVideoTagsSmartResponse extends JceStruct {

    // 错误码
    public int errCode;
    // 匹配到的标签列表
    public ArrayList<LHTagInfo> taginfo;
    // 是否支持自定义标签增加的标志
    public int customAddFlag;

    public LHVideoTagsSmartResponse()
    {
    	this.errCode = 0;
    	this.taginfo = null;
    	this.customAddFlag = 0;
    }

    public LHVideoTagsSmartResponse(int errCode, ArrayList<LHTagInfo> taginfo, int customAddFlag)
    {
        this.errCode = errCode;
        this.taginfo = taginfo;
        this.customAddFlag = customAddFlag;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
        if (null != this.taginfo) {
            _os.write(this.taginfo, 1);
        }
        _os.write(this.customAddFlag, 2);
    }

    static ArrayList<LHTagInfo> cache_taginfo;
    static {
        cache_taginfo = new ArrayList<LHTagInfo>();
        LHTagInfo _tmp0 = new LHTagInfo();
        cache_taginfo.add(_tmp0);
    }
    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
        this.taginfo = (ArrayList<LHTagInfo>) _is.read((Object) cache_taginfo, 1, false);
        // Optional on read: the current field value is passed as the default, so if tag 2 is
        // absent a freshly built object keeps 0, even though writeTo always emits it.
        this.customAddFlag = _is.read(this.customAddFlag, 2, false);
    }
}
