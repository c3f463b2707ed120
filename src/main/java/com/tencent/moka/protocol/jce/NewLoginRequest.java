/*
 * Login request holding a list of current login tokens, a from code, device info and an app type
 * as JCE tags 0 to 3. Every field is optional on read. The list and the device info are written
 * only when non-null, while from and dwAppType are always written.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class NewLoginRequest extends JceStruct  {

    /**
     * Template list with exactly one CurLoginToken. That element tells the stream which element
     * type to decode for the list at tag 0.
     */
    static ArrayList<CurLoginToken> cache_curLoginTokenList;

    static STDevInfo cache_stDevInfo;

    public NewLoginRequest()  {
	this.curLoginTokenList = null;
	this.from = 0;
	this.stDevInfo = null;
	this.dwAppType = 0L;
    }

    public NewLoginRequest(ArrayList<CurLoginToken> curLoginTokenList, int from, STDevInfo stDevInfo, long dwAppType)  {
	this.curLoginTokenList = curLoginTokenList;
	this.from = from;
	this.stDevInfo = stDevInfo;
	this.dwAppType = dwAppType;
    }

    public ArrayList<CurLoginToken> curLoginTokenList;

    public int from;

    public STDevInfo stDevInfo;

    public long dwAppType;

    public void writeTo(JceOutputStream _os)  {
	if(curLoginTokenList != null) {
		_os.write(curLoginTokenList, 0);

	}
	_os.write(from, 1);
	if(stDevInfo != null) {
		_os.write(stDevInfo, 2);

	}
	_os.write(dwAppType, 3);
    }

    static {
	cache_curLoginTokenList = new ArrayList<CurLoginToken>();
		CurLoginToken token = new CurLoginToken();
		cache_curLoginTokenList.add(token);
	cache_stDevInfo = new STDevInfo();
    }
    public void readFrom(JceInputStream _is)  {
	// Casting the template to Object selects the general read overload, so the list at tag 0 is
	// decoded from the cached template.
	curLoginTokenList = (ArrayList<CurLoginToken>) _is.read((Object) cache_curLoginTokenList, 0, false);
	from = _is.read(from, 1, false);
	stDevInfo = (STDevInfo) _is.read(cache_stDevInfo, 2, false);
	dwAppType = _is.read(dwAppType, 3, false);
    }

}
