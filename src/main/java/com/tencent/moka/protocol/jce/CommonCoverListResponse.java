/*
 * Returns one page of covers as a JCE struct. The error code at tag 0 is required, while
 * pageContext, the CoverItemData list and hasNextPage at tags 1 to 3 are optional. Null
 * pageContext or coverList values are left out on write, and hasNextPage is always written.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CommonCoverListResponse extends JceStruct
{

	/**
	 * hasNextPage defaults to true. Because readFrom passes the current value as the fallback, a
	 * fresh response decoded from a message without tag 3 still reports another page.
	 */
	public CommonCoverListResponse()
	{
		errCode = 0;
		pageContext = "";
		coverList = null;
		hasNextPage = true;
	}

	public CommonCoverListResponse(int errCode, String pageContext, ArrayList<CoverItemData> coverList, boolean hasNextPage)
	{
		this.errCode = errCode;
		this.pageContext = pageContext;
		this.coverList = coverList;
		this.hasNextPage = hasNextPage;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.errCode, 0);
		if (this.pageContext != null)
		{
			_os.write(this.pageContext, 1);
		}
		if (this.coverList != null)
		{
			_os.write(this.coverList, 2);
		}
		_os.write(this.hasNextPage, 3);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.errCode = _is.read(this.errCode, 0, true);
		this.pageContext = _is.readString(1, false);
		// The unchecked cast yields a list whose element type comes from the sample held in
		// cache_coverList.
		this.coverList = (ArrayList) _is.read(cache_coverList, 2, false);
		this.hasNextPage = _is.read(this.hasNextPage, 3, false);
	}

	public int errCode;
	/*** 用于拉取下一页内容的key*/
	public String pageContext;
	/*** 列表*/
	public ArrayList<CoverItemData> coverList;
	/*** 是否存在下一页*/
	public boolean hasNextPage;
	static ArrayList<CoverItemData> cache_coverList;

	/**
	 * One default CoverItemData is added so the reader can take the list's element type from it.
	 */
	static
	{
		cache_coverList = new ArrayList();
		CoverItemData coverItem = new CoverItemData();
		cache_coverList.add(coverItem);
	}
}
