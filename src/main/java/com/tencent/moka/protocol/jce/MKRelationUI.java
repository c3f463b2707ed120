/*
 * Pairs a relation item with a user profile; both tags are required, so readFrom fails on a stream
 * that is missing either one.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKRelationUI extends JceStruct {
    /**
     * Shared templates that tell the reader which struct types to decode for tags 0 and 1.
     */
    static MKRelationItem cache_item = new MKRelationItem();
    static LHUserProfile cache_userInfo = new LHUserProfile();
    public MKRelationItem item = null;
    public LHUserProfile userInfo = null;

    public MKRelationUI() {
    }

    public MKRelationUI(MKRelationItem item, LHUserProfile userInfo) {
        this.item = item;
        this.userInfo = userInfo;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.item, 0);
        out.write(this.userInfo, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.item = (MKRelationItem) in.read(cache_item, 0, true);
        this.userInfo = (LHUserProfile) in.read(cache_userInfo, 1, true);
    }
}
