package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class VideoItemData extends JceStruct {
    /**
     * Static samples shared by every instance. readFrom passes cache_poster for tag 2,
     * cache_action for 6, cache_keyPointList for 7, cache_titleMarkLabelList for 9,
     * cache_watchRecordPoster for 25, cache_shareItem for 29 and cache_referKeys for 36.
     */
    static Poster cache_poster = new Poster();
    static Action cache_action = new Action();
    static ArrayList<Integer> cache_keyPointList = new ArrayList<>();
    static ArrayList<MarkLabel> cache_titleMarkLabelList = new ArrayList<>();
    static Poster cache_watchRecordPoster = new Poster();
    static ShareItem cache_shareItem = new ShareItem();
    static Map<String, String> cache_referKeys = new HashMap<>();
    public Map<String, String> referKeys = null;
    public Action action = null;
    public String title = "";
    public String webPlayUrl = "";
    public String DMContentKey = "";
    /**
     * All seven boolean fields start as true. readFrom passes each one's current value into its
     * read, so a freshly built instance passes true for tags 5, 13, 15, 16, 22, 24 and 27.
     */
    public boolean DMIsOpen = true;
    public String horizontalPosterImgUrl = "";
    public Poster watchRecordPoster = null;
    public String cid = "";
    public long videoType = 0;
    public ShareItem shareItem = null;
    public String parentId = "";
    public long tryPlayTime = 0;
    public String videoEndRecommendKey = "";
    public String nickName = "";
    public boolean isTrailor = true;
    public ArrayList<MarkLabel> titleMarkLabelList = null;
    public String vid = "";
    public int payStatus = 0;
    public Poster poster = null;
    public int skipStart = 0;
    public int skipEnd = 0;
    public ArrayList<Integer> keyPointList = null;
    public int playCopyRight = 0;
    public int downloadCopyRight = 0;
    public boolean isIpLimit = true;
    public boolean isHaveDM = true;
    public String shareUrl = "";
    public String shareTitle = "";
    public String shareSubtitle = "";
    public String shareImgUrl = "";
    public boolean isHaveInteract = true;
    public String circleShareKey = "";
    public boolean isNoStroeWatchedHistory = true;
    public boolean isVideoOverview = true;
    public int videoShowFlags = 0;
    public int specialOpt = 0;
    public float streamRatio = 0.0f;

    static {
        // Each cache collection gets one sample entry: Integer 0, a default MarkLabel, and an
        // empty-string key mapped to an empty string. As a result, none of the collections passed
        // to the list and map reads is empty.
        cache_keyPointList.add(0);
        MarkLabel markLabel = new MarkLabel();
        cache_titleMarkLabelList.add(markLabel);
        cache_referKeys.put("", "");
    }

    public VideoItemData() {
    }

    /**
     * Parameter order follows the tags: vid is 0, isHaveDM is 15 and dmIsOpen is 16, up to
     * streamRatio at 37. dmContentKey and dmIsOpen are stored into the upper-case fields
     * DMContentKey and DMIsOpen.
     */
    public VideoItemData(String vid, int payStatus, Poster poster, int skipStart, int skipEnd, boolean isTrailor, Action action, ArrayList<Integer> keyPointList, String title, ArrayList<MarkLabel> titleMarkLabelList, int playCopyRight, String webPlayUrl, int downloadCopyRight, boolean isIpLimit, String dmContentKey, boolean isHaveDM, boolean dmIsOpen, String horizontalPosterImgUrl, String shareUrl, String shareTitle, String shareSubtitle, String shareImgUrl, boolean isHaveInteract, String circleShareKey, boolean isNoStroeWatchedHistory, Poster watchRecordPoster, String cid, boolean isVideoOverview, long videoType, ShareItem shareItem, String parentId, long tryPlayTime, int videoShowFlags, String videoEndRecommendKey, int specialOpt, String nickName, Map<String, String> referKeys, float streamRatio) {
        this.vid = vid;
        this.payStatus = payStatus;
        this.poster = poster;
        this.skipStart = skipStart;
        this.skipEnd = skipEnd;
        this.isTrailor = isTrailor;
        this.action = action;
        this.keyPointList = keyPointList;
        this.title = title;
        this.titleMarkLabelList = titleMarkLabelList;
        this.playCopyRight = playCopyRight;
        this.webPlayUrl = webPlayUrl;
        this.downloadCopyRight = downloadCopyRight;
        this.isIpLimit = isIpLimit;
        this.DMContentKey = dmContentKey;
        this.isHaveDM = isHaveDM;
        this.DMIsOpen = dmIsOpen;
        this.horizontalPosterImgUrl = horizontalPosterImgUrl;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareSubtitle = shareSubtitle;
        this.shareImgUrl = shareImgUrl;
        this.isHaveInteract = isHaveInteract;
        this.circleShareKey = circleShareKey;
        this.isNoStroeWatchedHistory = isNoStroeWatchedHistory;
        this.watchRecordPoster = watchRecordPoster;
        this.cid = cid;
        this.isVideoOverview = isVideoOverview;
        this.videoType = videoType;
        this.shareItem = shareItem;
        this.parentId = parentId;
        this.tryPlayTime = tryPlayTime;
        this.videoShowFlags = videoShowFlags;
        this.videoEndRecommendKey = videoEndRecommendKey;
        this.specialOpt = specialOpt;
        this.nickName = nickName;
        this.referKeys = referKeys;
        this.streamRatio = streamRatio;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream playerFactory) {
        // vid and poster, at tags 0 and 2, are passed to the stream without a null check, while
        // every other reference field below is checked first.
        playerFactory.a(this.vid, 0);
        playerFactory.a(this.payStatus, 1);
        playerFactory.a(this.poster, 2);
        playerFactory.a(this.skipStart, 3);
        playerFactory.a(this.skipEnd, 4);
        playerFactory.a(this.isTrailor, 5);
        Action action = this.action;
        if (action != null) {
            playerFactory.a(action, 6);
        }
        // Collections and nested structs are emitted only when non-null, just like the strings, so
        // a null keyPointList leaves tag 7 out of the output and readFrom then meets it only as an
        // optional tag.
        ArrayList<Integer> keyPointList = this.keyPointList;
        if (keyPointList != null) {
            playerFactory.a(keyPointList, 7);
        }
        String title = this.title;
        if (title != null) {
            playerFactory.a(title, 8);
        }
        ArrayList<MarkLabel> titleMarkLabelList = this.titleMarkLabelList;
        if (titleMarkLabelList != null) {
            playerFactory.a(titleMarkLabelList, 9);
        }
        playerFactory.a(this.playCopyRight, 10);
        String webPlayUrl = this.webPlayUrl;
        if (webPlayUrl != null) {
            playerFactory.a(webPlayUrl, 11);
        }
        playerFactory.a(this.downloadCopyRight, 12);
        playerFactory.a(this.isIpLimit, 13);
        String dmContentKey = this.DMContentKey;
        if (dmContentKey != null) {
            playerFactory.a(dmContentKey, 14);
        }
        playerFactory.a(this.isHaveDM, 15);
        playerFactory.a(this.DMIsOpen, 16);
        String horizontalPosterImgUrl = this.horizontalPosterImgUrl;
        if (horizontalPosterImgUrl != null) {
            playerFactory.a(horizontalPosterImgUrl, 17);
        }
        String shareUrl = this.shareUrl;
        if (shareUrl != null) {
            playerFactory.a(shareUrl, 18);
        }
        String shareTitle = this.shareTitle;
        if (shareTitle != null) {
            playerFactory.a(shareTitle, 19);
        }
        String shareSubtitle = this.shareSubtitle;
        if (shareSubtitle != null) {
            playerFactory.a(shareSubtitle, 20);
        }
        String shareImgUrl = this.shareImgUrl;
        if (shareImgUrl != null) {
            playerFactory.a(shareImgUrl, 21);
        }
        playerFactory.a(this.isHaveInteract, 22);
        String circleShareKey = this.circleShareKey;
        if (circleShareKey != null) {
            playerFactory.a(circleShareKey, 23);
        }
        playerFactory.a(this.isNoStroeWatchedHistory, 24);
        Poster watchRecordPoster = this.watchRecordPoster;
        if (watchRecordPoster != null) {
            playerFactory.a(watchRecordPoster, 25);
        }
        String cid = this.cid;
        if (cid != null) {
            playerFactory.a(cid, 26);
        }
        playerFactory.a(this.isVideoOverview, 27);
        // videoType and tryPlayTime are the only long fields; both are always written, at tags 28
        // and 31, and readFrom reads each by passing its current value, 0 on a new instance.
        playerFactory.a(this.videoType, 28);
        ShareItem shareItem = this.shareItem;
        if (shareItem != null) {
            playerFactory.a(shareItem, 29);
        }
        String parentId = this.parentId;
        if (parentId != null) {
            playerFactory.a(parentId, 30);
        }
        playerFactory.a(this.tryPlayTime, 31);
        playerFactory.a(this.videoShowFlags, 32);
        String videoEndRecommendKey = this.videoEndRecommendKey;
        if (videoEndRecommendKey != null) {
            playerFactory.a(videoEndRecommendKey, 33);
        }
        playerFactory.a(this.specialOpt, 34);
        String nickName = this.nickName;
        if (nickName != null) {
            playerFactory.a(nickName, 35);
        }
        Map<String, String> referKeys = this.referKeys;
        if (referKeys != null) {
            playerFactory.a(referKeys, 36);
        }
        // streamRatio, the only float, is always written and comes last, so every encoding from
        // this method ends with tag 37.
        playerFactory.a(this.streamRatio, 37);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // Tags 0 to 2 are read with the flag true, matching writeTo, which sends vid, payStatus
        // and poster on every call.
        this.vid = inputStream.a(0, true);
        this.payStatus = inputStream.a(this.payStatus, 1, true);
        this.poster = (Poster) inputStream.a(cache_poster, 2, true);
        this.skipStart = inputStream.a(this.skipStart, 3, false);
        this.skipEnd = inputStream.a(this.skipEnd, 4, false);
        this.isTrailor = inputStream.a(this.isTrailor, 5, false);
        this.action = (Action) inputStream.a(cache_action, 6, false);
        // The list and map results are cast to raw ArrayList and Map, so the compiler does not
        // check their element types against the generic field declarations.
        this.keyPointList = (ArrayList) inputStream.a((Object) cache_keyPointList, 7, false);
        this.title = inputStream.a(8, false);
        this.titleMarkLabelList = (ArrayList) inputStream.a((Object) cache_titleMarkLabelList, 9, false);
        this.playCopyRight = inputStream.a(this.playCopyRight, 10, false);
        this.webPlayUrl = inputStream.a(11, false);
        this.downloadCopyRight = inputStream.a(this.downloadCopyRight, 12, false);
        this.isIpLimit = inputStream.a(this.isIpLimit, 13, false);
        this.DMContentKey = inputStream.a(14, false);
        this.isHaveDM = inputStream.a(this.isHaveDM, 15, false);
        this.DMIsOpen = inputStream.a(this.DMIsOpen, 16, false);
        this.horizontalPosterImgUrl = inputStream.a(17, false);
        this.shareUrl = inputStream.a(18, false);
        this.shareTitle = inputStream.a(19, false);
        this.shareSubtitle = inputStream.a(20, false);
        this.shareImgUrl = inputStream.a(21, false);
        this.isHaveInteract = inputStream.a(this.isHaveInteract, 22, false);
        this.circleShareKey = inputStream.a(23, false);
        this.isNoStroeWatchedHistory = inputStream.a(this.isNoStroeWatchedHistory, 24, false);
        // watchRecordPoster is read with its own sample, cache_watchRecordPoster, not
        // cache_poster, although both samples are default Posters.
        this.watchRecordPoster = (Poster) inputStream.a(cache_watchRecordPoster, 25, false);
        this.cid = inputStream.a(26, false);
        this.isVideoOverview = inputStream.a(this.isVideoOverview, 27, false);
        this.videoType = inputStream.a(this.videoType, 28, false);
        this.shareItem = (ShareItem) inputStream.a(cache_shareItem, 29, false);
        this.parentId = inputStream.a(30, false);
        this.tryPlayTime = inputStream.a(this.tryPlayTime, 31, false);
        this.videoShowFlags = inputStream.a(this.videoShowFlags, 32, false);
        this.videoEndRecommendKey = inputStream.a(33, false);
        this.specialOpt = inputStream.a(this.specialOpt, 34, false);
        this.nickName = inputStream.a(35, false);
        this.referKeys = (Map) inputStream.a((Object) cache_referKeys, 36, false);
        // streamRatio is read by passing its current float value, 0.0f on a new instance, and the
        // result replaces the field.
        this.streamRatio = inputStream.a(this.streamRatio, 37, false);
    }
}
