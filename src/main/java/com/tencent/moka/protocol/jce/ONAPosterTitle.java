/*
 * Holds a title, subhead and subtitle, an Action, two MarkLabel lists, a style byte, a VideoImage
 * and two report strings, mapped to tags 0 to 9 by writeTo and readFrom. Each struct and list
 * field reads through its own static cache_ template, built once at class load and shared by every
 * instance. The two MarkLabel lists have separate templates, each seeded with one sample. Only
 * title is passed unguarded and read with true.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class ONAPosterTitle extends JceStruct {
    /**
     * cache_action and cache_markLabelList are built in their initializers. The static block then
     * seeds cache_markLabelList and creates the other two templates, so all four exist before any
     * read.
     */
    static Action cache_action = new Action();
    static ArrayList<MarkLabel> cache_markLabelList = new ArrayList<>();
    static ArrayList<MarkLabel> cache_subMarkLabelList;
    static VideoImage cache_imag;
    public String title = "";
    public String subhead = "";
    public Action action = null;
    public ArrayList<MarkLabel> markLabelList = null;
    /**
     * style is the only byte field. writeTo always passes it, through b at tag 4.
     */
    public byte style = 0;
    public ArrayList<MarkLabel> subMarkLabelList = null;
    public String reportParams = "";
    public String subTitle = "";
    public VideoImage imag = null;
    public String reportKey = "";

    public ONAPosterTitle() {
    }

    static {
        cache_markLabelList.add(new MarkLabel());
        cache_subMarkLabelList = new ArrayList<>();
        cache_subMarkLabelList.add(new MarkLabel());
        cache_imag = new VideoImage();
    }

    /**
     * Assigns the ten arguments as given, so the lists and the image are shared with the caller. A
     * null argument here makes writeTo leave that tag out, except for title.
     */
    public ONAPosterTitle(String title, String subhead, Action action, ArrayList<MarkLabel> markLabelList, byte style, ArrayList<MarkLabel> subMarkLabelList, String reportParams, String subTitle, VideoImage imag, String reportKey) {
        this.title = title;
        this.subhead = subhead;
        this.action = action;
        this.markLabelList = markLabelList;
        this.style = style;
        this.subMarkLabelList = subMarkLabelList;
        this.reportParams = reportParams;
        this.subTitle = subTitle;
        this.imag = imag;
        this.reportKey = reportKey;
    }

    @Override
    public void writeTo(d _os) {
        // title at tag 0 has no null check, while every other reference field is skipped when
        // null.
        _os.a(this.title, 0);
        if (this.subhead != null) {
            _os.a(this.subhead, 1);
        }
        if (this.action != null) {
            _os.a(this.action, 2);
        }
        if (this.markLabelList != null) {
            _os.a(this.markLabelList, 3);
        }
        _os.b(this.style, 4);
        if (this.subMarkLabelList != null) {
            _os.a(this.subMarkLabelList, 5);
        }
        if (this.reportParams != null) {
            _os.a(this.reportParams, 6);
        }
        if (this.subTitle != null) {
            _os.a(this.subTitle, 7);
        }
        if (this.imag != null) {
            _os.a(this.imag, 8);
        }
        if (this.reportKey != null) {
            _os.a(this.reportKey, 9);
        }
    }

    @Override
    public void readFrom(c _is) {
        this.title = _is.a(0, true);
        this.subhead = _is.a(1, false);
        this.action = (Action) _is.a(cache_action, 2, false);
        this.markLabelList = (ArrayList) _is.a((Object) cache_markLabelList, 3, false);
        this.style = _is.a(this.style, 4, false);
        // subMarkLabelList reads through its own template, never the one used for markLabelList,
        // even though both hold a single MarkLabel sample.
        this.subMarkLabelList = (ArrayList) _is.a((Object) cache_subMarkLabelList, 5, false);
        this.reportParams = _is.a(6, false);
        this.subTitle = _is.a(7, false);
        this.imag = (VideoImage) _is.a(cache_imag, 8, false);
        this.reportKey = _is.a(9, false);
    }
}
