/*
 * Span from start to end whose duration is computed once in the constructor, so later writes to
 * the public start or end leave it stale. isValid passes (5,10) and fails (0,0); contains includes
 * both ends, so 10 lies in (5,10).
 */
package com.tencent.moka.mediaplayer.composition.api;

import java.io.Serializable;

public class TimeRange implements Serializable {

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
        this.duration = end - start;
    }

    public long start = 0;
    public long end = 0;
    public long duration = 0;

    public boolean isValid() {
        return start >= 0 && end > 0 && start < end;
    }

    public boolean contains(long time) {
        return time >= start && time <= end;
    }
}
