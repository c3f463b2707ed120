/*
 * Asks for a ticket for the given wxAppID, sent as the single required JCE string at tag 0. The
 * default constructor sets it to an empty string rather than null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NewGetTicketRequest extends JceStruct  {

    public NewGetTicketRequest()  {
	this.wxAppID = "";
    }

    public NewGetTicketRequest(String wxAppID)  {
	this.wxAppID = wxAppID;
    }

    public String wxAppID;

    public void writeTo(JceOutputStream _os)  {
	_os.write(wxAppID, 0);
    }

    public void readFrom(JceInputStream _is)  {
	wxAppID = _is.readString(0, true);
    }

}
