/*
 * A tag attached to a message, with id, type, display text, extra attributes, extension info,
 * catid, a status code and an optional Action, mapped to JCE tags 0 to 7. tagId and type are
 * required on read and the rest are optional; writeTo skips any null string except tagId, and
 * skips a null Action.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHTagInfo extends JceStruct {

	/**
	 * 标签id
	 */
	public String tagId = "";

	/**
	 * 标签类型
	 */
	public int type = 0;

	/**
	 * 标签的展示文字
	 */
	public String text = "";

	/**
	 * 标签额外属性
	 */
	public String attr = "";

	/**
	 * 标签的拓展信息
	 */
	public String info = "";

	public String catid = "";

	/**
	 * 状态码
	 */
	public int statusCode = 0;

	/**
	 * 描述对标签的操作
	 */
	public Action action = null;

	public LHTagInfo() {
	}

	public LHTagInfo(String tagId, int type, String text, String attr,
			String info, String catid, int statusCode, Action action) {
		this.tagId = tagId;
		this.type = type;
		this.text = text;
		this.attr = attr;
		this.info = info;
		this.catid = catid;
		this.statusCode = statusCode;
		this.action = action;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		// tagId has no null check and is required by readFrom, so it must be set before
		// serialization.
		jceos.write(tagId, 0);
		jceos.write(type, 1);
		if (null != text) {
			jceos.write(text, 2);
		}
		if (null != attr) {
			jceos.write(attr, 3);
		}
		if (null != info) {
			jceos.write(info, 4);
		}
		if (null != catid) {
			jceos.write(catid, 5);
		}
		jceos.write(statusCode, 6);
		if (null != action) {
			jceos.write(action, 7);
		}
	}

	/**
	 * Shared prototype telling the decoder which struct type tag 7 holds.
	 */
	static Action cache_action = new Action();

	@Override
	public void readFrom(JceInputStream jceis) {
		tagId = jceis.readString(0, true);
		type = jceis.read(type, 1, true);
		text = jceis.readString(2, false);
		attr = jceis.readString(3, false);
		info = jceis.readString(4, false);
		catid = jceis.readString(5, false);
		statusCode = jceis.read(statusCode, 6, false);
		action = (Action) jceis.read(cache_action, 7, false);
	}
}
