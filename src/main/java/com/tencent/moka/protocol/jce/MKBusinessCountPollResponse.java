/*
 * Carries the poll reply under JCE tags 0 to 2: an error code, a long count and the gap before the
 * next poll. The error code and count are required on read; nextPollGap is optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKBusinessCountPollResponse extends JceStruct {
    public long count = 0;
    public int errCode = 0;
    public int nextPollGap = 0;

    public MKBusinessCountPollResponse() {
    }

    public MKBusinessCountPollResponse(int errCode, long count, int nextPollGap) {
        this.errCode = errCode;
        this.count = count;
        this.nextPollGap = nextPollGap;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        out.write(this.count, 1);
        out.write(this.nextPollGap, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.count = in.read(this.count, 1, true);
        // When tag 2 is absent, the current value is returned as the fallback, so a fresh instance
        // reads 0.
        this.nextPollGap = in.read(this.nextPollGap, 2, false);
    }
}
