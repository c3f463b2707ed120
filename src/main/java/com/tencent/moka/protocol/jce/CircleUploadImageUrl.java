/*
 * Describes one uploaded image and converts it to and from JCE tagged binary over tags 0 to 6.
 * playTime and url are required tags 0 and 1; the strings at tags 2 and 3 are written only when
 * non-null; width, height and imgType are always written but read as optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CircleUploadImageUrl extends JceStruct
{

	public CircleUploadImageUrl()
	{
		playTime = 0L;
		url = "";
		waterFlagUrl = "";
		handWriteInfo = "";
		width = 0;
		height = 0;
		imgType = 0;
	}

	public CircleUploadImageUrl(long playTime, String url, String waterFlagUrl, String handWriteInfo, int width, int height, byte imgType)
	{
		this.playTime = playTime;
		this.url = url;
		this.waterFlagUrl = waterFlagUrl;
		this.handWriteInfo = handWriteInfo;
		this.width = width;
		this.height = height;
		this.imgType = imgType;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.playTime, 0);
		_os.write(this.url, 1);
		if (this.waterFlagUrl != null)
		{
			_os.write(this.waterFlagUrl, 2);
		}
		if (this.handWriteInfo != null)
		{
			_os.write(this.handWriteInfo, 3);
		}
		_os.write(this.width, 4);
		_os.write(this.height, 5);
		_os.write(this.imgType, 6);
	}

	/**
	 * The optional primitive reads pass the current values as fallbacks, so a new instance
	 * decoding a message that lacks tags 4 to 6 keeps width 0, height 0 and imgType 0.
	 */
	@Override
	public void readFrom(JceInputStream _is)
	{
		this.playTime = _is.read(this.playTime, 0, true);
		this.url = _is.readString(1, true);
		this.waterFlagUrl = _is.readString(2, false);
		this.handWriteInfo = _is.readString(3, false);
		this.width = _is.read(this.width, 4, false);
		this.height = _is.read(this.height, 5, false);
		this.imgType = _is.read(this.imgType, 6, false);
	}

	/*** 图片/GIF的播放时长,整张图片是0*/
	public long playTime;
	public String url;
	public String waterFlagUrl;
	public String handWriteInfo;
	public int width;
	public int height;
	/*** 0是正常图，1是GIF*/
	public byte imgType;
}
