/*
 * Describes a piece of text with optional mark labels, an Action and an image URL, at JCE tags 0
 * to 3. Only the text at tag 0 is required. writeTo skips each other field when it is null, and
 * readFrom reads those fields as optional, using the static prototypes to learn the list element
 * type and the Action type.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class IconTagText extends JceStruct {
    static Action cache_action = new Action();
    /**
     * Holds one sample MarkLabel, added in the static block, so the reader knows the element type
     * of markLabelList.
     */
    static ArrayList<MarkLabel> cache_markLabelList = new ArrayList();
    public Action action = null;
    public String imgUrl = "";
    public ArrayList<MarkLabel> markLabelList = null;
    public String text = "";

    static {
        cache_markLabelList.add(new MarkLabel());
    }

    public IconTagText() {
    }

    public IconTagText(String text, ArrayList<MarkLabel> markLabelList, Action action, String imgUrl) {
        this.text = text;
        this.markLabelList = markLabelList;
        this.action = action;
        this.imgUrl = imgUrl;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.text, 0);
        if (this.markLabelList != null) {
            out.write(this.markLabelList, 1);
        }
        if (this.action != null) {
            out.write(this.action, 2);
        }
        if (this.imgUrl != null) {
            out.write(this.imgUrl, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.text = in.readString(0, true);
        this.markLabelList = (ArrayList) in.read((Object) cache_markLabelList, 1, false);
        this.action = (Action) in.read(cache_action, 2, false);
        this.imgUrl = in.readString(3, false);
    }
}
