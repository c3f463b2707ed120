/*
 * Describes one downloadable image as a JCE struct. url is required at tag 0, thumbUrl at tag 1 is
 * optional and left out when null, and imgType at tag 2 is always written but read as optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommonDownloadImageData extends JceStruct
{

	public CommonDownloadImageData()
	{
		url = "";
		thumbUrl = "";
		imgType = 0;
	}

	public CommonDownloadImageData(String url, String thumbUrl, byte imgType)
	{
		this.url = url;
		this.thumbUrl = thumbUrl;
		this.imgType = imgType;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.url, 0);
		if (this.thumbUrl != null)
		{
			_os.write(this.thumbUrl, 1);
		}
		_os.write(this.imgType, 2);
	}

	/**
	 * A message without tag 2 leaves imgType at its current value, which is 0 for a new instance,
	 * while a missing tag 0 is not accepted.
	 */
	@Override
	public void readFrom(JceInputStream _is)
	{
		this.url = _is.readString(0, true);
		this.thumbUrl = _is.readString(1, false);
		this.imgType = _is.read(this.imgType, 2, false);
	}

	public String url;
	public String thumbUrl;
	public byte imgType;
}
