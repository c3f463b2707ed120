/*
 * Describes a search poster: a Poster, plus an optional video list, labels, tags, play and action
 * buttons, a tip and a download button, serialized through JceStruct readFrom/writeTo. Each field
 * has a fixed number from 0 to 11, and readFrom and writeTo both use it. The static cache_ objects
 * built at class load are handed to the reader for every struct or list field. Only poster is read
 * with the flag true and written without a null check. uiType is a primitive and is always
 * written. Every other field is written only when it is non-null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class ONASearchPoster extends JceStruct
{
    /**
     * These statics are shared by all instances and are not assigned by any instance code here.
     * Each one is passed as the first argument when readFrom reads the matching field.
     */
    static Action cache_action;
    static ActionBarInfo cache_downloadButton;
    static ArrayList<String> cache_lineLabel;
    static ArrayList<IconTagText> cache_lineTag;
    static ActionBarInfo cache_moreActionTip;
    static ArrayList<ONAButtonInfo> cache_playButtons;
    static ArrayList<ActionBarInfo> cache_playActionButtons;
    static Poster cache_poster;
    static ArrayList<VideoItemData> cache_videoList;
    public Action action;
    public String clickReportKey;
    public ActionBarInfo downloadButton;
    public ArrayList<String> lineLabel;
    public ArrayList<IconTagText> lineTag;
    public ActionBarInfo moreActionTip;
    public String playBtn;
    public ArrayList<ONAButtonInfo> playButtons;
    public ArrayList<ActionBarInfo> playActionButtons;
    public Poster poster;
    public int uiType;
    public ArrayList<VideoItemData> videoList;

    public ONASearchPoster()
    {
        poster = null;
        videoList = null;
        uiType = 0;
        lineLabel = null;
        playBtn = "";
        action = null;
        clickReportKey = "";
        lineTag = null;
        playButtons = null;
        playActionButtons = null;
        moreActionTip = null;
        downloadButton = null;
    }

    public ONASearchPoster(Poster poster, ArrayList<VideoItemData> videoList, int uiType, ArrayList<String> lineLabel, String playBtn, Action action, String clickReportKey, ArrayList<IconTagText> lineTag, ArrayList<ONAButtonInfo> playButtons, ArrayList<ActionBarInfo> playActionButtons, ActionBarInfo moreActionTip, ActionBarInfo downloadButton)
    {
        this.poster = null;
        this.videoList = null;
        this.uiType = 0;
        this.lineLabel = null;
        this.playBtn = "";
        this.action = null;
        this.clickReportKey = "";
        this.lineTag = null;
        this.playButtons = null;
        this.playActionButtons = null;
        this.moreActionTip = null;
        this.downloadButton = null;
        // The arguments overwrite the defaults set above as given. A null poster passed here
        // therefore reaches the write at key 0, which has no null check.
        this.poster = poster;
        this.videoList = videoList;
        this.uiType = uiType;
        this.lineLabel = lineLabel;
        this.playBtn = playBtn;
        this.action = action;
        this.clickReportKey = clickReportKey;
        this.lineTag = lineTag;
        this.playButtons = playButtons;
        this.playActionButtons = playActionButtons;
        this.moreActionTip = moreActionTip;
        this.downloadButton = downloadButton;
    }

    @Override
    public void readFrom(c in)
    {
        // Key 0 is the only key here read with the flag true; the other eleven keys pass false.
        poster = ((Poster)in.a(cache_poster, 0, true));
        videoList = ((ArrayList)in.a((Object)cache_videoList, 1, false));
        // The current uiType, which is 0 after the no-argument constructor, is passed in with key
        // 2.
        uiType = in.a(uiType, 2, false);
        lineLabel = ((ArrayList)in.a((Object)cache_lineLabel, 3, false));
        playBtn = in.a(4, false);
        action = ((Action)in.a(cache_action, 5, false));
        clickReportKey = in.a(6, false);
        lineTag = ((ArrayList)in.a((Object)cache_lineTag, 7, false));
        playButtons = ((ArrayList)in.a((Object)cache_playButtons, 8, false));
        playActionButtons = ((ArrayList)in.a((Object)cache_playActionButtons, 9, false));
        moreActionTip = ((ActionBarInfo)in.a(cache_moreActionTip, 10, false));
        downloadButton = ((ActionBarInfo)in.a(cache_downloadButton, 11, false));
    }

    @Override
    public void writeTo(d out)
    {
        // Unlike the reference fields below, poster has no null check, so it must be set before
        // writeTo is called.
        out.a(poster, 0);
        if (videoList != null) {
            out.a(videoList, 1);
        }
        // uiType is written unconditionally, so the default 0 goes out even when uiType was never
        // set.
        out.a(uiType, 2);
        if (lineLabel != null) {
            out.a(lineLabel, 3);
        }
        if (playBtn != null) {
            out.a(playBtn, 4);
        }
        if (action != null) {
            out.a(action, 5);
        }
        if (clickReportKey != null) {
            out.a(clickReportKey, 6);
        }
        if (lineTag != null) {
            out.a(lineTag, 7);
        }
        if (playButtons != null) {
            out.a(playButtons, 8);
        }
        if (playActionButtons != null) {
            out.a(playActionButtons, 9);
        }
        if (moreActionTip != null) {
            out.a(moreActionTip, 10);
        }
        if (downloadButton != null) {
            out.a(downloadButton, 11);
        }
    }

    /**
     * Runs once at class load. Each list cache gets exactly one default element; for example,
     * cache_lineLabel holds a single empty string.
     */
    static
    {
        cache_poster = new Poster();
        cache_videoList = new ArrayList();
        cache_videoList.add(new VideoItemData());
        cache_lineLabel = new ArrayList();
        cache_lineLabel.add("");
        cache_action = new Action();
        cache_lineTag = new ArrayList();
        cache_lineTag.add(new IconTagText());
        cache_playButtons = new ArrayList();
        cache_playButtons.add(new ONAButtonInfo());
        cache_playActionButtons = new ArrayList();
        cache_playActionButtons.add(new ActionBarInfo());
        cache_moreActionTip = new ActionBarInfo();
        cache_downloadButton = new ActionBarInfo();
    }
}
