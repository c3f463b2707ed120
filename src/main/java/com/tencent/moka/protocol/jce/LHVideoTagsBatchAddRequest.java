/*
 * Batch request carrying a list of LHTagInfo entries as JCE tag 0, which readFrom requires and
 * writeTo writes with no null check, so taginfo must be set before serializing.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LHVideoTagsBatchAddRequest extends JceStruct {

	public ArrayList<LHTagInfo> taginfo = null;

	public LHVideoTagsBatchAddRequest() {
	}

	public LHVideoTagsBatchAddRequest(ArrayList<LHTagInfo> taginfo) {
		this.taginfo = taginfo;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(taginfo, 0);
	}

	/**
	 * One-element prototype list that tells the decoder to build LHTagInfo elements.
	 */
	static ArrayList<LHTagInfo> cache_taginfo;

	static {
		cache_taginfo = new ArrayList<LHTagInfo>();
		LHTagInfo tagInfo = new LHTagInfo();
		cache_taginfo.add(tagInfo);
	}

	@Override
	public void readFrom(JceInputStream jceis) {
		taginfo = (ArrayList<LHTagInfo>) jceis
				.read(cache_taginfo, 0, true);
	}
}
