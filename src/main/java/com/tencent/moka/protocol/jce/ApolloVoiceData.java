/*
 * Stores a voice clip's id, duration, permanence flag and storage flag as a JCE record; writeTo
 * emits all four tags unconditionally, and readFrom requires only the id.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ApolloVoiceData extends JceStruct {
	public String voiceId = "";
	public int duration = 0;
	public boolean permanent = true;
	public byte storageFlag = 0;

	public ApolloVoiceData() {
	}

	public ApolloVoiceData(String voiceId, int duration, boolean permanent,
			byte storageFlag) {
		this.voiceId = voiceId;
		this.duration = duration;
		this.permanent = permanent;
		this.storageFlag = storageFlag;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.voiceId, 0);
		_os.write(this.duration, 1);
		_os.write(this.permanent, 2);
		_os.write(this.storageFlag, 3);
	}

	public void readFrom(JceInputStream _is) {
		this.voiceId = _is.readString(0, true);

		// Each optional primitive read passes the current field as its default, so a missing tag
		// leaves the field unchanged; for example, permanent stays true on a fresh instance.
		this.duration = _is.read(this.duration, 1, false);

		this.permanent = _is.read(this.permanent, 2, false);

		this.storageFlag = _is.read(this.storageFlag, 3, false);
	}
}
