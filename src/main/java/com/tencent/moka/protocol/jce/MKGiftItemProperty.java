/*
 * Describes a gift item by name under tag 0, image URL under tag 1 and introduction URL under tag
 * 2, serialized with JCE. MKGiftTaskListResponse decodes one of these under its tag 4. The name is
 * required on read and written without a null check, while both URLs are optional and skipped when
 * null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKGiftItemProperty extends JceStruct {
    public String imageUrl = "";
    public String introductionUrl = "";
    public String name = "";

    public MKGiftItemProperty() {
    }

    /**
     * Parameters follow tag order: name, then imageUrl, then introductionUrl.
     */
    public MKGiftItemProperty(String name, String imageUrl, String introductionUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.introductionUrl = introductionUrl;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.name, 0);
        if (this.imageUrl != null) {
            out.write(this.imageUrl, 1);
        }
        if (this.introductionUrl != null) {
            out.write(this.introductionUrl, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.name = in.readString(0, true);
        this.imageUrl = in.readString(1, false);
        this.introductionUrl = in.readString(2, false);
    }
}
