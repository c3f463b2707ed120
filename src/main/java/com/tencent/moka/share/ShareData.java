/*
 * Holds the text, links and image for one share, plus the outcome of the attempt: code, message,
 * last non-blank message and silent flag. It travels between activities as a Parcelable. It is
 * built from a ShareItem and can be refreshed from a later ShareItem without losing fields the
 * newer item leaves empty.
 */
package com.tencent.moka.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.moka.protocol.jce.ShareItem;
import com.tencent.moka.utils.AppUtils;

public class ShareData implements Parcelable {

    public static final Parcelable.Creator<ShareData> CREATOR = new Parcelable.Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            ShareData shareData = new ShareData();
            // Fields are read in exactly the order writeToParcel writes them. A new field must go
            // at the same position in both methods, or every later value is read into the wrong
            // field.
            shareData.shareUrl = in.readString();
            shareData.title = in.readString();
            shareData.subtitle = in.readString();
            shareData.imageUrl = in.readString();
            shareData.circleShareKey = in.readString();
            shareData.singleTitle = in.readString();
            shareData.content = in.readString();
            shareData.contentTail = in.readString();
            shareData.style = in.readByte();
            shareData.shareLimit = in.readInt();
            shareData.code = in.readInt();
            shareData.message = in.readString();
            shareData.silent = (in.readByte() != 0);
            shareData.lastMessage = in.readString();
            return shareData;
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }

    };

    private String shareUrl = "";
    private String title = "";
    private String subtitle = "";
    private String imageUrl = "";
    private String circleShareKey = "";
    private String singleTitle = "";
    private String content = "";
    private String contentTail = "";
    private byte style = 0;
    private int shareLimit = 1000;
    private int code = -1;
    private String message = "";
    private boolean silent = false;
    private String lastMessage = "";

    private ShareItem shareItem;

    @Override
    public Object clone() {
        return copy();
    }

    private ShareData() {
    }

    /**
     * A null ShareItem leaves every default in place, including the empty strings, the style of 0
     * and the null shareItem.
     */
    public ShareData(ShareItem shareItem) {
        if (shareItem != null) {
            this.shareItem = shareItem;
            shareUrl = shareItem.shareUrl;
            title = shareItem.shareTitle;
            subtitle = shareItem.shareSubtitle;
            imageUrl = shareItem.shareImgUrl;
            circleShareKey = shareItem.circleShareKey;
            singleTitle = shareItem.shareSingleTitle;
            content = shareItem.shareContent;
            contentTail = shareItem.shareContentTail;
            style = shareItem.shareStyle;
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSingleTitle() {
        return singleTitle;
    }

    public void setShareLimit(int shareLimit) {
        this.shareLimit = shareLimit;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * lastMessage keeps the most recent message that AppUtils.isBlank does not reject. After
     * setResult(0, "ok") and then setResult(1, ""), message is "" but lastMessage stays "ok".
     */
    public void setResult(int code, String message) {
        this.code = code;
        this.message = message;
        if (!AppUtils.isBlank((CharSequence) this.message)) {
            this.lastMessage = this.message;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * Unlike the constructor, each text field is replaced only when the new value is non-empty, so
     * an item with an empty shareTitle keeps the old title. style is always overwritten, and a
     * null item changes nothing.
     */
    public void updateFrom(ShareItem shareItem) {
        if (shareItem != null) {
            this.shareItem = shareItem;
            shareUrl = pickNonEmpty(shareUrl, shareItem.shareUrl);
            title = pickNonEmpty(title, shareItem.shareTitle);
            subtitle = pickNonEmpty(subtitle, shareItem.shareSubtitle);
            imageUrl = pickNonEmpty(imageUrl, shareItem.shareImgUrl);
            circleShareKey = pickNonEmpty(circleShareKey, shareItem.circleShareKey);
            singleTitle = pickNonEmpty(singleTitle, shareItem.shareSingleTitle);
            content = pickNonEmpty(content, shareItem.shareContent);
            contentTail = pickNonEmpty(contentTail, shareItem.shareContentTail);
            style = shareItem.shareStyle;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareUrl);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(imageUrl);
        dest.writeString(circleShareKey);
        dest.writeString(singleTitle);
        dest.writeString(content);
        dest.writeString(contentTail);
        dest.writeByte(style);
        dest.writeInt(shareLimit);
        dest.writeInt(code);
        dest.writeString(message);
        // silent travels as a byte, 1 for true and 0 for false, and createFromParcel turns any
        // non-zero byte back into true.
        dest.writeByte((byte) (silent ? 1 : 0));
        dest.writeString(lastMessage);
    }

    /**
     * Copies field by field and shares the same immutable strings. shareItem is neither copied
     * here nor written to the parcel, so an instance made by copy, clone or CREATOR has it null.
     */
    public ShareData copy() {
        ShareData shareData = new ShareData();
        shareData.shareUrl = shareUrl;
        shareData.title = title;
        shareData.subtitle = subtitle;
        shareData.imageUrl = imageUrl;
        shareData.circleShareKey = circleShareKey;
        shareData.singleTitle = singleTitle;
        shareData.content = content;
        shareData.contentTail = contentTail;
        shareData.style = style;
        shareData.shareLimit = shareLimit;
        shareData.code = code;
        shareData.message = message;
        shareData.silent = silent;
        shareData.lastMessage = lastMessage;
        return shareData;
    }

    private String pickNonEmpty(String origin, String newString) {
        // TextUtils.isEmpty counts both null and "" as empty, so pickNonEmpty("a", null) and
        // pickNonEmpty("a", "") both return "a".
        return !TextUtils.isEmpty(newString) ? newString : origin;
    }


}
