/*
 * Holds only the error code returned for a like request. It is encoded as the single required JCE
 * field at tag 0, and the default constructor sets it to 0.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MsgLikeResponse extends JceStruct  {

    public MsgLikeResponse()  {
	this.errCode = 0;
    }

    public MsgLikeResponse(int errCode)  {
	this.errCode = errCode;
    }

    public int errCode;

    public void writeTo(JceOutputStream _os)  {
	_os.write(errCode, 0);
    }

    public void readFrom(JceInputStream _is)  {
	errCode = _is.read(errCode, 0, true);
    }

}
