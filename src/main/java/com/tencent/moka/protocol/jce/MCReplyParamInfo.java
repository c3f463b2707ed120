/*
 * Carries two optional strings in JCE binary form: a parent id under tag 0 and a data key under
 * tag 1. writeTo omits null strings, and readFrom requires neither tag.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MCReplyParamInfo extends JceStruct {
    public String dataKey = "";
    public String parentId = "";

    public MCReplyParamInfo() {
    }

    /**
     * Arguments come in tag order, so parentId comes first, the reverse of the field declaration
     * order.
     */
    public MCReplyParamInfo(String parentId, String dataKey) {
        this.parentId = parentId;
        this.dataKey = dataKey;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.parentId != null) {
            out.write(this.parentId, 0);
        }
        if (this.dataKey != null) {
            out.write(this.dataKey, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.parentId = in.readString(0, false);
        this.dataKey = in.readString(1, false);
    }
}
