/*
 * Pairs two long values, effectStartTime and effectEndTime, exchanged with a JCE stream under
 * numbers 0 and 1. Both default to 0 and neither read call passes true. As primitives, both are
 * written every time, so writeTo has no skip path like the classes that hold strings.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ServerOperOptions extends JceStruct {
    public long effectEndTime;
    public long effectStartTime;

    public ServerOperOptions() {
        this.effectStartTime = 0;
        this.effectEndTime = 0;
    }

    public final void readFrom(JceInputStream inputStream) {
        this.effectStartTime = inputStream.a(this.effectStartTime, 0, false);
        this.effectEndTime = inputStream.a(this.effectEndTime, 1, false);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.effectStartTime, 0);
        outputStream.a(this.effectEndTime, 1);
    }

    public ServerOperOptions(long effectStartTime, long effectEndTime) {
        this.effectStartTime = 0;
        this.effectEndTime = 0;
        this.effectStartTime = effectStartTime;
        this.effectEndTime = effectEndTime;
    }
}
