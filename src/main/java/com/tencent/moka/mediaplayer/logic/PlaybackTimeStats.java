/*
 * Holds one playback's counters and timings, filled through setters; reset returns them to zero so
 * the object can serve the next playback, and release does nothing beyond reset.
 */
package com.tencent.moka.mediaplayer.logic;

/**
 * 记录播放过程中的一些时间等统计信息
 *
 */
public class PlaybackTimeStats {
    private int errorCount = 0;
    private int retryCount = 0;
    private long bufferTime = 0;

    private long loadTime;
    private long seekTime;
    private long playTime;

    private long startTime = 0;
    private long endTime = 0;
    private long pauseTime = 0;

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    private long startDelay;
    private long playerOpenTime;

    /** The time from the play request to prepared, less the player's own open time. */
    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setPlayerOpenTime(long playerOpenTime) {
        this.playerOpenTime = playerOpenTime;
    }

    public void release() {
        reset();
    }

    /**
     * Clears the counters and the load, seek, play, start, end and pause times, but leaves
     * startDelay and playerOpenTime at their last values until they are set again.
     */
    public void reset() {
        errorCount = 0;
        retryCount = 0;
        bufferTime = 0;
        loadTime = 0;
        seekTime = 0;
        playTime = 0;
        startTime = 0;
        endTime = 0;
        pauseTime = 0;
    }
}
