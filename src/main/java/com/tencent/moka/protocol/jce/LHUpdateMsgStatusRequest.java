/*
 * Asks to change a message's status: the feed id at JCE tag 0 and the new status code at tag 1,
 * both always written and both required on read, so decoding fails if either is missing.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHUpdateMsgStatusRequest extends JceStruct {

	/**
	 * 消息的id
	 */
	public String feedId = "";

	/**
	 * 消息的新状态
	 */
	public int status = 0;

	public LHUpdateMsgStatusRequest() {
	}

	public LHUpdateMsgStatusRequest(String feedId, int status) {
		this.feedId = feedId;
		this.status = status;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(feedId, 0);
		jceos.write(status, 1);
	}

	@Override
	public void readFrom(JceInputStream jceis) {
		feedId = jceis.readString(0, true);
		status = jceis.read(status, 1, true);
	}
}
