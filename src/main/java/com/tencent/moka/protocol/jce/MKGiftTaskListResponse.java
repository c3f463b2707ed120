/*
 * Carries the gift task list reply under JCE tags 0 to 5. It holds an error code, an error
 * message, a title, a subtitle, an MKGiftItemProperty and a list of MKGiftTaskItem entries.
 * readFrom requires only the error code, and writeTo skips any null field, so a reply can carry
 * tag 0 alone. The nested property and list items are decoded by their own readFrom methods, so
 * their required tags still apply inside this reply.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MKGiftTaskListResponse extends JceStruct {
    // Prototype instances that tell the decoder the types of nested fields
    static MKGiftItemProperty cache_toolProperty = new MKGiftItemProperty();
    static ArrayList<MKGiftTaskItem> cache_itemList = new ArrayList();
    public int errCode = 0;
    public String errMsg = "";
    public ArrayList<MKGiftTaskItem> itemList = null;
    public String subTitle = "";
    public String title = "";
    public MKGiftItemProperty toolProperty = null;

    static {
        // The single blank MKGiftTaskItem is the element sample the decoder uses for the list
        // under tag 5.
        cache_itemList.add(new MKGiftTaskItem());
    }

    public MKGiftTaskListResponse() {
    }

    /**
     * Arguments follow tag order 0 to 5, not the alphabetical field order.
     */
    public MKGiftTaskListResponse(int errCode, String errMsg, String title, String subTitle, MKGiftItemProperty toolProperty, ArrayList<MKGiftTaskItem> itemList) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.title = title;
        this.subTitle = subTitle;
        this.toolProperty = toolProperty;
        this.itemList = itemList;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        if (this.errMsg != null) {
            out.write(this.errMsg, 1);
        }
        if (this.title != null) {
            out.write(this.title, 2);
        }
        if (this.subTitle != null) {
            out.write(this.subTitle, 3);
        }
        if (this.toolProperty != null) {
            out.write(this.toolProperty, 4);
        }
        if (this.itemList != null) {
            out.write(this.itemList, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.errMsg = in.readString(1, false);
        this.title = in.readString(2, false);
        this.subTitle = in.readString(3, false);
        this.toolProperty = (MKGiftItemProperty) in.read(cache_toolProperty, 4, false);
        // Each list element is decoded by MKGiftTaskItem.readFrom, so an element missing its title
        // or subtitle trips the required check there.
        this.itemList = (ArrayList) in.read((Object) cache_itemList, 5, false);
    }
}
