/*
 * Requests one page of a cover list as a JCE struct. type and dataKey are required tags 0 and 1,
 * and pageContext at tag 2 is optional and left out of the output when null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommonCoverListRequest extends JceStruct
{

	/**
	 * pageContext starts empty rather than null, so a default request still writes tag 2.
	 */
	public CommonCoverListRequest()
	{
		type = 0;
		dataKey = "";
		pageContext = "";
	}

	public CommonCoverListRequest(int type, String dataKey, String pageContext)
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

	@Override
	public void readFrom(JceInputStream _is)
	{
		// A missing tag 2 makes no difference to tags 0 and 1, which must both be present.
		this.type = _is.read(this.type, 0, true);
		this.dataKey = _is.readString(1, true);
		this.pageContext = _is.readString(2, false);
	}

	public int type;
	public String dataKey;
	/*** 第一次请求为空，后续请求为上一次回包的pageContext*/
	public String pageContext;
}
