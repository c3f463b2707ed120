/*
 * Holds a list of Poster entries, two ActionBarInfo bars and two report strings, mapped to tags 0
 * to 4 by writeTo and readFrom. The static caches are shared templates for readFrom. The list
 * template holds one sample Poster, and each bar field has its own default instance.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class ONAExplorePosterList extends JceStruct {
    static ArrayList<Poster> cache_posterList = new ArrayList<>();
    static ActionBarInfo cache_titleBar;
    static ActionBarInfo cache_moreAction;
    public ArrayList<Poster> posterList = null;
    public ActionBarInfo titleBar = null;
    public ActionBarInfo moreAction = null;
    public String reportKey = "";
    public String reportParams = "";

    public ONAExplorePosterList() {
    }

    static {
        cache_posterList.add(new Poster());
        cache_titleBar = new ActionBarInfo();
        cache_moreAction = new ActionBarInfo();
    }

    public ONAExplorePosterList(ArrayList<Poster> posterList, ActionBarInfo titleBar, ActionBarInfo moreAction, String reportKey, String reportParams) {
        this.posterList = posterList;
        this.titleBar = titleBar;
        this.moreAction = moreAction;
        this.reportKey = reportKey;
        this.reportParams = reportParams;
    }

    @Override
    public void writeTo(d _os) {
        // posterList is passed without a null check, while the other four fields are skipped when
        // null. readFrom likewise passes true only for this tag.
        _os.a(this.posterList, 0);
        if (this.titleBar != null) {
            _os.a(this.titleBar, 1);
        }
        if (this.moreAction != null) {
            _os.a(this.moreAction, 2);
        }
        if (this.reportKey != null) {
            _os.a(this.reportKey, 3);
        }
        if (this.reportParams != null) {
            _os.a(this.reportParams, 4);
        }
    }

    @Override
    public void readFrom(c _is) {
        this.posterList = (ArrayList) _is.a((Object) cache_posterList, 0, true);
        // titleBar and moreAction use two distinct templates of the same type, so the two reads
        // never receive the same template object.
        this.titleBar = (ActionBarInfo) _is.a(cache_titleBar, 1, false);
        this.moreAction = (ActionBarInfo) _is.a(cache_moreAction, 2, false);
        this.reportKey = _is.a(3, false);
        this.reportParams = _is.a(4, false);
    }
}
