/*
 * Edit request for an existing message, identified by feedId at tag 0, carrying the same title,
 * media, category, introduction, tag, picture and source fields as the publish request, at tags 1
 * to 7. writeTo writes feedId, title, category and from unconditionally and skips null objects;
 * readFrom requires feedId and title only. Media and lists are decoded through the static
 * prototypes below.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LHUpdateMsgRequest extends JceStruct {

	/**
	 * 消息的id
	 */
	public String feedId = "";

	/**
	 * 消息标题
	 */
	public String title = "";

	/**
	 * 消息参考的媒体文件
	 */
	public LHMedias medias = null;

	/**
	 * 分类
	 */
	public int category = 0;

	/**
	 * 消息简介
	 */
	public String introduction = "";

	/**
	 * 消息的标签列表
	 */
	public ArrayList<LHTagInfo> tags = null;

	/**
	 * 消息的图片列表
	 */
	public ArrayList<LHPicInfo> pics = null;

	/**
	 * 消息来源
	 */
	public int from = 0;

	public LHUpdateMsgRequest() {
	}

	public LHUpdateMsgRequest(String feedId, String title, LHMedias medias,
			int category, String introduction, ArrayList<LHTagInfo> tags,
			ArrayList<LHPicInfo> pics, int from) {
		this.feedId = feedId;
		this.title = title;
		this.medias = medias;
		this.category = category;
		this.introduction = introduction;
		this.tags = tags;
		this.pics = pics;
		this.from = from;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		// feedId and title are written with no null check and are required by readFrom, so both
		// must be set before writing.
		jceos.write(feedId, 0);
		jceos.write(title, 1);
		if (null != medias) {
			jceos.write(medias, 2);
		}
		jceos.write(category, 3);
		if (null != introduction) {
			jceos.write(introduction, 4);
		}
		if (null != tags) {
			jceos.write(tags, 5);
		}
		if (null != pics) {
			jceos.write(pics, 6);
		}
		jceos.write(from, 7);
	}

	/**
	 * Each cache list holds one default element so the decoder can tell the element type; all are
	 * shared by every instance of this class.
	 */
	static LHMedias cache_medias = new LHMedias();

	static ArrayList<LHTagInfo> cache_tags;

	static {
		cache_tags = new ArrayList<LHTagInfo>();
		LHTagInfo tagInfo = new LHTagInfo();
		cache_tags.add(tagInfo);
	}

	static ArrayList<LHPicInfo> cache_pics;

	static {
		cache_pics = new ArrayList<LHPicInfo>();
		LHPicInfo picInfo = new LHPicInfo();
		cache_pics.add(picInfo);
	}

	@Override
	public void readFrom(JceInputStream jceis) {
		feedId = jceis.readString(0, true);
		title = jceis.readString(1, true);
		medias = (LHMedias) jceis.read(cache_medias, 2, false);
		category = jceis.read(category, 3, false);
		introduction = jceis.readString(4, false);
		tags = (ArrayList<LHTagInfo>) jceis.read(cache_tags, 5, false);
		pics = (ArrayList<LHPicInfo>) jceis.read(cache_pics, 6, false);
		from = jceis.read(from, 7, false);
	}
}
