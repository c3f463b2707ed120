/*
 * Token refresh request with optional device info, an optional list of current login tokens and a
 * refresh type mask. Tags start at 1, not 0, so writeTo and readFrom must agree on tags 1 to 3. No
 * field is required on read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class NewRefreshTokenRequest extends JceStruct  {

    static STDevInfo cache_stDevInfo;

    static ArrayList<CurLoginToken> cache_vecLoginToken;

    public NewRefreshTokenRequest()  {
	this.stDevInfo = null;
	this.vecLoginToken = null;
	this.refreshTypeMask = 0;
    }

    public NewRefreshTokenRequest(STDevInfo stDevInfo, ArrayList<CurLoginToken> vecLoginToken, int refreshTypeMask)  {
	this.stDevInfo = stDevInfo;
	this.vecLoginToken = vecLoginToken;
	this.refreshTypeMask = refreshTypeMask;
    }

    public STDevInfo stDevInfo;

    public ArrayList<CurLoginToken> vecLoginToken;

    public int refreshTypeMask;

    public void writeTo(JceOutputStream _os)  {
	if(stDevInfo != null) {
		_os.write(stDevInfo, 1);

	}
	if(vecLoginToken != null) {
		_os.write(vecLoginToken, 2);

	}
	// The mask is always written, even when 0, although readFrom treats tag 3 as optional.
	_os.write(refreshTypeMask, 3);
    }

    static {
	cache_stDevInfo = new STDevInfo();
	// One-element template list whose CurLoginToken gives the element type for the list read at
	// tag 2.
	cache_vecLoginToken = new ArrayList<CurLoginToken>();
		CurLoginToken token = new CurLoginToken();
		cache_vecLoginToken.add(token);
    }
    public void readFrom(JceInputStream _is)  {
	stDevInfo = (STDevInfo) _is.read(cache_stDevInfo, 1, false);
	vecLoginToken = (ArrayList<CurLoginToken>) _is.read((Object) cache_vecLoginToken, 2, false);
	refreshTypeMask = _is.read(refreshTypeMask, 3, false);
    }

}
