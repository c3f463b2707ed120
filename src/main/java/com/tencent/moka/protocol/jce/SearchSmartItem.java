/*
 * One suggestion entry made of a Poster, a play-button string and an Action, read from and written
 * to a JCE stream under numbers 0, 1 and 2. Field defaults sit in the declarations, so the
 * three-argument constructor only assigns.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SearchSmartItem extends JceStruct {
    /**
     * Shared static instances passed into the read calls for action and poster, reused by every
     * read.
     */
    static Action cache_action = new Action();
    static Poster cache_poster = new Poster();
    public Action action = null;
    public String playBtn = "";
    public Poster poster = null;

    public SearchSmartItem() {
    }

    public SearchSmartItem(Poster poster, String playBtn, Action action) {
        this.poster = poster;
        this.playBtn = playBtn;
        this.action = action;
    }

    public final void readFrom(JceInputStream inputStream) {
        this.poster = (Poster) inputStream.a(cache_poster, 0, true);
        this.playBtn = inputStream.a(1, false);
        this.action = (Action) inputStream.a(cache_action, 2, false);
    }

    /**
     * poster is written unconditionally, even though its default is null; playBtn and action are
     * written only when non-null.
     */
    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.poster, 0);
        if (this.playBtn != null) {
            outputStream.a(this.playBtn, 1);
        }
        if (this.action != null) {
            outputStream.a(this.action, 2);
        }
    }
}
