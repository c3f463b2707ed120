/*
 * Returns only the outcome of a message delete: the error code is always written at tag 0 and read
 * back as required.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final  class MCDeleteMessageResponse extends JceStruct {

    // 返回结果
    public int errCode;

    public MCDeleteMessageResponse()
    {
    	this.errCode = 0;
    }

    public MCDeleteMessageResponse(int errCode)
    {
        this.errCode = errCode;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
    }
}
