/*
 * Holds an actor's name, id, face image URL and a list of KVItem details as a JCE record with tags
 * 0 to 3. The name is written unconditionally and read as required. The other three fields are
 * skipped when null and are optional on read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ActorInfo extends JceStruct {
	public String actorName = "";
	public String actorId = "";
	public String faceImageUrl = "";
	public ArrayList<KVItem> detailInfo = null;

	public ActorInfo() {
	}

	public ActorInfo(String actorName, String actorId, String faceImageUrl,
			ArrayList<KVItem> detailInfo) {
		this.actorName = actorName;
		this.actorId = actorId;
		this.faceImageUrl = faceImageUrl;
		this.detailInfo = detailInfo;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.actorName, 0);
		if (this.actorId != null) {
			_os.write(this.actorId, 1);
		}
		if (this.faceImageUrl != null) {
			_os.write(this.faceImageUrl, 2);
		}
		if (this.detailInfo != null) {
			_os.write(this.detailInfo, 3);
		}
	}

	/**
	 * Shared static sample for tag 3; its single KVItem element tells the decoder which element
	 * type to create for the list.
	 */
	static ArrayList<KVItem> cache_detailInfo = new ArrayList<KVItem>();

	static {
		cache_detailInfo.add(new KVItem());
	}

	public void readFrom(JceInputStream _is) {
		this.actorName = _is.readString(0, true);

		this.actorId = _is.readString(1, false);

		this.faceImageUrl = _is.readString(2, false);

		this.detailInfo = ((ArrayList) _is.read((Object) cache_detailInfo, 3, false));
	}
}
