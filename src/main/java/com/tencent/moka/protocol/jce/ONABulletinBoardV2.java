/*
 * Holds the data for one bulletin-board entry and maps its 28 fields to tags 0 to 27 through
 * writeTo and readFrom, which use the same tag for each field in the same order. The static cache_
 * fields are built once at class load and shared by every instance. readFrom hands them over as
 * template objects for each struct or list field. The two constructors only assign fields and
 * check nothing, and readFrom reassigns every field.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class ONABulletinBoardV2 extends JceStruct {
    /**
     * Used only as readFrom templates, never written. Every instance reads with these same
     * objects, so a change to one of them would reach every later read of this class.
     */
    static Poster cache_poster = new Poster();
    /**
     * Seeded with one IconTagText in the static block. An ArrayList carries no element type at
     * runtime, so that sample element is the only element-type information this template offers.
     */
    static ArrayList<IconTagText> cache_tagTexts = new ArrayList<>();
    static Action cache_action;
    static VideoAttentItem cache_attentItem;
    static VideoItemData cache_videoData;
    static OptionGroup cache_dislikeOptionGroup;
    static ArrayList<Poster> cache_recommendList;
    static VideoItemExtra cache_liveExtra;
    static IconTagText cache_commentTag;
    static FeedbackBoard cache_feedbackBorad;
    public Poster poster = null;
    public ArrayList<IconTagText> tagTexts = null;
    public Action action = null;
    public VideoAttentItem attentItem = null;
    public VideoItemData videoData = null;
    /**
     * isAutoPlayer, isLiveVideo and dislikeMark start as true, while the other four booleans start
     * as false. readFrom passes each primitive field's current value into its call, so a fresh
     * instance enters a read with these starting values.
     */
    public boolean isAutoPlayer = true;
    public boolean isLiveVideo = true;
    public String pid = "";
    public String streamId = "";
    public long startTime = 0;
    public long endTime = 0;
    public boolean dislikeMark = true;
    public OptionGroup dislikeOptionGroup = null;
    public int uiStyle = 0;
    public String feedbackDataKey = "";
    public String insertNewLineDataKey = "";
    public String feedbackType = "";
    public ArrayList<Poster> recommendList = null;
    public int insertNewLineProgress = 0;
    public VideoItemExtra liveExtra = null;
    public boolean isAutoPlayNext = false;
    public IconTagText commentTag = null;
    public boolean isNeedShowFloatWindow = false;
    public boolean isContinuePlayOutOfWindow = false;
    public String cid = "";
    public FeedbackBoard feedbackBorad = null;
    public String getALineDataKey = "";
    public boolean isLoopPlayBack = false;

    /**
     * Leaves every field at its initializer: object and list fields null, strings empty, numbers
     * zero, three booleans true.
     */
    public ONABulletinBoardV2() {
    }

    static {
        cache_tagTexts.add(new IconTagText());
        cache_action = new Action();
        cache_attentItem = new VideoAttentItem();
        cache_videoData = new VideoItemData();
        cache_dislikeOptionGroup = new OptionGroup();
        cache_recommendList = new ArrayList<>();
        cache_recommendList.add(new Poster());
        cache_liveExtra = new VideoItemExtra();
        cache_commentTag = new IconTagText();
        cache_feedbackBorad = new FeedbackBoard();
    }

    /**
     * Assigns all 28 arguments as given, with no copying or checks. The lists are shared with the
     * caller, and a null string or object passed here is later left out by writeTo.
     */
    public ONABulletinBoardV2(Poster poster, ArrayList<IconTagText> tagTexts, Action action, VideoAttentItem attentItem, VideoItemData videoData, boolean isAutoPlayer, boolean isLiveVideo, String pid, String streamId, long startTime, long endTime, boolean dislikeMark, OptionGroup dislikeOptionGroup, int uiStyle, String feedbackDataKey, String insertNewLineDataKey, String feedbackType, ArrayList<Poster> recommendList, int insertNewLineProgress, VideoItemExtra liveExtra, boolean isAutoPlayNext, IconTagText commentTag, boolean isNeedShowFloatWindow, boolean isContinuePlayOutOfWindow, String cid, FeedbackBoard feedbackBorad, String getALineDataKey, boolean isLoopPlayBack) {
        this.poster = poster;
        this.tagTexts = tagTexts;
        this.action = action;
        this.attentItem = attentItem;
        this.videoData = videoData;
        this.isAutoPlayer = isAutoPlayer;
        this.isLiveVideo = isLiveVideo;
        this.pid = pid;
        this.streamId = streamId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.dislikeMark = dislikeMark;
        this.dislikeOptionGroup = dislikeOptionGroup;
        this.uiStyle = uiStyle;
        this.feedbackDataKey = feedbackDataKey;
        this.insertNewLineDataKey = insertNewLineDataKey;
        this.feedbackType = feedbackType;
        this.recommendList = recommendList;
        this.insertNewLineProgress = insertNewLineProgress;
        this.liveExtra = liveExtra;
        this.isAutoPlayNext = isAutoPlayNext;
        this.commentTag = commentTag;
        this.isNeedShowFloatWindow = isNeedShowFloatWindow;
        this.isContinuePlayOutOfWindow = isContinuePlayOutOfWindow;
        this.cid = cid;
        this.feedbackBorad = feedbackBorad;
        this.getALineDataKey = getALineDataKey;
        this.isLoopPlayBack = isLoopPlayBack;
    }

    @Override
    public void writeTo(d _os) {
        // poster at tag 0 is passed with no null check, unlike every other object, list or string
        // field. In readFrom, tag 0 is likewise the one call with true as its last argument.
        _os.a(this.poster, 0);
        // Object, list and string fields are passed only when non-null, so a null field leaves its
        // tag out entirely. The primitives at tags 5, 6, 9 to 11, 13, 18, 20, 22, 23 and 27 are
        // always passed.
        if (this.tagTexts != null) {
            _os.a(this.tagTexts, 1);
        }
        if (this.action != null) {
            _os.a(this.action, 2);
        }
        if (this.attentItem != null) {
            _os.a(this.attentItem, 3);
        }
        if (this.videoData != null) {
            _os.a(this.videoData, 4);
        }
        _os.a(this.isAutoPlayer, 5);
        _os.a(this.isLiveVideo, 6);
        if (this.pid != null) {
            _os.a(this.pid, 7);
        }
        if (this.streamId != null) {
            _os.a(this.streamId, 8);
        }
        _os.a(this.startTime, 9);
        _os.a(this.endTime, 10);
        _os.a(this.dislikeMark, 11);
        if (this.dislikeOptionGroup != null) {
            _os.a(this.dislikeOptionGroup, 12);
        }
        _os.a(this.uiStyle, 13);
        if (this.feedbackDataKey != null) {
            _os.a(this.feedbackDataKey, 14);
        }
        if (this.insertNewLineDataKey != null) {
            _os.a(this.insertNewLineDataKey, 15);
        }
        if (this.feedbackType != null) {
            _os.a(this.feedbackType, 16);
        }
        if (this.recommendList != null) {
            _os.a(this.recommendList, 17);
        }
        _os.a(this.insertNewLineProgress, 18);
        if (this.liveExtra != null) {
            _os.a(this.liveExtra, 19);
        }
        _os.a(this.isAutoPlayNext, 20);
        if (this.commentTag != null) {
            _os.a(this.commentTag, 21);
        }
        _os.a(this.isNeedShowFloatWindow, 22);
        _os.a(this.isContinuePlayOutOfWindow, 23);
        if (this.cid != null) {
            _os.a(this.cid, 24);
        }
        if (this.feedbackBorad != null) {
            _os.a(this.feedbackBorad, 25);
        }
        if (this.getALineDataKey != null) {
            _os.a(this.getALineDataKey, 26);
        }
        // Tags run from 0 to 27 without gaps, and readFrom must use the same number for each field
        // as this method does.
        _os.a(this.isLoopPlayBack, 27);
    }

    @Override
    public void readFrom(c _is) {
        // Struct and list fields pass their cache_ template and cast the result back. Only tag 0
        // passes true as the last argument; every other call here passes false.
        this.poster = (Poster) _is.a(cache_poster, 0, true);
        this.tagTexts = (ArrayList) _is.a((Object) cache_tagTexts, 1, false);
        this.action = (Action) _is.a(cache_action, 2, false);
        this.attentItem = (VideoAttentItem) _is.a(cache_attentItem, 3, false);
        this.videoData = (VideoItemData) _is.a(cache_videoData, 4, false);
        // Primitive fields pass their own current value as the first argument and store the
        // result, so the value held before the call feeds into the read.
        this.isAutoPlayer = _is.a(this.isAutoPlayer, 5, false);
        this.isLiveVideo = _is.a(this.isLiveVideo, 6, false);
        // String fields pass only the tag and the flag, so no prior value goes into these calls.
        // The result replaces the initializer's empty string directly.
        this.pid = _is.a(7, false);
        this.streamId = _is.a(8, false);
        this.startTime = _is.a(this.startTime, 9, false);
        this.endTime = _is.a(this.endTime, 10, false);
        this.dislikeMark = _is.a(this.dislikeMark, 11, false);
        this.dislikeOptionGroup = (OptionGroup) _is.a(cache_dislikeOptionGroup, 12, false);
        this.uiStyle = _is.a(this.uiStyle, 13, false);
        this.feedbackDataKey = _is.a(14, false);
        this.insertNewLineDataKey = _is.a(15, false);
        this.feedbackType = _is.a(16, false);
        this.recommendList = (ArrayList) _is.a((Object) cache_recommendList, 17, false);
        this.insertNewLineProgress = _is.a(this.insertNewLineProgress, 18, false);
        this.liveExtra = (VideoItemExtra) _is.a(cache_liveExtra, 19, false);
        this.isAutoPlayNext = _is.a(this.isAutoPlayNext, 20, false);
        this.commentTag = (IconTagText) _is.a(cache_commentTag, 21, false);
        this.isNeedShowFloatWindow = _is.a(this.isNeedShowFloatWindow, 22, false);
        this.isContinuePlayOutOfWindow = _is.a(this.isContinuePlayOutOfWindow, 23, false);
        this.cid = _is.a(24, false);
        this.feedbackBorad = (FeedbackBoard) _is.a(cache_feedbackBorad, 25, false);
        this.getALineDataKey = _is.a(26, false);
        this.isLoopPlayBack = _is.a(this.isLoopPlayBack, 27, false);
    }
}
