/*
 * Refresh result carrying a long error code, a message, optional WX and QQ token info and an
 * optional inner token at JCE tags 1 to 5. errCode and strErrMsg are required on read, and each
 * token struct is written only when non-null. The static instances are type templates for the
 * three struct reads.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NewRefreshTokenResponse extends JceStruct  {

    static WXUserTokenInfo cache_wxUserTokenInfo;

    static QQUserTokenInfo cache_qqUserTokenInfo;

    static STInnerToken cache_innerToken;

    public NewRefreshTokenResponse()  {
	this.errCode = 0L;
	this.strErrMsg = "";
	this.wxUserTokenInfo = null;
	this.qqUserTokenInfo = null;
	this.innerToken = null;
    }

    public NewRefreshTokenResponse(long errCode, String strErrMsg, WXUserTokenInfo wxUserTokenInfo, QQUserTokenInfo qqUserTokenInfo, STInnerToken innerToken)  {
	this.errCode = errCode;
	this.strErrMsg = strErrMsg;
	this.wxUserTokenInfo = wxUserTokenInfo;
	this.qqUserTokenInfo = qqUserTokenInfo;
	this.innerToken = innerToken;
    }

    /**
     * A long, written and read at tag 1. It starts as 0L.
     */
    public long errCode;

    public String strErrMsg;

    public WXUserTokenInfo wxUserTokenInfo;

    public QQUserTokenInfo qqUserTokenInfo;

    public STInnerToken innerToken;

    public void writeTo(JceOutputStream _os)  {
	_os.write(errCode, 1);
	// strErrMsg is written without a null check because readFrom requires tag 2. The default
	// constructor sets it to an empty string.
	_os.write(strErrMsg, 2);
	if(wxUserTokenInfo != null) {
		_os.write(wxUserTokenInfo, 3);

	}
	if(qqUserTokenInfo != null) {
		_os.write(qqUserTokenInfo, 4);

	}
	// Here innerToken is optional and sits at tag 5, so a reply may carry only the WX or QQ token
	// info.
	if(innerToken != null) {
		_os.write(innerToken, 5);

	}
    }

    static {
	cache_wxUserTokenInfo = new WXUserTokenInfo();
	cache_qqUserTokenInfo = new QQUserTokenInfo();
	cache_innerToken = new STInnerToken();
    }
    public void readFrom(JceInputStream _is)  {
	errCode = _is.read(errCode, 1, true);
	strErrMsg = _is.readString(2, true);
	wxUserTokenInfo = (WXUserTokenInfo) _is.read(cache_wxUserTokenInfo, 3, false);
	qqUserTokenInfo = (QQUserTokenInfo) _is.read(cache_qqUserTokenInfo, 4, false);
	innerToken = (STInnerToken) _is.read(cache_innerToken, 5, false);
    }

}
