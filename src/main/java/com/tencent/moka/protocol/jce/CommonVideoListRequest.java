/*
 * Requests one page of a video list as a JCE struct with the same layout as the cover list
 * request: type and dataKey are required tags 0 and 1, and pageContext at tag 2 is optional and
 * left out when null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommonVideoListRequest extends JceStruct
{

	public CommonVideoListRequest()
	{
		type = 0;
		dataKey = "";
		pageContext = "";
	}

	public CommonVideoListRequest(int type, String dataKey, String pageContext)
	{
		this.type = type;
		this.dataKey = dataKey;
		this.pageContext = pageContext;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.type, 0);
		_os.write(this.dataKey, 1);
		if (this.pageContext != null)
		{
			_os.write(this.pageContext, 2);
		}
	}

	/**
	 * type and dataKey must both be present, while an absent tag 2 is accepted.
	 */
	@Override
	public void readFrom(JceInputStream _is)
	{
		this.type = _is.read(this.type, 0, true);
		this.dataKey = _is.readString(1, true);
		this.pageContext = _is.readString(2, false);
	}

	public int type;
	public String dataKey;
	public String pageContext;
}
