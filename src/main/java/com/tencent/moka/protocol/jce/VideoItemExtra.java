/*
 * Carries extra data for one video, such as next-episode keys and action, live-room status and
 * counts, language options and a next-video poster, and encodes and decodes it as a JCE struct.
 * writeTo emits each field under a fixed tag from 0 to 19, and readFrom reads the same tags back,
 * all of them optional. Both methods must keep the same tag for each field, because the tag, not
 * the field order in the class, is what links a written value to the field it is read into.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 单个视频信息的补充
 */
public final class VideoItemExtra extends JceStruct {

    /**
     * Static templates passed to JceInputStream in readFrom, so the stream knows which struct type
     * to decode for tags 1, 4, 17 and 19. Because they are static, one set serves every instance.
     */
    static Action cache_nextAction = new Action();
    static IconTagText cache_playCopyRightTip = new IconTagText();
    static Action cache_complaintAction = new Action();
    static ArrayList<LanguageSwitchInfo> cache_languageSwitchInfos = new ArrayList<LanguageSwitchInfo>();
    static {
        // Generic types are erased at runtime, so the list template holds one sample element. That
        // element tells the stream that tag 18 is a list of LanguageSwitchInfo; without it, the
        // item type would be unknown.
        cache_languageSwitchInfos.add(new LanguageSwitchInfo());
    }
    static Poster cache_nextVideoPoster = new Poster();

    /**
     * 下一集Vid
     */
    public String nextVideoKey = "";

    /**
     * 下一集的Action
     */
    public Action nextAction = null;

    /**
     * 下一集的coverId
     */
    public String nextCoverKey = "";

    /**
     * 是否有弹幕
     */
    public boolean isHaveBubbleDM = true;

    /**
     * 版权角标
     */
    public IconTagText playCopyRightTip = null;

    /**
     * 视频大小
     */
    public long videoFileSize = 0;

    /**
     * 试看按钮
     */
    public String tryWatchBtnTitle = "";

    /**
     * 视频标识
     */
    public byte videoFlag = 0;

    /**
     * 有无预告片
     */
    public boolean isHaveTrailerVideo = true;

    /**
     * 直播轮询数据的key
     */
    public String livePollDataKey = "";

    /**
     * 直播状态
     */
    public int liveStatus = 0;

    /**
     * 直播关注数
     */
    public long liveAttentNum = 0;

    /**
     * 直播间在线人数
     */
    public long liveOnlineNum = 0;

    /**
     * 视频标题的UI类型
     */
    public int videoTitleUiType = 0;


    public String page = "";

    /**
     * 返回当前获取视频的ChannelId
     */
    public String channelId = "";

    /**
     * 显示样式
     */
    public int style = 0;

    /**
     * 视频投诉和举报
     */
    public Action complaintAction = null;

    /**
     * 语言切换列表
     */
    public ArrayList<LanguageSwitchInfo> languageSwitchInfos = null;

    /**
     * 下一跳播放数据
     */
    public Poster nextVideoPoster = null;

    /**
     * Keeps the field defaults, which readFrom passes to the stream as fallbacks when it reads the
     * primitive tags.
     */
    public VideoItemExtra() {
    }

