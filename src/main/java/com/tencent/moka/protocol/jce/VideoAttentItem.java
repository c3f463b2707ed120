/*
 * Describes one followed item and moves it through JCE streams: a key, a Poster, a byte state,
 * three identifier strings, an update time, a short title and a source string. Tags 0 to 2 are
 * written with no null check and read with the flag true. Tags 3 to 8 are read with the flag
 * false. Among those, the strings are skipped on write when null, but updatetime at tag 6 is
 * always written.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VideoAttentItem extends JceStruct {
    /**
     * Shared by every instance. readFrom passes this same Poster to the read call for tag 1 rather
     * than a new one each time.
     */
    static Poster cache_poster = new Poster();
    public byte attentState = 0;
    public String attentKey = "";
    public Poster poster = null;
    public String lid = "";
    public String cid = "";
    public String vid = "";
    public long updatetime = 0;
    public String shortTitle = "";
    public String attentFrom = "";

    public VideoAttentItem() {
    }

    public VideoAttentItem(String attentKey, Poster poster, byte attentState, String lid, String cid, String vid, long updatetime, String shortTitle, String attentFrom) {
        this.attentKey = attentKey;
        this.poster = poster;
        this.attentState = attentState;
        this.lid = lid;
        this.cid = cid;
        this.vid = vid;
        this.updatetime = updatetime;
        this.shortTitle = shortTitle;
        this.attentFrom = attentFrom;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream playerFactory) {
        playerFactory.a(this.attentKey, 0);
        playerFactory.a(this.poster, 1);
        // attentState is the only field here written through b rather than a. readFrom reads it at
        // tag 2 by passing the current byte value.
        playerFactory.b(this.attentState, 2);
        String lid = this.lid;
        if (lid != null) {
            playerFactory.a(lid, 3);
        }
        String cid = this.cid;
        if (cid != null) {
            playerFactory.a(cid, 4);
        }
        String vid = this.vid;
        if (vid != null) {
            playerFactory.a(vid, 5);
        }
        playerFactory.a(this.updatetime, 6);
        String shortTitle = this.shortTitle;
        if (shortTitle != null) {
            playerFactory.a(shortTitle, 7);
        }
        String attentFrom = this.attentFrom;
        if (attentFrom != null) {
            playerFactory.a(attentFrom, 8);
        }
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.attentKey = inputStream.a(0, true);
        this.poster = (Poster) inputStream.a(cache_poster, 1, true);
        this.attentState = inputStream.a(this.attentState, 2, true);
        this.lid = inputStream.a(3, false);
        this.cid = inputStream.a(4, false);
        this.vid = inputStream.a(5, false);
        this.updatetime = inputStream.a(this.updatetime, 6, false);
        this.shortTitle = inputStream.a(7, false);
        this.attentFrom = inputStream.a(8, false);
    }
}
