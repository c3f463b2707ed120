/*
 * Carries the caller config as four always-written int fields under tags 0 to 3 in the JCE
 * encoding.
 */
package com.tencent.tmassistantsdk.notification.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The caller config (config type 2): on/off, first delay, interval (seconds) and last hour.
 */
public final class ActiveProcessConfig extends JceStruct {
    public int switchStatus = 0;
    public int delayTime = 0;
    public int interval = 0;
    public int endTime = 0;

    public ActiveProcessConfig() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.switchStatus, 0);
        _os.write(this.delayTime, 1);
        _os.write(this.interval, 2);
        _os.write(this.endTime, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each read passes the field's current value as default with required false, so a missing
        // tag keeps 0 or whatever the field held; a config without tag 2 leaves interval
        // unchanged.
        this.switchStatus = _is.read(this.switchStatus, 0, false);
        this.delayTime = _is.read(this.delayTime, 1, false);
        this.interval = _is.read(this.interval, 2, false);
        this.endTime = _is.read(this.endTime, 3, false);
    }
}
