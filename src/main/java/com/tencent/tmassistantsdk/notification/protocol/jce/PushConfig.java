/*
 * Encodes the push config under tags 0 to 6: the switched-on type list and a string list are
 * optional and skipped when null, while the five ints for first delay, interval, start and end
 * hour and daily limit are always written.
 */
package com.tencent.tmassistantsdk.notification.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * The push config (config type 1): the push types switched on, first delay, interval (seconds), hours of the day, daily limit.
 */
public final class PushConfig extends JceStruct {
    /**
     * One-entry templates that tell the decoder to build Integer and String lists for tags 0 and
     * 6.
     */
    static ArrayList<Integer> cache_switchList = new ArrayList<>();
    static ArrayList<String> cache_romWhiteList = new ArrayList<>();

    static {
        cache_switchList.add(0);
        cache_romWhiteList.add("");
    }

    public ArrayList<Integer> switchList = null;
    public int delayTime = 0;
    public int interval = 0;
    public int startTime = 0;
    public int endTime = 0;
    public int upperTimes = 0;
    public ArrayList<String> romWhiteList = null;

    public PushConfig() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.switchList != null) {
            _os.write(this.switchList, 0);
        }
        _os.write(this.delayTime, 1);
        _os.write(this.interval, 2);
        _os.write(this.startTime, 3);
        _os.write(this.endTime, 4);
        _os.write(this.upperTimes, 5);
        if (this.romWhiteList != null) {
            _os.write(this.romWhiteList, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each int read passes its current value as default, so a config that leaves out tag 5
        // keeps upperTimes at 0 on a fresh instance.
        this.switchList = (ArrayList<Integer>) _is.read(cache_switchList, 0, false);
        this.delayTime = _is.read(this.delayTime, 1, false);
        this.interval = _is.read(this.interval, 2, false);
        this.startTime = _is.read(this.startTime, 3, false);
        this.endTime = _is.read(this.endTime, 4, false);
        this.upperTimes = _is.read(this.upperTimes, 5, false);
        this.romWhiteList = (ArrayList<String>) _is.read(cache_romWhiteList, 6, false);
    }
}
