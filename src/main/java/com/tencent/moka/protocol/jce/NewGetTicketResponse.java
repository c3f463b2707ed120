/*
 * Returns an error code, an optional error message, a ticket string and its expiry value as JCE
 * tags 0 to 3. Only errCode is required on read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NewGetTicketResponse extends JceStruct  {

    public NewGetTicketResponse()  {
	this.errCode = 0;
	this.strErrMsg = "";
	this.ticket = "";
	this.ticketExpireTime = 0L;
    }

    public NewGetTicketResponse(int errCode, String strErrMsg, String ticket, long ticketExpireTime)  {
	this.errCode = errCode;
	this.strErrMsg = strErrMsg;
	this.ticket = ticket;
	this.ticketExpireTime = ticketExpireTime;
    }

    public int errCode;

    public String strErrMsg;

    public String ticket;

    public long ticketExpireTime;

    public void writeTo(JceOutputStream _os)  {
	_os.write(errCode, 0);
	if(strErrMsg != null) {
		_os.write(strErrMsg, 1);

	}
	if(ticket != null) {
		_os.write(ticket, 2);

	}
	// The expiry is always written, even when 0, but it is optional on read. A missing tag 3
	// leaves the current value, which is 0 after default construction.
	_os.write(ticketExpireTime, 3);
    }

    public void readFrom(JceInputStream _is)  {
	errCode = _is.read(errCode, 0, true);
	strErrMsg = _is.readString(1, false);
	ticket = _is.readString(2, false);
	ticketExpireTime = _is.read(ticketExpireTime, 3, false);
    }

}
