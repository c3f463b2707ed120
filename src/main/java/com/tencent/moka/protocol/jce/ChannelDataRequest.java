/*
 * Sends a channel item id and a page context as a two-tag JCE record. Both are written without
 * null checks and read as required, so neither may be null on send, and a stream missing either
 * one fails to decode.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ChannelDataRequest extends JceStruct {
	public String channelItemId = "";
	public String pageContext = "";

	public ChannelDataRequest() {
	}

	public ChannelDataRequest(String channelItemId, String pageContext) {
		this.channelItemId = channelItemId;
		this.pageContext = pageContext;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.channelItemId, 0);
		_os.write(this.pageContext, 1);
	}

	public void readFrom(JceInputStream _is) {
		this.channelItemId = _is.readString(0, true);

		this.pageContext = _is.readString(1, true);
	}
}
