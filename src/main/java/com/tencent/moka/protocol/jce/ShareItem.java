/*
 * Describes what a share action sends: a URL, titles, an image URL, a key named circleShareKey,
 * body text with a tail, and a byte style code. readFrom fills the eight strings from numbers 0 to
 * 7 and the byte from 8, and writeTo emits them in the same order. Every read call here passes
 * false, and each string is written only when non-null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareItem extends JceStruct {
    public String circleShareKey;
    public String shareContent;
    public String shareContentTail;
    public String shareImgUrl;
    public String shareSingleTitle;
    public String shareSubtitle;
    /**
     * The sole byte field; it defaults to 0 and, being primitive, is never skipped on write.
     */
    public byte shareStyle;
    public String shareTitle;
    public String shareUrl;

    public ShareItem() {
        this.shareUrl = "";
        this.shareTitle = "";
        this.shareSubtitle = "";
        this.shareImgUrl = "";
        this.circleShareKey = "";
        this.shareSingleTitle = "";
        this.shareContent = "";
        this.shareContentTail = "";
        this.shareStyle = 0;
    }

    public final void readFrom(JceInputStream inputStream) {
        this.shareUrl = inputStream.a(0, false);
        this.shareTitle = inputStream.a(1, false);
        this.shareSubtitle = inputStream.a(2, false);
        this.shareImgUrl = inputStream.a(3, false);
        this.circleShareKey = inputStream.a(4, false);
        this.shareSingleTitle = inputStream.a(5, false);
        this.shareContent = inputStream.a(6, false);
        this.shareContentTail = inputStream.a(7, false);
        // The current shareStyle is passed into the read call along with number 8, the same
        // pattern every primitive field in these classes uses.
        this.shareStyle = inputStream.a(this.shareStyle, 8, false);
    }

    /**
     * Eight null checks guard the strings; for example, new ShareItem("u", null, null, null, null,
     * null, null, null, (byte) 2) writes only number 0 and number 8.
     */
    public final void writeTo(JceOutputStream outputStream) {
        if (this.shareUrl != null) {
            outputStream.a(this.shareUrl, 0);
        }
        if (this.shareTitle != null) {
            outputStream.a(this.shareTitle, 1);
        }
        if (this.shareSubtitle != null) {
            outputStream.a(this.shareSubtitle, 2);
        }
        if (this.shareImgUrl != null) {
            outputStream.a(this.shareImgUrl, 3);
        }
        if (this.circleShareKey != null) {
            outputStream.a(this.circleShareKey, 4);
        }
        if (this.shareSingleTitle != null) {
            outputStream.a(this.shareSingleTitle, 5);
        }
        if (this.shareContent != null) {
            outputStream.a(this.shareContent, 6);
        }
        if (this.shareContentTail != null) {
            outputStream.a(this.shareContentTail, 7);
        }
        outputStream.b(this.shareStyle, 8);
    }

    /**
     * Takes its nine arguments in field order; each field is first reset to its default and then
     * overwritten, so a null string argument stays null and is later omitted by writeTo.
     */
    public ShareItem(String shareUrl, String shareTitle, String shareSubtitle, String shareImgUrl, String circleShareKey, String shareSingleTitle, String shareContent, String shareContentTail, byte shareStyle) {
        this.shareUrl = "";
        this.shareTitle = "";
        this.shareSubtitle = "";
        this.shareImgUrl = "";
        this.circleShareKey = "";
        this.shareSingleTitle = "";
        this.shareContent = "";
        this.shareContentTail = "";
        this.shareStyle = 0;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareSubtitle = shareSubtitle;
        this.shareImgUrl = shareImgUrl;
        this.circleShareKey = circleShareKey;
        this.shareSingleTitle = shareSingleTitle;
        this.shareContent = shareContent;
        this.shareContentTail = shareContentTail;
        this.shareStyle = shareStyle;
    }
}
