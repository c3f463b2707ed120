/*
 * Holds one short video entry, the element type of a circle feed's videos list, and converts it to
 * and from JCE tagged binary over tags 0 to 12. Tags 0 to 3 (vid, h5Url, time and imageUrl) are
 * written unconditionally and read as required. The remaining strings are written only when
 * non-null, while isDemoVideo and videoFileSize are always written but read as optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CircleShortVideoUrl extends JceStruct
{

	/**
	 * Every string defaults to empty and the two primitives are always written, so a default
	 * instance writes all 13 tags from 0 to 12.
	 */
	public CircleShortVideoUrl()
	{
		vid = "";
		h5Url = "";
		time = 0L;
		imageUrl = "";
		playUrl = "";
		description = "";
		isDemoVideo = false;
		reportParams = "";
		originVid = "";
		videoFileSize = 0L;
		reportKey = "";
		title = "";
		originCid = "";
	}

	/**
	 * Assigns each argument directly with no checks; vid, h5Url and imageUrl go out at tags 0, 1
	 * and 3 without a null check and are required by readFrom, so they need values.
	 */
	public CircleShortVideoUrl(String vid, String h5Url, long time, String imageUrl, String playUrl, String description, boolean isDemoVideo, String reportParams, String originVid, long videoFileSize, String reportKey, String title, String originCid)
	{
		this.vid = vid;
		this.h5Url = h5Url;
		this.time = time;
		this.imageUrl = imageUrl;
		this.playUrl = playUrl;
		this.description = description;
		this.isDemoVideo = isDemoVideo;
		this.reportParams = reportParams;
		this.originVid = originVid;
		this.videoFileSize = videoFileSize;
		this.reportKey = reportKey;
		this.title = title;
		this.originCid = originCid;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.vid, 0);
		_os.write(this.h5Url, 1);
		_os.write(this.time, 2);
		_os.write(this.imageUrl, 3);
		if (this.playUrl != null)
		{
			_os.write(this.playUrl, 4);
		}
		if (this.description != null)
		{
			_os.write(this.description, 5);
		}
		_os.write(this.isDemoVideo, 6);
		if (this.reportParams != null)
		{
			_os.write(this.reportParams, 7);
		}
		if (this.originVid != null)
		{
			_os.write(this.originVid, 8);
		}
		_os.write(this.videoFileSize, 9);
		if (this.reportKey != null)
		{
			_os.write(this.reportKey, 10);
		}
		if (this.title != null)
		{
			_os.write(this.title, 11);
		}
		if (this.originCid != null)
		{
			_os.write(this.originCid, 12);
		}
	}

	/**
	 * Tags 0 to 3 must be present in the stream. At tags 6 and 9 the current field value is passed
	 * as the fallback, so a new instance decoding a message without them keeps false and 0.
	 */
	@Override
	public void readFrom(JceInputStream _is)
	{
		this.vid = _is.readString(0, true);
		this.h5Url = _is.readString(1, true);
		this.time = _is.read(this.time, 2, true);
		this.imageUrl = _is.readString(3, true);
		this.playUrl = _is.readString(4, false);
		this.description = _is.readString(5, false);
		this.isDemoVideo = _is.read(this.isDemoVideo, 6, false);
		this.reportParams = _is.readString(7, false);
		this.originVid = _is.readString(8, false);
		this.videoFileSize = _is.read(this.videoFileSize, 9, false);
		this.reportKey = _is.readString(10, false);
		this.title = _is.readString(11, false);
		this.originCid = _is.readString(12, false);
	}

	public String vid;
	public String h5Url;
	public long time;
	/*** 封面图*/
	public String imageUrl;
	/*** 填充则播放*/
	public String playUrl;
	/*** 如果为null不显示该字段*/
	public String description;
	/*** 标记该视频是否为推广视频。*/
	public boolean isDemoVideo;
	/*** 自定义上报参数*/
	public String reportParams;
	/*** VID的原始值，即没被编码过的*/
	public String originVid;
	/*** 视频文件大小*/
	public long videoFileSize;
	/*** 上报字段*/
	public String reportKey;
	/*** 非null则展示*/
	public String title;
	/*** CID的原始值，即没被编码过的*/
	public String originCid;
}
