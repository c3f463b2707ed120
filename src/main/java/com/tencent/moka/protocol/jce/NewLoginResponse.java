/*
 * Login result: an error code, an inner token, optional WX and QQ user token info and an error
 * message as JCE tags 0 to 4. errCode and innerToken are required on read, while the two
 * token-info structs and strErrMsg may be absent. Each of the three static instances is a type
 * template for one struct read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NewLoginResponse extends JceStruct  {

    static STInnerToken cache_innerToken;

    static WXUserTokenInfo cache_wxUserTokenInfo;

    static QQUserTokenInfo cache_qqUserTokenInfo;

    public NewLoginResponse()  {
	this.errCode = 0;
	this.innerToken = null;
	this.wxUserTokenInfo = null;
	this.qqUserTokenInfo = null;
	this.strErrMsg = "";
    }

    public NewLoginResponse(int errCode, STInnerToken innerToken, WXUserTokenInfo wxUserTokenInfo, QQUserTokenInfo qqUserTokenInfo, String strErrMsg)  {
	this.errCode = errCode;
	this.innerToken = innerToken;
	this.wxUserTokenInfo = wxUserTokenInfo;
	this.qqUserTokenInfo = qqUserTokenInfo;
	this.strErrMsg = strErrMsg;
    }

    public int errCode;

    public STInnerToken innerToken;

    public WXUserTokenInfo wxUserTokenInfo;

    public QQUserTokenInfo qqUserTokenInfo;

    public String strErrMsg;

    public void writeTo(JceOutputStream _os)  {
	_os.write(errCode, 0);
	// innerToken has no null check, unlike tags 2 to 4, because readFrom requires tag 1. The
	// default constructor leaves it null, so assign it before calling writeTo.
	_os.write(innerToken, 1);
	if(wxUserTokenInfo != null) {
		_os.write(wxUserTokenInfo, 2);

	}
	if(qqUserTokenInfo != null) {
		_os.write(qqUserTokenInfo, 3);

	}
	if(strErrMsg != null) {
		_os.write(strErrMsg, 4);

	}
    }

    static {
	cache_innerToken = new STInnerToken();
	cache_wxUserTokenInfo = new WXUserTokenInfo();
	cache_qqUserTokenInfo = new QQUserTokenInfo();
    }
    public void readFrom(JceInputStream _is)  {
	errCode = _is.read(errCode, 0, true);
	innerToken = (STInnerToken) _is.read(cache_innerToken, 1, true);
	wxUserTokenInfo = (WXUserTokenInfo) _is.read(cache_wxUserTokenInfo, 2, false);
	qqUserTokenInfo = (QQUserTokenInfo) _is.read(cache_qqUserTokenInfo, 3, false);
	strErrMsg = _is.readString(4, false);
    }

}
