/*
 * Reply request naming the thread's root id and the direct parent id, plus a title and an
 * introduction, mapped to JCE tags 0 to 3. The first three are written without a null check and
 * are required on read; only the introduction may be null, in which case writeTo leaves out tag 3
 * and readFrom treats it as optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHReplyMsgRequest extends JceStruct {

	/**
	 * 此回复的流程根id
	 */
	public String rootId = "";

	/**
	 * 此回复的直接父id
	 */
	public String parentId = "";

	/**
	 * 消息标题
	 */
	public String title = "";

	/**
	 * 消息简介
	 */
	public String introduction = "";

	public LHReplyMsgRequest() {
	}

	public LHReplyMsgRequest(String rootId, String parentId, String title,
			String introduction) {
		this.rootId = rootId;
		this.parentId = parentId;
		this.title = title;
		this.introduction = introduction;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(rootId, 0);
		jceos.write(parentId, 1);
		jceos.write(title, 2);
		if (null != introduction) {
			jceos.write(introduction, 3);
		}
	}

	@Override
	public void readFrom(JceInputStream jceis) {
		rootId = jceis.readString(0, true);
		parentId = jceis.readString(1, true);
		title = jceis.readString(2, true);
		introduction = jceis.readString(3, false);
	}
}
