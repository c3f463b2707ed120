/*
 * Returns one primary feed, a page of comment feeds and paging state as a JceStruct. errCode and
 * feedInfo are read with true and always written, while commentList and pageContext are written
 * only when non-null. The numbers 0 to 4 pair each field between readFrom and writeTo in the same
 * order.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FeedDetailResponse extends JceStruct
{
    /**
     * Holds one default CircleCommentFeed. Together with cache_feedInfo it is passed to the stream
     * in readFrom in place of the instance's own values; both are built once in the static block
     * below.
     */
    static ArrayList<CircleCommentFeed> cache_commentList;
    static CirclePrimaryFeed cache_feedInfo;
    public ArrayList<CircleCommentFeed> commentList;
    public int errCode;
    public CirclePrimaryFeed feedInfo;
    public boolean hasNextPage;
    public String pageContext;

    /**
     * A fresh instance has null feedInfo and commentList, but hasNextPage is true.
     */
    public FeedDetailResponse()
    {
        this.errCode = 0;
        this.feedInfo = null;
        this.commentList = null;
        this.pageContext = "";
        this.hasNextPage = true;
    }

    public FeedDetailResponse(int errCode, CirclePrimaryFeed feedInfo, ArrayList<CircleCommentFeed> commentList, String pageContext, boolean hasNextPage)
    {
        this.errCode = errCode;
        this.feedInfo = feedInfo;
        this.commentList = commentList;
        this.pageContext = pageContext;
        this.hasNextPage = hasNextPage;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.errCode = inputStream.a(this.errCode, 0, true);
        this.feedInfo = ((CirclePrimaryFeed)inputStream.a(cache_feedInfo, 1, true));
        this.commentList = ((ArrayList)inputStream.a((Object)cache_commentList, 2, false));
        this.pageContext = inputStream.a(3, false);
        this.hasNextPage = inputStream.a(this.hasNextPage, 4, false);
    }

    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(this.errCode, 0);
        outputStream.a(this.feedInfo, 1);
        if (this.commentList != null)
            outputStream.a(this.commentList, 2);
        if (this.pageContext != null)
            outputStream.a(this.pageContext, 3);
        outputStream.a(this.hasNextPage, 4);
    }

    static
    {
        cache_feedInfo = new CirclePrimaryFeed();
        cache_commentList = new ArrayList<>();
        CircleCommentFeed localCircleCommentFeed = new CircleCommentFeed();
        cache_commentList.add(localCircleCommentFeed);
    }
}
