/*
 * Keeps the visible and ready flags in fields but reads duration and position live from the media
 * player manager on every call.
 */
package com.tencent.moka.player;

import com.tencent.moka.mediaplayer.logic.MediaPlayerManager;

public class PlayerStateImpl implements PlayerState {
    private MediaPlayerManager playerManager;
    private boolean visible;
    private boolean ready;

    public PlayerStateImpl(MediaPlayerManager playerManager) {
        this.playerManager = playerManager;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public long getDuration() {
        return playerManager.getDuration();
    }

    public long getPosition() {
        // The position comes from getCurrentPosition2 on each call and is never cached.
        return playerManager.getCurrentPosition2();
    }
}
