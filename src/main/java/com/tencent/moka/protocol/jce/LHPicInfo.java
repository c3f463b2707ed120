/*
 * Wraps a single picture URL as JCE tag 0; writeTo always emits it and readFrom marks it required,
 * so decoding fails if a peer omits it.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHPicInfo extends JceStruct {

	/**
	 * 图片文件下载地址
	 */
	public String picUrl = "";

	public LHPicInfo() {
	}

	public LHPicInfo(String picUrl) {
		this.picUrl = picUrl;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(picUrl, 0);
	}

	@Override
	public void readFrom(JceInputStream jceis) {
		picUrl = jceis.readString(0, true);
	}
}
