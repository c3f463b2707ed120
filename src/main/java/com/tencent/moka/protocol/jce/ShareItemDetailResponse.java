/*
 * Returns an error code and a nested ShareItem, numbered 0 and 1. readFrom hands the shared static
 * cache_shareItem to the read call for the nested item. writeTo omits shareItem when it is null,
 * which is its default, so a default response writes only errCode.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareItemDetailResponse extends JceStruct {
    static ShareItem cache_shareItem = new ShareItem();
    public int errCode;
    public ShareItem shareItem;

    public ShareItemDetailResponse() {
        this.errCode = 0;
        this.shareItem = null;
    }
    public final void readFrom(JceInputStream inputStream) {
        this.errCode = inputStream.a(this.errCode, 0, true);
        this.shareItem = (ShareItem) inputStream.a(cache_shareItem, 1, false);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.errCode, 0);
        if (this.shareItem != null) {
            outputStream.a(this.shareItem, 1);
        }
    }

    public ShareItemDetailResponse(int errCode, ShareItem shareItem) {
        this.errCode = 0;
        this.shareItem = null;
        this.errCode = errCode;
        this.shareItem = shareItem;
    }
}
