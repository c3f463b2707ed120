/*
 * Result of a status change: errCode at tag 0 and errMsg at tag 1, both ints, both always written
 * and both required on read. Unlike the other responses here, errMsg is an int and no feed details
 * are returned.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHUpdateMsgStatusResponse extends JceStruct {

	/**
	 * 结果错误码
	 */
	public int errCode = 0;

	/**
	 * 附加结果信息
	 */
	public int errMsg = 0;

	public LHUpdateMsgStatusResponse() {
	}

	public LHUpdateMsgStatusResponse(int errCode, int errMsg) {
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(errCode, 0);
		jceos.write(errMsg, 1);
	}

	@Override
	public void readFrom(JceInputStream jceis) {
		errCode = jceis.read(errCode, 0, true);
		errMsg = jceis.read(errMsg, 1, true);
	}
}
