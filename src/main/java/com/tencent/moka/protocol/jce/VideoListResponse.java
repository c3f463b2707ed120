/*
 * Holds one page of a video list reply, with an error code, a layout type, posters, filter data, a
 * paging context and a more-pages flag, and encodes and decodes it as a JCE struct under tags 0 to
 * 5. Tags 0 to 2 are required when reading; the rest are optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 视频列表页拉取的视频列表的相关回包
 */
public final class VideoListResponse extends JceStruct {

    static ArrayList<Poster> cache_posterList = new ArrayList<Poster>();
    static VideoFilter cache_filter = new VideoFilter();
    static {
        // One sample Poster in the template tells the stream the element type of the tag 2 list,
        // since generic types are erased at runtime.
        cache_posterList.add(new Poster());
    }

    /**
     * 错误码
     */
    public int errCode = 0;

    /**
     * 应用于客户端界面上的视图布局
     */
    public int uiType = 0;


    /**
     * 具体的视频内容
     */
    public ArrayList<Poster> posterList = null;

    /**
     * 返回筛选的相关内容
     */
    public VideoFilter filter = null;

    /**
     * 下次拉取时回传的上下文
     */
    public String pageContext = "";

    /**
     * 是否还有后续视频列表数据
     */
    public boolean hasNextPage = true;

    public VideoListResponse() {
    }

    public VideoListResponse(int errCode, int uiType, ArrayList<Poster> posterList, VideoFilter filter, String pageContext, boolean hasNextPage) {
        this.errCode = errCode;
        this.uiType = uiType;
        this.posterList = posterList;
        this.filter = filter;
        this.pageContext = pageContext;
        this.hasNextPage = hasNextPage;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
        _os.write(this.uiType, 1);
        // posterList has no null check because tag 2 is required on read. filter and pageContext
        // are skipped when null, and a reader then sees them as absent.
        _os.write(this.posterList, 2);
        if (null != this.filter) {
            _os.write(this.filter, 3);
        }
        if (null != this.pageContext) {
            _os.write(this.pageContext, 4);
        }
        _os.write(this.hasNextPage, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);

        this.uiType = _is.read(this.uiType, 1, true);

        this.posterList = (ArrayList<Poster>) _is.read((Object) cache_posterList, 2, true);

        this.filter = (VideoFilter) _is.read(cache_filter, 3, false);

        this.pageContext = _is.readString(4, false);

        // If tag 5 is absent, the current value is kept, which is true on a newly built response.
        this.hasNextPage = _is.read(this.hasNextPage, 5, false);
    }
}
