/*
 * Carries a list of string ids as the single JCE field of a config request, written
 * unconditionally at tag 0 and required when read back.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CommonConfigRequest extends JceStruct
{
	public CommonConfigRequest()
	{
		// modelIds starts null, and writeTo writes it without a null check while readFrom requires
		// tag 0, so it needs a list before writing.
		this.modelIds = null;
	}

	public CommonConfigRequest(ArrayList<String> modelIds)
	{
		this.modelIds = modelIds;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.modelIds, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.modelIds = (ArrayList<String>) _is.read(cache_modelIds, 0, true);
	}

	public ArrayList<String> modelIds;
	static ArrayList<String> cache_modelIds;

	/**
	 * The one sample element tells the reader that the list holds strings.
	 */
	static
	{
		cache_modelIds = new ArrayList<String>();
		cache_modelIds.add("");
	}
}
