/*
 * Wraps a single keyword for tag matching in a JCE struct: writeTo emits it under tag 0 and
 * readFrom reads it back as required, so the decoder expects tag 0 to be present.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

// 根据关键字，匹配标签
public final class LHVideoTagsSmartRequest extends JceStruct {

    // 关键字
    public String keyWord;

    public LHVideoTagsSmartRequest()
    {
    	this.keyWord = "";
    }

    public LHVideoTagsSmartRequest(String keyWord)
    {
        this.keyWord = keyWord;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.keyWord, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.keyWord = _is.readString(0, true);
    }
}
