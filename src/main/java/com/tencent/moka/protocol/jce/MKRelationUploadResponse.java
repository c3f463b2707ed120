/*
 * Answers an upload with an error code at tag 0, which is required on decode, and an optional list
 * of updated relation items at tag 1.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MKRelationUploadResponse extends JceStruct {
    /**
     * Element-type template for readFrom, filled once in the static block.
     */
    static ArrayList<MKRelationItem> cache_updateList = new ArrayList();
    public int errCode = 0;
    public ArrayList<MKRelationItem> updateList = null;

    static {
        cache_updateList.add(new MKRelationItem());
    }

    public MKRelationUploadResponse() {
    }

    public MKRelationUploadResponse(int errCode, ArrayList<MKRelationItem> updateList) {
        this.errCode = errCode;
        this.updateList = updateList;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        // A null list is skipped rather than written, so tag 1 is absent from the stream.
        if (this.updateList != null) {
            out.write(this.updateList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.updateList = (ArrayList) in.read(cache_updateList, 1, false);
    }
}
