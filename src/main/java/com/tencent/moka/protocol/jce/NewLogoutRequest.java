/*
 * Logout request with a major login type, optional device info and an optional list of login
 * tokens as JCE tags 0 to 2. majorLoginType is always written and required on read; the other two
 * are written only when non-null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class NewLogoutRequest extends JceStruct  {

    static STDevInfo cache_stDevInfo;

    /**
     * Template list holding one CurLoginToken, so the list read at tag 2 knows its element type.
     * It is filled in the static block.
     */
    static ArrayList<CurLoginToken> cache_vecLoginToken;

    public NewLogoutRequest()  {
	this.majorLoginType = 0;
	this.stDevInfo = null;
	this.vecLoginToken = null;
    }

    public NewLogoutRequest(int majorLoginType, STDevInfo stDevInfo, ArrayList<CurLoginToken> vecLoginToken)  {
	this.majorLoginType = majorLoginType;
	this.stDevInfo = stDevInfo;
	this.vecLoginToken = vecLoginToken;
    }

    public int majorLoginType;

    public STDevInfo stDevInfo;

    public ArrayList<CurLoginToken> vecLoginToken;

    public void writeTo(JceOutputStream _os)  {
	_os.write(majorLoginType, 0);
	if(stDevInfo != null) {
		_os.write(stDevInfo, 1);

	}
	if(vecLoginToken != null) {
		_os.write(vecLoginToken, 2);

	}
    }

    static {
	cache_stDevInfo = new STDevInfo();
	cache_vecLoginToken = new ArrayList<CurLoginToken>();
		CurLoginToken token = new CurLoginToken();
		cache_vecLoginToken.add(token);
    }
    public void readFrom(JceInputStream _is)  {
	majorLoginType = _is.read(majorLoginType, 0, true);
	stDevInfo = (STDevInfo) _is.read(cache_stDevInfo, 1, false);
	// The Object cast routes this through the general read overload, using the cached list as its
	// template.
	vecLoginToken = (ArrayList<CurLoginToken>) _is.read((Object) cache_vecLoginToken, 2, false);
    }

}