    /**
     * Stores every argument exactly as given, with no empty-string replacement. A null string,
     * struct or list passed here makes writeTo leave that tag out.
     */
    public VideoItemExtra(String nextVideoKey, Action nextAction, String nextCoverKey, boolean isHaveBubbleDM, IconTagText playCopyRightTip, long videoFileSize, String tryWatchBtnTitle, byte videoFlag, boolean isHaveTrailerVideo, String livePollDataKey, int liveStatus, long liveAttentNum, long liveOnlineNum, int videoTitleUiType, String page, String channelId, int style, Action complaintAction, ArrayList<LanguageSwitchInfo> languageSwitchInfos, Poster nextVideoPoster) {
        this.nextVideoKey = nextVideoKey;
        this.nextAction = nextAction;
        this.nextCoverKey = nextCoverKey;
        this.isHaveBubbleDM = isHaveBubbleDM;
        this.playCopyRightTip = playCopyRightTip;
        this.videoFileSize = videoFileSize;
        this.tryWatchBtnTitle = tryWatchBtnTitle;
        this.videoFlag = videoFlag;
        this.isHaveTrailerVideo = isHaveTrailerVideo;
        this.livePollDataKey = livePollDataKey;
        this.liveStatus = liveStatus;
        this.liveAttentNum = liveAttentNum;
        this.liveOnlineNum = liveOnlineNum;
        this.videoTitleUiType = videoTitleUiType;
        this.page = page;
        this.channelId = channelId;
        this.style = style;
        this.complaintAction = complaintAction;
        this.languageSwitchInfos = languageSwitchInfos;
        this.nextVideoPoster = nextVideoPoster;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Object fields are written only when non-null, so a null value drops its tag and a reader
        // sees it as absent. Primitive fields such as isHaveBubbleDM and videoFileSize are always
        // written.
        if (null != this.nextVideoKey) {
            _os.write(this.nextVideoKey, 0);
        }
        if (null != this.nextAction) {
            _os.write(this.nextAction, 1);
        }
        if (null != this.nextCoverKey) {
            _os.write(this.nextCoverKey, 2);
        }
        _os.write(this.isHaveBubbleDM, 3);
        if (null != this.playCopyRightTip) {
            _os.write(this.playCopyRightTip, 4);
        }
        _os.write(this.videoFileSize, 5);
        if (null != this.tryWatchBtnTitle) {
            _os.write(this.tryWatchBtnTitle, 6);
        }
        _os.write(this.videoFlag, 7);
        _os.write(this.isHaveTrailerVideo, 8);
        if (null != this.livePollDataKey) {
            _os.write(this.livePollDataKey, 9);
        }
        _os.write(this.liveStatus, 10);
        _os.write(this.liveAttentNum, 11);
        _os.write(this.liveOnlineNum, 12);
        _os.write(this.videoTitleUiType, 13);
        if (null != this.page) {
            _os.write(this.page, 14);
        }
        if (null != this.channelId) {
            _os.write(this.channelId, 15);
        }
        _os.write(this.style, 16);
        if (null != this.complaintAction) {
            _os.write(this.complaintAction, 17);
        }
        if (null != this.languageSwitchInfos) {
            _os.write(this.languageSwitchInfos, 18);
        }
        if (null != this.nextVideoPoster) {
            _os.write(this.nextVideoPoster, 19);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every read here is optional. An absent string or struct tag yields null, even though
        // those fields start as empty strings or null. The primitive reads pass the current field
        // value as the fallback, so if tag 3 is absent, isHaveBubbleDM keeps its prior value,
        // which is true on a new instance.
        this.nextVideoKey = _is.readString(0, false);
        this.nextAction = (Action) _is.read(cache_nextAction, 1, false);
        this.nextCoverKey = _is.readString(2, false);
        this.isHaveBubbleDM = _is.read(this.isHaveBubbleDM, 3, false);
        this.playCopyRightTip = (IconTagText) _is.read(cache_playCopyRightTip, 4, false);
        this.videoFileSize = _is.read(this.videoFileSize, 5, false);
        this.tryWatchBtnTitle = _is.readString(6, false);
        this.videoFlag = _is.read(this.videoFlag, 7, false);
        this.isHaveTrailerVideo = _is.read(this.isHaveTrailerVideo, 8, false);
        this.livePollDataKey = _is.readString(9, false);
        this.liveStatus = _is.read(this.liveStatus, 10, false);
        this.liveAttentNum = _is.read(this.liveAttentNum, 11, false);
        this.liveOnlineNum = _is.read(this.liveOnlineNum, 12, false);
        this.videoTitleUiType = _is.read(this.videoTitleUiType, 13, false);
        this.page = _is.readString(14, false);
        this.channelId = _is.readString(15, false);
        this.style = _is.read(this.style, 16, false);
        this.complaintAction = (Action) _is.read(cache_complaintAction, 17, false);
        // The stream decodes tag 18 as a list, taking the first element of the template as the
        // item type. The unchecked cast relies on that tag holding a LanguageSwitchInfo list.
        this.languageSwitchInfos = (ArrayList<LanguageSwitchInfo>) _is.read((Object) cache_languageSwitchInfos, 18, false);
        this.nextVideoPoster = (Poster) _is.read(cache_nextVideoPoster, 19, false);
    }
}
