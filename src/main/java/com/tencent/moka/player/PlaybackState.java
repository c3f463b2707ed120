/*
 * Mutable holder for one playback's url, timing values and UI flags, with plain getters and
 * setters except setBufferPosition. The fields without modifiers are package-visible, so classes
 * in this package can write them without going through the setters.
 */
package com.tencent.moka.player;

public class PlaybackState {
    String url;
    long position;
    long duration;
    long bufferPosition;   // 毫秒
    boolean playing;
    int seconds;

    private boolean fullscreen;
    /**
     * Playback starts out enabled and unlocked, and fullscreen defaults to false.
     */
    private boolean enabled = true;
    private boolean locked = false;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public long getBufferPosition() {
        return bufferPosition;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setBufferPosition(long bufferPosition) {
        this.bufferPosition = bufferPosition;
        // Keeps seconds as the buffer position in whole seconds, truncated by integer division:
        // 2750 ms gives 2. A later setSeconds call can replace it.
        this.seconds = (int)(bufferPosition/1000);
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
