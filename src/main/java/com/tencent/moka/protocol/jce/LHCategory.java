/*
 * Describes a category by numeric id, name and URL at JCE tags 0, 1 and 2, all of which are
 * optional when read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHCategory extends JceStruct {
    public int catId = 0;
    public String catName = "";
    public String catUrl = "";

    public LHCategory() {
    }

    public LHCategory(int catId, String catName, String catUrl) {
        this.catId = catId;
        this.catName = catName;
        this.catUrl = catUrl;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.catId, 0);
        // A null name or URL is omitted from the stream, while the id is always written.
        if (this.catName != null) {
            out.write(this.catName, 1);
        }
        if (this.catUrl != null) {
            out.write(this.catUrl, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        // A missing tag 0 keeps catId at its current value, 0 on a fresh instance.
        this.catId = in.read(this.catId, 0, false);
        this.catName = in.readString(1, false);
        this.catUrl = in.readString(2, false);
    }
}
