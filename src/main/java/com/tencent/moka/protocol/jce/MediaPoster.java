/*
 * Combines a poster with a list of action-bar items under JCE tags 0 and 1; both are optional, so
 * either field may be null after decoding.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MediaPoster extends JceStruct {
    /**
     * Read templates: the poster and the single list element tell the reader which types to build.
     */
    static Poster cache_poster = new Poster();
    static ArrayList<KVActionBarItem> cache_actionBarList = new ArrayList();
    public Poster poster = null;
    public ArrayList<KVActionBarItem> actionBarList = null;

    static {
        cache_actionBarList.add(new KVActionBarItem());
    }

    public MediaPoster() {
    }

    public MediaPoster(Poster poster, ArrayList<KVActionBarItem> actionBarList) {
        this.poster = poster;
        this.actionBarList = actionBarList;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // Null fields are skipped, so an empty MediaPoster writes no tags.
        if (this.poster != null) {
            out.write(this.poster, 0);
        }
        if (this.actionBarList != null) {
            out.write(this.actionBarList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.poster = (Poster) in.read(cache_poster, 0, false);
        this.actionBarList = (ArrayList) in.read(cache_actionBarList, 1, false);
    }
}
