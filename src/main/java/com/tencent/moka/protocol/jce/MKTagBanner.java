/*
 * Describes a tag banner: an image URL, a style number, a title, a subtitle and a maximum image
 * width and height under JCE tags 0 to 5. The image URL and the style are required on decode; the
 * rest are optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKTagBanner extends JceStruct {
    public String imageURL = "";
    public int style = 0;
    public String title = "";
    public String subtitle = "";
    public int imageMaxWidth = 0;
    public int imageMaxHeight = 0;

    public MKTagBanner() {
    }

    public MKTagBanner(String imageURL, int style, String title, String subtitle, int imageMaxWidth, int imageMaxHeight) {
        this.imageURL = imageURL;
        this.style = style;
        this.title = title;
        this.subtitle = subtitle;
        this.imageMaxWidth = imageMaxWidth;
        this.imageMaxHeight = imageMaxHeight;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // imageURL is written unconditionally, unlike title and subtitle, which are skipped when
        // null.
        out.write(this.imageURL, 0);
        out.write(this.style, 1);
        if (this.title != null) {
            out.write(this.title, 2);
        }
        if (this.subtitle != null) {
            out.write(this.subtitle, 3);
        }
        out.write(this.imageMaxWidth, 4);
        out.write(this.imageMaxHeight, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.imageURL = in.readString(0, true);
        this.style = in.read(this.style, 1, true);
        this.title = in.readString(2, false);
        this.subtitle = in.readString(3, false);
        // For absent size tags the current values act as the fallback, so a new banner keeps 0 for
        // both width and height.
        this.imageMaxWidth = in.read(this.imageMaxWidth, 4, false);
        this.imageMaxHeight = in.read(this.imageMaxHeight, 5, false);
    }
}
