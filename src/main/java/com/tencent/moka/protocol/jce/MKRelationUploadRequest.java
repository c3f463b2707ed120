/*
 * Sends a list of relation items under JCE tag 0, which readFrom treats as required.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MKRelationUploadRequest extends JceStruct {
    /**
     * Template whose single MKRelationItem tells the reader which element type to build; it is not
     * the request data.
     */
    static ArrayList<MKRelationItem> cache_uploadList = new ArrayList();
    public ArrayList<MKRelationItem> uploadList = null;

    static {
        cache_uploadList.add(new MKRelationItem());
    }

    public MKRelationUploadRequest() {
    }

    public MKRelationUploadRequest(ArrayList<MKRelationItem> uploadList) {
        this.uploadList = uploadList;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.uploadList, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.uploadList = (ArrayList) in.read(cache_uploadList, 0, true);
    }
}
