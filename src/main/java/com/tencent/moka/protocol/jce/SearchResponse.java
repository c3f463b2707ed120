/*
 * Holds a search result page: an error code, a list of TempletLine rows, a VideoFilter, paging
 * context, session, a has-next-page flag, report parameters and a match result. readFrom fills
 * these from numbers 0 to 7, and writeTo emits them in the same order, skipping null references.
 * Two static instances created once in the static block are reused by every read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SearchResponse extends JceStruct {
    /**
     * Shared static instances passed into the read calls for filter and uiData; the static block
     * gives cache_uiData one default TempletLine, so a change to either reaches every later read.
     */
    static VideoFilter cache_filter;
    static ArrayList<TempletLine> cache_uiData;
    public int errCode;
    public VideoFilter filter;
    public boolean isHaveNextPage;
    public String matchResult;
    public String pageContext;
    public String reportParams;
    public String searchSession;
    public ArrayList<TempletLine> uiData;

    static {
        cache_uiData = new ArrayList();
        cache_uiData.add(new TempletLine());
        cache_filter = new VideoFilter();
    }

    public SearchResponse() {
        this.errCode = 0;
        this.uiData = null;
        this.filter = null;
        this.pageContext = "";
        this.searchSession = "";
        // Starts true rather than false, and as a primitive it is always written.
        this.isHaveNextPage = true;
        this.reportParams = "";
        this.matchResult = "";
    }

    public final void readFrom(JceInputStream inputStream) {
        // Only errCode's read call passes true; every other field here passes false.
        this.errCode = inputStream.a(this.errCode, 0, true);
        this.uiData = (ArrayList) inputStream.a((Object) cache_uiData, 1, false);
        this.filter = (VideoFilter) inputStream.a(cache_filter, 2, false);
        this.pageContext = inputStream.a(3, false);
        this.searchSession = inputStream.a(4, false);
        this.isHaveNextPage = inputStream.a(this.isHaveNextPage, 5, false);
        this.reportParams = inputStream.a(6, false);
        this.matchResult = inputStream.a(7, false);
    }

    /**
     * With the no-argument constructor, uiData and filter are null and left out, while errCode,
     * the four empty strings and isHaveNextPage are written, giving numbers 0, 3, 4, 5, 6 and 7.
     */
    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.errCode, 0);
        if (this.uiData != null) {
            outputStream.a(this.uiData, 1);
        }
        if (this.filter != null) {
            outputStream.a(this.filter, 2);
        }
        if (this.pageContext != null) {
            outputStream.a(this.pageContext, 3);
        }
        if (this.searchSession != null) {
            outputStream.a(this.searchSession, 4);
        }
        outputStream.a(this.isHaveNextPage, 5);
        if (this.reportParams != null) {
            outputStream.a(this.reportParams, 6);
        }
        if (this.matchResult != null) {
            outputStream.a(this.matchResult, 7);
        }
    }

    /**
     * Each field is reset to its default and then overwritten from the arguments, so null
     * references passed here are kept and later omitted by writeTo.
     */
    public SearchResponse(int errCode, ArrayList<TempletLine> uiData, VideoFilter filter, String pageContext, String searchSession, boolean isHaveNextPage, String reportParams, String matchResult) {
        this.errCode = 0;
        this.uiData = null;
        this.filter = null;
        this.pageContext = "";
        this.searchSession = "";
        this.isHaveNextPage = true;
        this.reportParams = "";
        this.matchResult = "";
        this.errCode = errCode;
        this.uiData = uiData;
        this.filter = filter;
        this.pageContext = pageContext;
        this.searchSession = searchSession;
        this.isHaveNextPage = isHaveNextPage;
        this.reportParams = reportParams;
        this.matchResult = matchResult;
    }
}
