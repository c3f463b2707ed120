/*
 * Pairs a Poster under tag 0 with an optional MKStyleConfig under tag 1 and moves them through
 * JCE. The poster is required on read and written with no null check; the style config is skipped
 * when null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKRankInfo extends JceStruct {
    /**
     * Both static instances are type samples, so readFrom can decode tag 0 into a Poster and tag 1
     * into an MKStyleConfig.
     */
    static Poster cache_poster = new Poster();
    static MKStyleConfig cache_styleConfig = new MKStyleConfig();
    public MKStyleConfig styleConfig = null;
    public Poster poster = null;

    public MKRankInfo() {
    }

    public MKRankInfo(Poster poster, MKStyleConfig styleConfig) {
        this.poster = poster;
        this.styleConfig = styleConfig;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.poster, 0);
        if (this.styleConfig != null) {
            out.write(this.styleConfig, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.poster = (Poster) in.read(cache_poster, 0, true);
        this.styleConfig = (MKStyleConfig) in.read(cache_styleConfig, 1, false);
    }
}
