/*
 * Returns one page of relation entries, each pairing a relation item with a user profile, plus an
 * error code, a paging context and a more-pages flag under JCE tags 0 to 3. Only the error code is
 * required when decoding.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MKRelationUIListResponse extends JceStruct {
    /**
     * Template list for readFrom; the one MKRelationUI it holds tells the reader the element type
     * of tag 1.
     */
    static ArrayList<MKRelationUI> cache_relationList = new ArrayList();
    public int errCode = 0;
    public ArrayList<MKRelationUI> relationList = null;
    public String pageContext = "";
    public boolean hasNextPage = false;

    static {
        cache_relationList.add(new MKRelationUI());
    }

    public MKRelationUIListResponse() {
    }

    public MKRelationUIListResponse(int errCode, ArrayList<MKRelationUI> relationList, String pageContext, boolean hasNextPage) {
        this.errCode = errCode;
        this.relationList = relationList;
        this.pageContext = pageContext;
        this.hasNextPage = hasNextPage;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        // A null list or context is skipped, so only the fields that are set reach the stream.
        if (this.relationList != null) {
            out.write(this.relationList, 1);
        }
        if (this.pageContext != null) {
            out.write(this.pageContext, 2);
        }
        out.write(this.hasNextPage, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.relationList = (ArrayList) in.read(cache_relationList, 1, false);
        this.pageContext = in.readString(2, false);
        this.hasNextPage = in.read(this.hasNextPage, 3, false);
    }
}
