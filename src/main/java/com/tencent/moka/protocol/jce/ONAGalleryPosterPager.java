/*
 * Holds a Poster list with an ad type byte, an int key and two strings, mapped to tags 0 to 4 by
 * writeTo and readFrom. cache_posterList, seeded with one Poster, is the shared template for the
 * list read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class ONAGalleryPosterPager extends JceStruct {
    static ArrayList<Poster> cache_posterList = new ArrayList<>();
    public byte adType = 0;
    public int adKey = 0;
    public ArrayList<Poster> posterList = null;
    public String extension = "";
    public String adSerialNumber = "";

    public ONAGalleryPosterPager() {
    }

    static {
        cache_posterList.add(new Poster());
    }

    public ONAGalleryPosterPager(byte adType, int adKey, ArrayList<Poster> posterList, String extension, String adSerialNumber) {
        this.adType = adType;
        this.adKey = adKey;
        this.posterList = posterList;
        this.extension = extension;
        this.adSerialNumber = adSerialNumber;
    }

    @Override
    public void writeTo(d _os) {
        // adType is a byte and goes through b rather than a. adKey at tag 1 is always passed,
        // while the list and the strings are passed only when non-null.
        _os.b(this.adType, 0);
        _os.a(this.adKey, 1);
        if (this.posterList != null) {
            _os.a(this.posterList, 2);
        }
        if (this.extension != null) {
            _os.a(this.extension, 3);
        }
        if (this.adSerialNumber != null) {
            _os.a(this.adSerialNumber, 4);
        }
    }

    @Override
    public void readFrom(c _is) {
        // Every read here passes false as the last argument, tag 0 included, unlike sibling
        // structs such as ONAMultPoster, which pass true for tag 0.
        this.adType = _is.a(this.adType, 0, false);
        this.adKey = _is.a(this.adKey, 1, false);
        this.posterList = (ArrayList) _is.a((Object) cache_posterList, 2, false);
        this.extension = _is.a(3, false);
        this.adSerialNumber = _is.a(4, false);
    }
}
