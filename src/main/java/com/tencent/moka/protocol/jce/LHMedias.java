/*
 * Holds two lists of LHMediaInfo entries, one for video and one for songs, and converts them to
 * and from JCE tagged fields. writeTo emits the video list under tag 0 and the song list under tag
 * 1, and readFrom decodes the same two tags as optional. The static one-element lists are shared
 * prototypes that tell the decoder which element type to build.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LHMedias extends JceStruct {

	public ArrayList<LHMediaInfo> vidInfos = null;

	public ArrayList<LHMediaInfo> songInfos = null;

	public LHMedias() {
	}

	public LHMedias(ArrayList<LHMediaInfo> vidInfos,
			ArrayList<LHMediaInfo> songInfos) {
		this.vidInfos = vidInfos;
		this.songInfos = songInfos;
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		// A null list is left out of the stream entirely, and readFrom accepts the missing tag
		// because both reads pass false for required.
		if (null != vidInfos) {
			jceos.write(vidInfos, 0);
		}
		if (null != songInfos) {
			jceos.write(songInfos, 1);
		}
	}

	static ArrayList<LHMediaInfo> cache_vidInfos;

	static {
		cache_vidInfos = new ArrayList<LHMediaInfo>();
		LHMediaInfo vidInfo = new LHMediaInfo();
		cache_vidInfos.add(vidInfo);
	}

	static ArrayList<LHMediaInfo> cache_songInfos;

	static {
		cache_songInfos = new ArrayList<LHMediaInfo>();
		LHMediaInfo songInfo = new LHMediaInfo();
		cache_songInfos.add(songInfo);
	}

	@Override
	public void readFrom(JceInputStream jceis) {
		vidInfos = (ArrayList<LHMediaInfo>) jceis.read(cache_vidInfos, 0, false);
		songInfos = (ArrayList<LHMediaInfo>) jceis
				.read(cache_songInfos, 1, false);
	}
}
