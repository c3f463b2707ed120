/*
 * Holds a score string at JCE tag 0, which is required on decode, and an optional wording string
 * at tag 1.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MarkScore extends JceStruct {
    public String score = "";
    public String scoreWording = "";

    public MarkScore() {
    }

    public MarkScore(String score, String scoreWording) {
        this.score = score;
        this.scoreWording = scoreWording;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.score, 0);
        // scoreWording is skipped when null, while score is written unconditionally.
        if (this.scoreWording != null) {
            out.write(this.scoreWording, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.score = in.readString(0, true);
        this.scoreWording = in.readString(1, false);
    }
}
