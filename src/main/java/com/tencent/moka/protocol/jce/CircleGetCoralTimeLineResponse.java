/*
 * Response holding an error code, a list of CirclePrimaryFeed items, paging state, user and
 * summary info and one ONALHFeedItem, exchanged through JceStruct's writeTo and readFrom. Each
 * field keeps the same number, 0 to 6, in both methods. The four static cache_ objects are created
 * once at class load and passed to the reader for the list and object fields, shared by all
 * instances.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class CircleGetCoralTimeLineResponse extends JceStruct {
    /**
     * Holds one default CirclePrimaryFeed, added in the static block.
     */
    static ArrayList<CirclePrimaryFeed> cache_feedList = new ArrayList<>();
    static ActorInfo cache_userInfo;
    static CoralSummaryInfo cache_coralSummaryInfo;
    static ONALHFeedItem cache_videoFeed;
    public int errCode;
    public ArrayList<CirclePrimaryFeed> feedList;
    public String pageContext;
    public boolean hasNextPage;
    public ActorInfo userInfo;
    public CoralSummaryInfo coralSummaryInfo;
    public ONALHFeedItem videoFeed;

    static {
        CirclePrimaryFeed feed = new CirclePrimaryFeed();
        cache_feedList.add(feed);
        cache_userInfo = new ActorInfo();
        cache_coralSummaryInfo = new CoralSummaryInfo();
        cache_videoFeed = new ONALHFeedItem();
    }

    /**
     * hasNextPage starts true and errCode starts at 0. The list and the three objects start null,
     * and writeTo skips them while they stay null.
     */
    public CircleGetCoralTimeLineResponse() {
        this.errCode = 0;
        this.feedList = null;
        this.pageContext = "";
        this.hasNextPage = true;
        this.userInfo = null;
        this.coralSummaryInfo = null;
        this.videoFeed = null;
    }

    /**
     * Each field is reset to its default and then overwritten with its argument, so passing null
     * keeps that field null and writeTo will leave it out.
     */
    public CircleGetCoralTimeLineResponse(int errCode, ArrayList<CirclePrimaryFeed> feedList, String pageContext, boolean hasNextPage, ActorInfo userInfo, CoralSummaryInfo coralSummaryInfo, ONALHFeedItem videoFeed) {
        this.errCode = 0;
        this.feedList = null;
        this.pageContext = "";
        this.hasNextPage = true;
        this.userInfo = null;
        this.coralSummaryInfo = null;
        this.videoFeed = null;
        this.errCode = errCode;
        this.feedList = feedList;
        this.pageContext = pageContext;
        this.hasNextPage = hasNextPage;
        this.userInfo = userInfo;
        this.coralSummaryInfo = coralSummaryInfo;
        this.videoFeed = videoFeed;
    }

    @Override
    public void writeTo(d out) {
        // errCode and hasNextPage are always passed; every other field is skipped when null.
        out.a(this.errCode, 0);
        if (null != this.feedList) {
            out.a(this.feedList, 1);
        }

        if (null != this.pageContext) {
            out.a(this.pageContext, 2);
        }

        out.a(this.hasNextPage, 3);
        if (null != this.userInfo) {
            out.a(this.userInfo, 4);
        }

        if (null != this.coralSummaryInfo) {
            out.a(this.coralSummaryInfo, 5);
        }

        if (null != this.videoFeed) {
            out.a(this.videoFeed, 6);
        }

    }

    @Override
    public void readFrom(c in) {
        // Only errCode is read with true. hasNextPage passes its current value, which is true on a
        // fresh instance.
        this.errCode = in.a(this.errCode, 0, true);
        this.feedList = (ArrayList) in.a((Object) cache_feedList, 1, false);
        this.pageContext = in.a(2, false);
        this.hasNextPage = in.a(this.hasNextPage, 3, false);
        this.userInfo = (ActorInfo) in.a(cache_userInfo, 4, false);
        this.coralSummaryInfo = (CoralSummaryInfo) in.a(cache_coralSummaryInfo, 5, false);
        this.videoFeed = (ONALHFeedItem) in.a(cache_videoFeed, 6, false);
    }
}
