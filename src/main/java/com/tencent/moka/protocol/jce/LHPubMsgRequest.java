/*
 * Publish request for a message, carrying type, title, attached media, category, introduction,
 * tags, pictures, source, root, parent and sequence ids and resource attributes, each bound to a
 * fixed JCE tag from 0 to 11. writeTo emits them in tag order and skips null objects, and readFrom
 * decodes the same tags but requires only type and title. Nested structs and lists are decoded
 * through the static cache prototypes, which class initialization fills before any readFrom call
 * can run.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LHPubMsgRequest extends JceStruct {
	/**
	 * Declared first but serialized last, under tag 11, and taken as the constructor's final
	 * argument.
	 */
	public ArrayList<LHResourceAttributes> resourceAttrs = null;

	/**
	 * 消息类型
	 */
	public int type = 0;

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

	/**
	 * 根id
	 */
	public String rootId = "";

	/**
	 * 父id
	 */
	public String parentId = "";

	/**
	 * 序列号
	 */
	public String seq = "";

	public LHPubMsgRequest() {
	}

	/**
	 * Parameters follow tag order 0 to 10 with resourceAttrs (tag 11) last; lists and structs are
	 * kept by reference, not copied.
	 */
	public LHPubMsgRequest(int type, String title, LHMedias medias,
			int category, String introduction, ArrayList<LHTagInfo> tags,
			ArrayList<LHPicInfo> pics, int from, String rootId,
			String parentId, String seq,
			ArrayList<LHResourceAttributes> resourceAttrs) {
		this.type = type;
		this.title = title;
		this.medias = medias;
		this.category = category;
		this.introduction = introduction;
		this.tags = tags;
		this.pics = pics;
		this.from = from;
		this.rootId = rootId;
		this.parentId = parentId;
		this.seq = seq;
		this.resourceAttrs = resourceAttrs;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		// type, title, category and from are written with no null check, so title must be set
		// before serializing.
		jceos.write(type, 0);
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
		if (null != rootId) {
			jceos.write(rootId, 8);
		}
		if (null != parentId) {
			jceos.write(parentId, 9);
		}
		if (null != seq) {
			jceos.write(seq, 10);
		}
		if (null != resourceAttrs) {
			jceos.write(resourceAttrs, 11);
		}
	}

	/**
	 * Shared prototypes that only tell the decoder each nested type; each list holds one default
	 * element so its element class can be found.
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

	static ArrayList<LHResourceAttributes> cache_resourceAttrs;

	static {
		cache_resourceAttrs = new ArrayList<LHResourceAttributes>();
		LHResourceAttributes attributes = new LHResourceAttributes();
		cache_resourceAttrs.add(attributes);
	}

	@Override
	public void readFrom(JceInputStream jceis) {
		// Tag numbers here must match writeTo and the peer's schema, or fields land in the wrong
		// place. Primitive reads pass the current field value, which comes back unchanged when an
		// optional tag is absent.
		type = jceis.read(type, 0, true);
		title = jceis.readString(1, true);
		medias = (LHMedias) jceis.read(cache_medias, 2, false);
		category = jceis.read(category, 3, false);
		introduction = jceis.readString(4, false);
		tags = (ArrayList<LHTagInfo>) jceis.read(cache_tags, 5, false);
		pics = (ArrayList<LHPicInfo>) jceis.read(cache_pics, 6, false);
		from = jceis.read(from, 7, false);
		rootId = jceis.readString(8, false);
		parentId = jceis.readString(9, false);
		seq = jceis.readString(10, false);
		resourceAttrs = (ArrayList<LHResourceAttributes>) jceis.read(
				cache_resourceAttrs, 11, false);
	}
}
