/*
 * Holds a Poster, an Action, a type byte and a list of IconTagText under tags 0 to 3, with static
 * templates shared by every instance for the three struct and list reads.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class ONANewsItem extends JceStruct {
    /**
     * cache_poster and cache_action are built in their initializers. Only cache_lineTag's sample
     * element is added in the static block, which runs after all three exist.
     */
    static Poster cache_poster = new Poster();
    static Action cache_action = new Action();
    static ArrayList<IconTagText> cache_lineTag = new ArrayList<>();
    public Poster poster = null;
    public Action action = null;
    public byte uiType = 0;
    public ArrayList<IconTagText> lineTag = null;

    public ONANewsItem() {
    }

    static {
        cache_lineTag.add(new IconTagText());
    }

    public ONANewsItem(Poster poster, Action action, byte uiType, ArrayList<IconTagText> lineTag) {
        this.poster = poster;
        this.action = action;
        this.uiType = uiType;
        this.lineTag = lineTag;
    }

    @Override
    public void writeTo(d _os) {
        // poster is passed unguarded and is the one field read with true. uiType is a byte sent
        // through b, and action and lineTag are skipped when null.
        _os.a(this.poster, 0);
        if (this.action != null) {
            _os.a(this.action, 1);
        }
        _os.b(this.uiType, 2);
        if (this.lineTag != null) {
            _os.a(this.lineTag, 3);
        }
    }

    @Override
    public void readFrom(c _is) {
        this.poster = (Poster) _is.a(cache_poster, 0, true);
        this.action = (Action) _is.a(cache_action, 1, false);
        this.uiType = _is.a(this.uiType, 2, false);
        this.lineTag = (ArrayList) _is.a((Object) cache_lineTag, 3, false);
    }
}
