/*
 * Carries one page of relation items back from a server call, encoded with JCE tags 0 to 3: an
 * error code, a paging context string, a more-pages flag and the list of updated items. writeTo
 * and readFrom must keep the same tag for each field so that a response written by one side
 * decodes on the other. Only the error code is required when decoding.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MKRelationListResponse extends JceStruct {
    /**
     * Template list used only by readFrom; its single element tells the JCE reader which element
     * type to build for tag 3.
     */
    static ArrayList<MKRelationItem> cache_updateList = new ArrayList();
    public int errCode = 0;
    public String pageContext = "";
    public boolean hasNextPage = false;
    public ArrayList<MKRelationItem> updateList = null;

    static {
        cache_updateList.add(new MKRelationItem());
    }

    public MKRelationListResponse() {
    }

    public MKRelationListResponse(int errCode, String pageContext, boolean hasNextPage, ArrayList<MKRelationItem> updateList) {
        this.errCode = errCode;
        this.pageContext = pageContext;
        this.hasNextPage = hasNextPage;
        this.updateList = updateList;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        // A null context or list is skipped rather than written, so tags 1 and 3 can be absent
        // from the stream.
        if (this.pageContext != null) {
            out.write(this.pageContext, 1);
        }
        out.write(this.hasNextPage, 2);
        if (this.updateList != null) {
            out.write(this.updateList, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.pageContext = in.readString(1, false);
        this.hasNextPage = in.read(this.hasNextPage, 2, false);
        this.updateList = (ArrayList) in.read(cache_updateList, 3, false);
    }
}
