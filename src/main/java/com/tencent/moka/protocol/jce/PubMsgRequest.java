/*
 * Carries a message-publish request as a JCE struct with sixteen tagged fields, 0 through 15, one
 * per public field in declaration order. writeTo encodes each field under its tag and readFrom
 * decodes the same tags back into the fields. The tag numbers in the two methods must stay paired:
 * a field moved to another tag in only one method decodes into the wrong slot or is lost. The
 * static cache_ objects are built once and shared by every instance as decoding templates for the
 * list and nested-struct fields. Only tag 0 is required on read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;

public final class PubMsgRequest extends JceStruct {
    /**
     * Shared read templates handed to the stream in readFrom, which decodes each list or nested
     * struct according to the type of the object it is given; one set serves every instance.
     */
    static ArrayList<CircleUploadImageUrl> cache_imageList;
    static ArrayList<TopicInfoLite> cache_topicList;
    static ArrayList<CircleShortVideoUrl> cache_videoList;
    static ArrayList<ApolloVoiceData> cache_voiceList;
    static ShareItem cache_shareInfo;
    static ShareToken cache_shareToken;
    static STStarInfo cache_userStarInfo;
    static {
        // Each template list holds one sample element because the list decoder takes the element
        // type from that entry.
        cache_imageList = new ArrayList<CircleUploadImageUrl>();
        cache_imageList.add(new CircleUploadImageUrl());
        cache_videoList = new ArrayList<CircleShortVideoUrl>();
        cache_videoList.add(new CircleShortVideoUrl());
        cache_shareInfo = new ShareItem();
        cache_shareToken = new ShareToken();
        cache_voiceList = new ArrayList<ApolloVoiceData>();
        cache_voiceList.add(new ApolloVoiceData());
        cache_userStarInfo = new STStarInfo();
        cache_topicList = new ArrayList<TopicInfoLite>();
        cache_topicList.add(new TopicInfoLite());
    }
    /**
     * Tag 0 and the only required field: writeTo writes it with no null check and readFrom reads
     * it as required, so it must be non-null before encoding.
     */
    public String dataKey;
    public String content;
    public ArrayList<CircleUploadImageUrl> imageList;
    public String title;
    public String seq;
    public ArrayList<CircleShortVideoUrl> videoList;
    public int shareMask;
    public ShareItem shareInfo;
    public ShareToken shareToken;
    public int cfrom;
    public ArrayList<ApolloVoiceData> voiceList;
    public String dmContentKey;
    public STStarInfo userStarInfo;
    public int dwTimePoint;
    public String wxScore;
    public ArrayList<TopicInfoLite> topicList;
    /**
     * An unchanged instance encodes tags 0, 1, 3, 4, 11 and 14 as empty strings and tags 6, 9 and
     * 13 as zero, and it omits tags 2, 5, 7, 8, 10, 12 and 15 because they are null.
     */
    public PubMsgRequest() {
        this.dataKey = "";
        this.content = "";
        this.imageList = null;
        this.title = "";
        this.seq = "";
        this.videoList = null;
        this.shareMask = 0;
        this.shareInfo = null;
        this.shareToken = null;
        this.cfrom = 0;
        this.voiceList = null;
        this.dmContentKey = "";
        this.userStarInfo = null;
        this.dwTimePoint = 0;
        this.wxScore = "";
        this.topicList = null;
    }

    /**
     * Stores every argument by reference, so the caller's lists and structs are shared with this
     * object and later changes to them appear in the next writeTo.
     */
    public PubMsgRequest(String dataKey, String content, ArrayList<CircleUploadImageUrl> imageList,
                         String title, String seq, ArrayList<CircleShortVideoUrl> videoList,
                         int shareMask, ShareItem shareInfo, ShareToken shareToken, int cfrom,
                         ArrayList<ApolloVoiceData> voiceList, String dmContentKey, STStarInfo userStarInfo,
                         int dwTimePoint, String wxScore, ArrayList<TopicInfoLite> topicList) {
        this.dataKey = dataKey;
        this.content = content;
        this.imageList = imageList;
        this.title = title;
        this.seq = seq;
        this.videoList = videoList;
        this.shareMask = shareMask;
        this.shareInfo = shareInfo;
        this.shareToken = shareToken;
        this.cfrom = cfrom;
        this.voiceList = voiceList;
        this.dmContentKey = dmContentKey;
        this.userStarInfo = userStarInfo;
        this.dwTimePoint = dwTimePoint;
        this.wxScore = wxScore;
        this.topicList = topicList;
    }

    /**
     * Writes fields in ascending tag order. Strings other than tag 0, lists and nested structs are
     * written only when non-null, so a null field leaves its tag out. The three int fields are
     * always written, even when zero.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.dataKey, 0);
        if (null != this.content) {
            _os.write(this.content, 1);
        }
        if (null != this.imageList) {
            _os.write(this.imageList, 2);
        }
        if (null != this.title) {
            _os.write(this.title, 3);
        }
        if (null != this.seq) {
            _os.write(this.seq, 4);
        }
        if (null != this.videoList) {
            _os.write(this.videoList, 5);
        }
        _os.write(this.shareMask, 6);
        if (null != this.shareInfo) {
            _os.write(this.shareInfo, 7);
        }
        if (null != this.shareToken) {
            _os.write(this.shareToken, 8);
        }
        _os.write(this.cfrom, 9);
        if (null != this.voiceList) {
            _os.write(this.voiceList, 10);
        }
        if (null != this.dmContentKey) {
            _os.write(this.dmContentKey, 11);
        }
        if (null != this.userStarInfo) {
            _os.write(this.userStarInfo, 12);
        }
        _os.write(this.dwTimePoint, 13);
        if (null != this.wxScore) {
            _os.write(this.wxScore, 14);
        }
        if (null != this.topicList) {
            _os.write(this.topicList, 15);
        }
    }

    /**
     * For the optional int tags 6, 9 and 13, the current field value is passed as the default, so
     * a missing tag leaves the field unchanged, which is 0 on a fresh instance. The list and
     * struct reads pass the shared templates and cast the result back.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        // If tag 0 is missing, the stream raises a decode error instead of returning a default.
        this.dataKey = _is.readString(0, true);
        this.content = _is.readString(1, false);
        this.imageList = (ArrayList<CircleUploadImageUrl>) _is.read((Object) cache_imageList, 2, false);
        this.title = _is.readString(3, false);
        this.seq = _is.readString(4, false);
        this.videoList = (ArrayList<CircleShortVideoUrl>) _is.read((Object) cache_videoList, 5, false);
        this.shareMask = _is.read(this.shareMask, 6, false);
        this.shareInfo = (ShareItem) _is.read(cache_shareInfo, 7, false);
        this.shareToken = (ShareToken) _is.read(cache_shareToken, 8, false);
        this.cfrom = _is.read(this.cfrom, 9, false);
        this.voiceList = (ArrayList<ApolloVoiceData>) _is.read((Object) cache_voiceList, 10, false);
        this.dmContentKey = _is.readString(11, false);
        this.userStarInfo = (STStarInfo) _is.read(cache_userStarInfo, 12, false);
        this.dwTimePoint = _is.read(this.dwTimePoint, 13, false);
        this.wxScore = _is.readString(14, false);
        this.topicList = (ArrayList<TopicInfoLite>) _is.read((Object) cache_topicList, 15, false);
    }
}
