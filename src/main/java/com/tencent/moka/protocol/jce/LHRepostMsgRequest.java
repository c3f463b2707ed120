/*
 * Repost request with the root id and direct parent id of the forwarded message, a title and an
 * introduction as JCE tags 0 to 3. rootId, parentId and title are always written and required when
 * read, so they must be non-null; the introduction alone is optional and is omitted from the
 * stream when null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHRepostMsgRequest extends JceStruct {

	/**
	 * 此转发的流程根id
	 */
	public String rootId = "";

	/**
	 * 此转发的直接父id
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

	public LHRepostMsgRequest() {
	}

	public LHRepostMsgRequest(String rootId, String parentId, String title,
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
