/*
 * Carries the two strings a search-rank call sends, channdlId and searchDatakey, to and from a JCE
 * stream through JceStruct's readFrom and writeTo pair. Each field is bound to one fixed number in
 * both directions: 0 for channdlId and 1 for searchDatakey.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SearchRankRequest extends JceStruct {
    public String channdlId;
    public String searchDatakey;

    public SearchRankRequest() {
        this.channdlId = "";
        this.searchDatakey = "";
    }

    public final void readFrom(JceInputStream inputStream) {
        this.channdlId = inputStream.a(0, false);
        this.searchDatakey = inputStream.a(1, false);
    }

    /**
     * A null field is skipped rather than passed to the stream, so an instance built with one null
     * argument still writes the other field.
     */
    public final void writeTo(JceOutputStream outputStream) {
        if (this.channdlId != null) {
            outputStream.a(this.channdlId, 0);
        }
        if (this.searchDatakey != null) {
            outputStream.a(this.searchDatakey, 1);
        }
    }

    public SearchRankRequest(String channdlId, String searchDatakey) {
        this.channdlId = "";
        this.searchDatakey = "";
        this.channdlId = channdlId;
        this.searchDatakey = searchDatakey;
    }
}
