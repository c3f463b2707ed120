/*
 * Carries one page of VideoItemData results plus paging state, and moves it to and from a
 * JceStruct stream. readFrom and writeTo walk the same six fields in the same order and pair each
 * with the same number, 0 to 5, so a field's number must change on both sides together. errCode is
 * the only field read with true as the last argument. The two strings and the list are written
 * only when they are non-null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CommonVideoListResponse extends JceStruct
{
    /**
     * Holds a single default VideoItemData and is shared by every instance. readFrom hands it to
     * the stream for field 2 in place of the current videoList.
     */
    static ArrayList<VideoItemData> cache_videoList;
    public int errCode;
    public String pageContext;
    public ArrayList<VideoItemData> videoList;
    public boolean hasNextPage;
    public boolean hasPreviousPage;
    public String previousPageContext;

    /**
     * Strings start empty and both page flags start true, but videoList starts null, so writeTo on
     * a fresh instance emits fields 0, 1, 3, 4 and 5 and skips 2.
     */
    public CommonVideoListResponse()
    {
        this.errCode = 0;
        this.pageContext = "";
        this.videoList = null;
        this.hasNextPage = true;
        this.hasPreviousPage = true;
        this.previousPageContext = "";
    }

    public CommonVideoListResponse(int errCode, String pageContext, ArrayList<VideoItemData> videoList, boolean hasNextPage, boolean hasPreviousPage, String previousPageContext)
    {
        this.errCode = errCode;
        this.pageContext = pageContext;
        this.videoList = videoList;
        this.hasNextPage = hasNextPage;
        this.hasPreviousPage = hasPreviousPage;
        this.previousPageContext = previousPageContext;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.errCode = inputStream.a(this.errCode, 0, true);
        this.pageContext = inputStream.a(1, false);
        this.videoList = (ArrayList)inputStream.a((Object)cache_videoList, 2, false);
        this.hasNextPage = inputStream.a(this.hasNextPage, 3, false);
        this.hasPreviousPage = inputStream.a(this.hasPreviousPage, 4, false);
        this.previousPageContext = inputStream.a(5, false);
    }

    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(this.errCode, 0);
        if (this.pageContext != null)
            outputStream.a(this.pageContext, 1);
        if (this.videoList != null)
            outputStream.a(this.videoList, 2);
        outputStream.a(this.hasNextPage, 3);
        outputStream.a(this.hasPreviousPage, 4);
        if (this.previousPageContext != null)
            outputStream.a(this.previousPageContext, 5);
    }

    static
    {
        cache_videoList = new ArrayList<>();
        VideoItemData localVideoItemData = new VideoItemData();
        cache_videoList.add(localVideoItemData);
    }
}
