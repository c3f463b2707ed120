package com.tencent.moka.player.events;

import android.support.annotation.Nullable;

import com.tencent.moka.player.PlayerStateImpl;

public class ListenerHolder {
    private PlayerStateImpl listener;

    /**
     * Sets the listener.
     *
     * @param listener The listener to be notified.
     */
    public void setListener(@Nullable PlayerStateImpl listener) {
        // Holds at most one listener. Setting replaces the previous one, and null clears it.
        this.listener = listener;
    }

    /**
     * Gets the listener.
     */
    @Nullable
    public PlayerStateImpl getListener() {
        return listener;
    }

}
