/*
 * Describes a search query: a keyword plus channel, filter, paging context, session, expansion, a
 * correction flag and a data key, serialized through JceStruct's readFrom and writeTo. readFrom
 * assigns the fields in number order 0 to 7 and writeTo emits them in the same order, so each
 * field's number must match in both methods. keyWord, under number 0, is the only field whose read
 * call passes true, and it is also written without a null check.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SearchRequest extends JceStruct {
    public String channelId;
    public String expansion;
    public String filterValue;
    /**
     * Defaults to true rather than false; as a primitive boolean it is written on every call to
     * writeTo and never skipped.
     */
    public boolean isNeedCorrect;
    public String keyWord;
    public String pageContext;
    public String searchDatakey;
    public String searchSession;

    public SearchRequest() {
        this.keyWord = "";
        this.channelId = "";
        this.filterValue = "";
        this.pageContext = "";
        this.searchSession = "";
        this.expansion = "";
        this.isNeedCorrect = true;
        this.searchDatakey = "";
    }

    public final void readFrom(JceInputStream inputStream) {
        this.keyWord = inputStream.a(0, true);
        this.channelId = inputStream.a(1, false);
        this.filterValue = inputStream.a(2, false);
        this.pageContext = inputStream.a(3, false);
        this.searchSession = inputStream.a(4, false);
        this.expansion = inputStream.a(5, false);
        this.isNeedCorrect = inputStream.a(this.isNeedCorrect, 6, false);
        this.searchDatakey = inputStream.a(7, false);
    }

    /**
     * Reference fields other than keyWord are written only when non-null; with every string except
     * keyWord set to null, only numbers 0 and 6 are emitted.
     */
    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.keyWord, 0);
        if (this.channelId != null) {
            outputStream.a(this.channelId, 1);
        }
        if (this.filterValue != null) {
            outputStream.a(this.filterValue, 2);
        }
        if (this.pageContext != null) {
            outputStream.a(this.pageContext, 3);
        }
        if (this.searchSession != null) {
            outputStream.a(this.searchSession, 4);
        }
        if (this.expansion != null) {
            outputStream.a(this.expansion, 5);
        }
        outputStream.a(this.isNeedCorrect, 6);
        if (this.searchDatakey != null) {
            outputStream.a(this.searchDatakey, 7);
        }
    }

    /**
     * Fields are first reset to the no-argument defaults and then overwritten from the arguments,
     * so a null passed here stays null rather than becoming an empty string.
     */
    public SearchRequest(String keyWord, String channelId, String filterValue, String pageContext, String searchSession, String expansion, boolean isNeedCorrect, String searchDatakey) {
        this.keyWord = "";
        this.channelId = "";
        this.filterValue = "";
        this.pageContext = "";
        this.searchSession = "";
        this.expansion = "";
        this.isNeedCorrect = true;
        this.searchDatakey = "";
        this.keyWord = keyWord;
        this.channelId = channelId;
        this.filterValue = filterValue;
        this.pageContext = pageContext;
        this.searchSession = searchSession;
        this.expansion = expansion;
        this.isNeedCorrect = isNeedCorrect;
        this.searchDatakey = searchDatakey;
    }
}
