/*
 * Carries one cut range. Applying a new cut replaces the previous one in the list.
 */
package com.tencent.moka.commands;

/**
 * 截取片段中 start 到 end 的一段（源视频时间，毫秒）
 */
public class CutCommand extends Command {
    private long start;
    private long end;

    public CutCommand(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
