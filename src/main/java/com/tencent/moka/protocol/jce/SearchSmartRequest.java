/*
 * Request for search suggestions, sending keyWord under number 0, channelId under 1 and
 * searchDatakey under 2 through readFrom and writeTo. keyWord is the one field whose read call
 * passes true and whose write has no null check; the other two are skipped on write when null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SearchSmartRequest extends JceStruct {
    public String channelId;
    public String keyWord;
    public String searchDatakey;

    public SearchSmartRequest() {
        this.keyWord = "";
        this.channelId = "";
        this.searchDatakey = "";
    }

    public final void readFrom(JceInputStream inputStream) {
        this.keyWord = inputStream.a(0, true);
        this.channelId = inputStream.a(1, false);
        this.searchDatakey = inputStream.a(2, false);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.keyWord, 0);
        if (this.channelId != null) {
            outputStream.a(this.channelId, 1);
        }
        if (this.searchDatakey != null) {
            outputStream.a(this.searchDatakey, 2);
        }
    }

    /**
     * Resets all three strings to empty and then assigns the arguments, so a null argument stays
     * null.
     */
    public SearchSmartRequest(String keyWord, String channelId, String searchDatakey) {
        this.keyWord = "";
        this.channelId = "";
        this.searchDatakey = "";
        this.keyWord = keyWord;
        this.channelId = channelId;
        this.searchDatakey = searchDatakey;
    }
}
