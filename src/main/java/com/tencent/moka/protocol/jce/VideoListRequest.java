/*
 * Requests one page of a channel's video list, carrying the channel id, a filter value and a
 * paging context, and encodes them as a JCE struct under tags 0 to 2.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 视频列表页的视频列表请求
 */
public final class VideoListRequest extends JceStruct {

    /**
     * 分类列表的ChannelId
     */
    public String channelId = "";

    /**
     * 筛选请求
     */
    public String filterValue = "";

    /**
     * 上一页返回的pageContext值，用于加载下一页
     */
    public String pageContext = "";

    public VideoListRequest() {
    }

    public VideoListRequest(String channelId, String filterValue, String pageContext) {
        this.channelId = channelId;
        this.filterValue = filterValue;
        this.pageContext = pageContext;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Tag 0 is required on both sides. It is written without a null check, so channelId must
        // be non-null, and readFrom throws a decode error if the tag is missing.
        _os.write(this.channelId, 0);
        if (null != this.filterValue) {
            _os.write(this.filterValue, 1);
        }
        if (null != this.pageContext) {
            _os.write(this.pageContext, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.channelId = _is.readString(0, true);

        this.filterValue = _is.readString(1, false);

        this.pageContext = _is.readString(2, false);
    }
}
