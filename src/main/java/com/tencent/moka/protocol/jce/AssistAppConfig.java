/*
 * Bundles settings named for an assist feature into a JCE record: an enable value, two long
 * intervals, a retry count, a processor count, a default processor string and a list of
 * AssistAppInfo entries. All seven tags are written without a null check and read as required. A
 * stream missing any tag fails to decode, and the default processor string and appList must be
 * non-null before writeTo runs.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AssistAppConfig extends JceStruct {
	public int assistEnable = 0;
	public long assistMinInterval = 0L;
	public int assistMaxRetry = 0;
	public long assistStopInterval = 0L;
	public int assistMultiProcessor = 0;
	public String assistDefaultProcessor = "";
	public ArrayList<AssistAppInfo> appList = null;

	public AssistAppConfig() {
	}

	public AssistAppConfig(int assistEnable, long assistMinInterval,
			int assistMaxRetry, long assistStopInterval,
			int assistMultiProcessor, String assistDefaultProcessor,
			ArrayList<AssistAppInfo> appList) {
		this.assistEnable = assistEnable;
		this.assistMinInterval = assistMinInterval;
		this.assistMaxRetry = assistMaxRetry;
		this.assistStopInterval = assistStopInterval;
		this.assistMultiProcessor = assistMultiProcessor;
		this.assistDefaultProcessor = assistDefaultProcessor;
		this.appList = appList;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.assistEnable, 0);
		_os.write(this.assistMinInterval, 1);
		_os.write(this.assistMaxRetry, 2);
		_os.write(this.assistStopInterval, 3);
		_os.write(this.assistMultiProcessor, 4);
		_os.write(this.assistDefaultProcessor, 5);
		_os.write(this.appList, 6);
	}

	/**
	 * Static sample shared by all instances; its single AssistAppInfo element lets the decoder
	 * build the tag 6 list with the right element type.
	 */
	static ArrayList<AssistAppInfo> cache_appList = new ArrayList<AssistAppInfo>();

	static {
		cache_appList.add(new AssistAppInfo());
	}

	public void readFrom(JceInputStream _is) {
		this.assistEnable = _is.read(this.assistEnable, 0, true);

		// Tags 1 and 3 hold longs, and the long fields passed as defaults select the matching
		// read.
		this.assistMinInterval = _is.read(this.assistMinInterval, 1, true);

		this.assistMaxRetry = _is.read(this.assistMaxRetry, 2, true);

		this.assistStopInterval = _is.read(this.assistStopInterval, 3, true);

		this.assistMultiProcessor = _is.read(this.assistMultiProcessor, 4, true);

		this.assistDefaultProcessor = _is.readString(5, true);

		this.appList = ((ArrayList) _is.read((Object) cache_appList, 6, true));
	}
}
