/*
 * Holds one page of channel data: an error code, whether more pages follow, a pageContext string
 * and a list of TempletLine rows. It is converted through JceStruct's writeTo and readFrom
 * overrides, which handle the fields in the same order and pair each with the same number from 0
 * to 3, so the two methods must change together.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class ChannelDataResponse extends JceStruct {
    /**
     * Built once in the static block with a single new TempletLine, then passed to the reader in
     * readFrom for the data field; every instance shares it.
     */
    static ArrayList<TempletLine> cache_data = new ArrayList<>();
    public int errCode = 0;// 业务逻辑错误码
    public boolean hasNextPage = true;// 是否还有下一页数据。
    public String pageContext = "";// 翻页时使用的pagecontext信息。
    public ArrayList<TempletLine> data = null;// 数据列表

    static {
        TempletLine line = new TempletLine();
        cache_data.add(line);

    }

    public ChannelDataResponse() {

    }

    public ChannelDataResponse(int errCode, boolean hasNextPage, String pageContext, ArrayList<TempletLine> data) {
        this.errCode = errCode;
        this.hasNextPage = hasNextPage;
        this.pageContext = pageContext;
        this.data = data;
    }

    @Override
    public void writeTo(d out) {
        out.a(this.errCode, 0);
        out.a(this.hasNextPage, 1);
        out.a(this.pageContext, 2);
        // data is the only field left out when null; pageContext is passed even if it is null.
        if (null != this.data) {
            out.a(this.data, 3);
        }
    }

    @Override
    public void readFrom(c in) {
        this.errCode = in.a(this.errCode, 0, true);
        this.hasNextPage = in.a(this.hasNextPage, 1, true);
        this.pageContext = in.a(2, true);
        this.data = (ArrayList) in.a((Object) cache_data, 3, false);
    }
}
