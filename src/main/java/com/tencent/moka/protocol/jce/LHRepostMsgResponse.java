/*
 * Result of a repost: errCode (tag 0) and errMsg (tag 1) are required on both sides, while the
 * LHFeedDetail under tag 2 is optional, omitted by writeTo when null and read back through the
 * shared cache_feedInfo prototype struct.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHRepostMsgResponse extends JceStruct {

	/**
	 * 结果错误码
	 */
	public int errCode = 0;

	/**
	 * 附加结果信息
	 */
	public String errMsg = "";

	/**
	 * 消息body信息
	 */
	public LHFeedDetail feedInfo = null;

	public LHRepostMsgResponse() {
	}

	public LHRepostMsgResponse(int errCode, String errMsg, LHFeedDetail feedInfo) {
		this.errCode = errCode;
		this.errMsg = errMsg;
		this.feedInfo = feedInfo;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(errCode, 0);
		jceos.write(errMsg, 1);
		if (null != feedInfo) {
			jceos.write(feedInfo, 2);
		}
	}

	static LHFeedDetail cache_feedInfo = new LHFeedDetail();

	@Override
	public void readFrom(JceInputStream jceis) {
		errCode = jceis.read(errCode, 0, true);
		errMsg = jceis.readString(1, true);
		feedInfo = (LHFeedDetail) jceis.read(cache_feedInfo, 2, false);
	}
}
