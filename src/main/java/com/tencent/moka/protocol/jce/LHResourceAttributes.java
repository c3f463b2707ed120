/*
 * Describes one resource used by a message: its type, where it comes from, its ID, and four long
 * values giving start and duration on the source side and on the target side, bound to JCE tags 0
 * to 6. Type and resourceFrom are required on read; the rest are optional, and only resourceID is
 * skipped by writeTo when null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHResourceAttributes extends JceStruct {
	/**
	 * 资源类型
	 */
	public int type = 0;
	/**
	 * 资源来源
	 */
	public int resourceFrom = 0;
	/**
	 * 资源的ID
	 */
	public String resourceID = "";
	/**
	 * These four values travel as tags 3 to 6 and are always written. On read, an absent tag
	 * returns the value passed in, so the field keeps whatever it held before readFrom, 0 on a
	 * fresh instance.
	 */
	public long sourceStart = 0;
	public long sourceDuration = 0;
	public long targetStart = 0;
	public long targetDuration = 0;

	public LHResourceAttributes() {

	}

	public LHResourceAttributes(int type, int resourceFrom, String resourceID,
			long sourceStart, long sourceDuration, long targetStart,
			long targetDuration) {
		this.type = type;
		this.resourceFrom = resourceFrom;
		this.resourceID = resourceID;
		this.sourceStart = sourceStart;
		this.sourceDuration = sourceDuration;
		this.targetStart = targetStart;
		this.targetDuration = targetDuration;

	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(type, 0);
		jceos.write(resourceFrom, 1);
		if (null != resourceID) {
			jceos.write(resourceID, 2);
		}
		jceos.write(sourceStart, 3);
		jceos.write(sourceDuration, 4);
		jceos.write(targetStart, 5);
		jceos.write(targetDuration, 6);
	}

	@Override
	public void readFrom(JceInputStream jceis) {
		type = jceis.read(type, 0, true);
		resourceFrom = jceis.read(resourceFrom, 1, true);
		resourceID = jceis.readString(2, false);
		sourceStart = jceis.read(sourceStart, 3, false);
		sourceDuration = jceis.read(sourceDuration, 4, false);
		targetStart = jceis.read(targetStart, 5, false);
		targetDuration = jceis.read(targetDuration, 6, false);
	}
}
