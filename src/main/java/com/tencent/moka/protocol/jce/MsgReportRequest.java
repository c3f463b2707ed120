/*
 * Request that reports a feed message. It carries a report type, an optional description, and
 * optional seq and dataKey strings as JCE tags 0 to 4, with feedId the only field required on
 * read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MsgReportRequest extends JceStruct  {

    public MsgReportRequest()  {
	this.feedId = "";
	this.reportType = 0;
	this.description = "";
	this.seq = "";
	this.dataKey = "";
    }

    public MsgReportRequest(String feedId, int reportType, String description, String seq, String dataKey)  {
	this.feedId = feedId;
	this.reportType = reportType;
	this.description = description;
	this.seq = seq;
	this.dataKey = dataKey;
    }

    public String feedId;

    public int reportType;

    public String description;

    public String seq;

    public String dataKey;

    public void writeTo(JceOutputStream _os)  {
	_os.write(feedId, 0);
	// reportType is always written, even when 0, yet readFrom treats tag 1 as optional.
	_os.write(reportType, 1);
	if(description != null) {
		_os.write(description, 2);

	}
	if(seq != null) {
		_os.write(seq, 3);

	}
	if(dataKey != null) {
		_os.write(dataKey, 4);

	}
    }

    public void readFrom(JceInputStream _is)  {
	feedId = _is.readString(0, true);
	// When tag 1 is missing, the current reportType is passed back as the fallback value. After
	// the default constructor that value is 0.
	reportType = _is.read(reportType, 1, false);
	description = _is.readString(2, false);
	seq = _is.readString(3, false);
	dataKey = _is.readString(4, false);
    }

}
