/*
 * Logout result with a required error code at tag 0 and an optional error message at tag 1. The
 * message is written only when non-null, and the default constructor sets it to an empty string.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NewLogoutResponse extends JceStruct  {

    public NewLogoutResponse()  {
	this.errCode = 0;
	this.strErrMsg = "";
    }

    public NewLogoutResponse(int errCode, String strErrMsg)  {
	this.errCode = errCode;
	this.strErrMsg = strErrMsg;
    }

    public int errCode;

    public String strErrMsg;

    public void writeTo(JceOutputStream _os)  {
	_os.write(errCode, 0);
	if(strErrMsg != null) {
		_os.write(strErrMsg, 1);

	}
    }

    public void readFrom(JceInputStream _is)  {
	errCode = _is.read(errCode, 0, true);
	strErrMsg = _is.readString(1, false);
    }

}
