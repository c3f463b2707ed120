/*
 * Groups a required list of VideoFilterItem entries with three optional strings and moves them
 * through JCE streams. filterItemList goes under tag 0: it is always written and is read with the
 * flag true. The strings follow at tags 1 to 3; they are skipped on write when null and read with
 * the flag false.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class VideoFilter extends JceStruct {
    static ArrayList<VideoFilterItem> cache_filterItemList = new ArrayList<>();
    public ArrayList<VideoFilterItem> filterItemList = null;
    public String reportParam = "";
    public String type = "";
    public String dataKey = "";

    static {
        // The static list gets one default VideoFilterItem here, so the list passed to readFrom's
        // tag-0 read is never empty.
        VideoFilterItem videoFilterItem = new VideoFilterItem();
        cache_filterItemList.add(videoFilterItem);
    }

    public VideoFilter() {
    }

    public VideoFilter(ArrayList<VideoFilterItem> filterItemList, String reportParam, String type, String dataKey) {
        this.filterItemList = filterItemList;
        this.reportParam = reportParam;
        this.type = type;
        this.dataKey = dataKey;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream playerFactory) {
        playerFactory.a(this.filterItemList, 0);
        String reportParam = this.reportParam;
        if (reportParam != null) {
            playerFactory.a(reportParam, 1);
        }
        String type = this.type;
        if (type != null) {
            playerFactory.a(type, 2);
        }
        String dataKey = this.dataKey;
        if (dataKey != null) {
            playerFactory.a(dataKey, 3);
        }
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.filterItemList = (ArrayList) inputStream.a((Object) cache_filterItemList, 0, true);
        this.reportParam = inputStream.a(1, false);
        this.type = inputStream.a(2, false);
        this.dataKey = inputStream.a(3, false);
    }
}
