/*
 * Request to delete one feed message, sent as JCE strings at tags 0 to 2. Only feedId is required
 * on read; seq and dataKey may be absent.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MsgDeleteRequest extends JceStruct  {

    public MsgDeleteRequest()  {
	this.feedId = "";
	this.seq = "";
	this.dataKey = "";
    }

    public MsgDeleteRequest(String feedId, String seq, String dataKey)  {
	this.feedId = feedId;
	this.seq = seq;
	this.dataKey = dataKey;
    }

    public String feedId;

    public String seq;

    public String dataKey;

    public void writeTo(JceOutputStream _os)  {
	_os.write(feedId, 0);
	// A null seq or dataKey is left out rather than written, which keeps the writer in step with
	// their optional reads.
	if(seq != null) {
		_os.write(seq, 1);

	}
	if(dataKey != null) {
		_os.write(dataKey, 2);

	}
    }

    public void readFrom(JceInputStream _is)  {
	feedId = _is.readString(0, true);
	seq = _is.readString(1, false);
	dataKey = _is.readString(2, false);
    }

}
