/*
 * Carries an error code and a map from string keys to byte arrays as a JCE struct; both fields are
 * written unconditionally and read as required, at tags 0 and 1.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class CommonConfigResponse extends JceStruct
{
	public CommonConfigResponse()
	{
		errCode = 0;
		datas = null;
	}

	public CommonConfigResponse(int errCode, Map<String, byte[]> datas)
	{
		this.errCode = errCode;
		this.datas = datas;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.errCode, 0);
		// datas starts null in the default constructor but is written with no null check and
		// required by readFrom, so it needs a map before writeTo.
		_os.write(this.datas, 1);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.errCode = _is.read(this.errCode, 0, true);
		this.datas = ((Map<String, byte[]>) _is.read(cache_datas, 1, true));
	}

	/*** 错误码，0-正常，其他为错误*/
	public int errCode;
	/*** 内容，只有ErrCode为0时才有*/
	public Map<String, byte[]> datas;
	static Map<String, byte[]> cache_datas;

	/**
	 * The single entry exists only to give readFrom a sample of the key type and the byte array
	 * value type.
	 */
	static
	{
		cache_datas = new HashMap<String, byte[]>();
		byte[] sampleData = new byte[1];
		sampleData[0] = 0;
		cache_datas.put("", sampleData);
	}
}
