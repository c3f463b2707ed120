/*
 * Encodes one action as a tagged JCE record: writeTo emits each field under a numeric tag, and
 * readFrom restores the fields by the same tags. The tag numbers in the two methods must stay
 * paired for peers to decode each other. Tags 0 to 2 are required on read, and the two report
 * strings are optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Action extends JceStruct {
	public String url = "";
	public byte cacheType = 0;
	public byte preReadType = 0;
	public String reportParams = "";
	public String reportKey = "";

	public Action() {
	}

	public Action(String url, byte cacheType, byte preReadType,
			String reportParams, String reportKey) {
		this.url = url;
		this.cacheType = cacheType;
		this.preReadType = preReadType;
		this.reportParams = reportParams;
		this.reportKey = reportKey;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.url, 0);
		_os.write(this.cacheType, 1);
		_os.write(this.preReadType, 2);
		// Only the two report strings are null-guarded, which matches their optional reads; url is
		// written unguarded and read as required.
		if (this.reportParams != null) {
			_os.write(this.reportParams, 3);
		}
		if (null != this.reportKey)
			_os.write(this.reportKey, 4);
	}

	public void readFrom(JceInputStream _is) {
		this.url = _is.readString(0, true);
		this.cacheType = _is.read(this.cacheType, 1, true);
		this.preReadType = _is.read(this.preReadType, 2, true);

		this.reportParams = _is.readString(3, false);
		this.reportKey = _is.readString(4, false);
	}
}
