/*
 * One row of templated content: lineId, groupId, a nested TempletItem and a long increaseId,
 * numbered 0 to 3. readFrom passes true for the first three and false for increaseId, and uses the
 * shared static cache_item for the nested read. writeTo has no null checks, so it emits all four
 * every time, including item, which defaults to null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TempletLine extends JceStruct {
    static TempletItem cache_item;
    public String groupId;
    public long increaseId;
    public TempletItem item;
    public String lineId;

    static {
        cache_item = new TempletItem();
    }

    public TempletLine() {
        this.lineId = "";
        this.groupId = "";
        this.item = null;
        this.increaseId = 0;
    }

    public final void readFrom(JceInputStream inputStream) {
        this.lineId = inputStream.a(0, true);
        this.groupId = inputStream.a(1, true);
        this.item = (TempletItem) inputStream.a(cache_item, 2, true);
        this.increaseId = inputStream.a(this.increaseId, 3, false);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.lineId, 0);
        outputStream.a(this.groupId, 1);
        outputStream.a(this.item, 2);
        outputStream.a(this.increaseId, 3);
    }

    /**
     * Resets and then assigns from the arguments, so a null item given here is kept and later
     * passed to the stream by writeTo.
     */
    public TempletLine(String lineId, String groupId, TempletItem item, long increaseId) {
        this.lineId = "";
        this.groupId = "";
        this.item = null;
        this.increaseId = 0;
        this.lineId = lineId;
        this.groupId = groupId;
        this.item = item;
        this.increaseId = increaseId;
    }
}
