/*
 * Returns a tag detail page: an error code and a list of template lines, both required on decode,
 * then an optional paging context, more-pages flag, banner, share item and action-bar item under
 * JCE tags 2 to 6. Nested structs and list elements are decoded through the static templates built
 * in the static block.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MKTagDetailResponse extends JceStruct {
    /**
     * Templates for readFrom, set up once in the static block; they describe the types to decode
     * rather than holding response data.
     */
    static ArrayList<TempletLine> cache_mainData = new ArrayList();
    static MKTagBanner cache_tagBanner;
    static ShareItem cache_shareItem;
    static KVActionBarItem cache_creativeAction;
    public int errCode = 0;
    public ArrayList<TempletLine> mainData = null;
    public String pageContext = "";
    /**
     * Defaults to true, so a fresh response whose stream lacks tag 3 reports another page.
     */
    public boolean hasNextPage = true;
    public MKTagBanner tagBanner = null;
    public ShareItem shareItem = null;
    public KVActionBarItem creativeAction = null;

    static {
        cache_mainData.add(new TempletLine());
        cache_tagBanner = new MKTagBanner();
        cache_shareItem = new ShareItem();
        cache_creativeAction = new KVActionBarItem();
    }

    public MKTagDetailResponse() {
    }

    public MKTagDetailResponse(int errCode, ArrayList<TempletLine> mainData, String pageContext, boolean hasNextPage, MKTagBanner tagBanner, ShareItem shareItem, KVActionBarItem creativeAction) {
        this.errCode = errCode;
        this.mainData = mainData;
        this.pageContext = pageContext;
        this.hasNextPage = hasNextPage;
        this.tagBanner = tagBanner;
        this.shareItem = shareItem;
        this.creativeAction = creativeAction;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        out.write(this.mainData, 1);
        if (this.pageContext != null) {
            out.write(this.pageContext, 2);
        }
        out.write(this.hasNextPage, 3);
        // The three nested structs are optional and are written only when set, so a reader may
        // find any of tags 4 to 6 missing.
        if (this.tagBanner != null) {
            out.write(this.tagBanner, 4);
        }
        if (this.shareItem != null) {
            out.write(this.shareItem, 5);
        }
        if (this.creativeAction != null) {
            out.write(this.creativeAction, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        // Tag 1 is required here, unlike the list fields of the relation responses.
        this.mainData = (ArrayList) in.read(cache_mainData, 1, true);
        this.pageContext = in.readString(2, false);
        this.hasNextPage = in.read(this.hasNextPage, 3, false);
        this.tagBanner = (MKTagBanner) in.read(cache_tagBanner, 4, false);
        this.shareItem = (ShareItem) in.read(cache_shareItem, 5, false);
        this.creativeAction = (KVActionBarItem) in.read(cache_creativeAction, 6, false);
    }
}
