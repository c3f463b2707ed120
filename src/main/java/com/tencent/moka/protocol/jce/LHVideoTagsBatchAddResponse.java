/*
 * Carries the result of a batch tag-add call through JCE serialization. writeTo emits the error
 * code under tag 0 and each non-null tag list under tags 1 and 2, and readFrom decodes the same
 * tags in the same order. The two static one-element lists are type templates that tell the
 * decoder the element type of each list.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;

// 批量打标签回应包    
public final class LHVideoTagsBatchAddResponse extends JceStruct {

    // 错误码
    public int errCode;
    // 增加成功的Tag列表
    public ArrayList<LHTagInfo> sucessTags;
    // 增加失败的Tag列表
    public ArrayList<LHTagInfo> failTags;

    public LHVideoTagsBatchAddResponse()
    {
    	this.errCode = 0;
    	this.sucessTags = null;
    	this.failTags = null;
    }

    public LHVideoTagsBatchAddResponse(int errCode, ArrayList<LHTagInfo> sucessTags, ArrayList<LHTagInfo> failTags)
    {
        this.errCode = errCode;
        this.sucessTags = sucessTags;
        this.failTags = failTags;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Always written, and readFrom treats tag 0 as required, so both sides agree that every
        // packet carries it.
        _os.write(this.errCode, 0);
        if (null != this.sucessTags) {
            _os.write(this.sucessTags, 1);
        }
        if (null != this.failTags) {
            _os.write(this.failTags, 2);
        }
    }

    /**
     * Its single LHTagInfo tells the decoder how to build each element of the list at tag 1.
     */
    static ArrayList<LHTagInfo> cache_sucessTags;
    static {
        cache_sucessTags = new ArrayList<LHTagInfo>();
        LHTagInfo _tmp0 = new LHTagInfo();
        cache_sucessTags.add(_tmp0);
    }
    static ArrayList<LHTagInfo> cache_failTags;
    static {
        cache_failTags = new ArrayList<LHTagInfo>();
        LHTagInfo _tmp0 = new LHTagInfo();
        cache_failTags.add(_tmp0);
    }
    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
        this.sucessTags = (ArrayList<LHTagInfo>) _is.read((Object) cache_sucessTags, 1, false);
        this.failTags = (ArrayList<LHTagInfo>) _is.read((Object) cache_failTags, 2, false);
    }
}
