/*
 * Holds a Poster list with a show count, a style int and a type byte under tags 0 to 3, reading
 * the list through a shared template seeded with one Poster.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class ONAMultPoster extends JceStruct {
    static ArrayList<Poster> cache_posterList = new ArrayList<>();
    public ArrayList<Poster> posterList = null;
    public int showNum = 0;
    public int style = 0;
    public byte uiType = 0;

    public ONAMultPoster() {
    }

    static {
        cache_posterList.add(new Poster());
    }

    public ONAMultPoster(ArrayList<Poster> posterList, int showNum, int style, byte uiType) {
        this.posterList = posterList;
        this.showNum = showNum;
        this.style = style;
        this.uiType = uiType;
    }

    @Override
    public void writeTo(d _os) {
        // All four fields are passed without null checks, and only the posterList read passes
        // true. uiType is a byte and goes through b rather than a.
        _os.a(this.posterList, 0);
        _os.a(this.showNum, 1);
        _os.a(this.style, 2);
        _os.b(this.uiType, 3);
    }

    @Override
    public void readFrom(c _is) {
        this.posterList = (ArrayList) _is.a((Object) cache_posterList, 0, true);
        this.showNum = _is.a(this.showNum, 1, false);
        this.style = _is.a(this.style, 2, false);
        this.uiType = _is.a(this.uiType, 3, false);
    }
}
