/*
 * Wraps one ErrorInfo in the public final field player, set by the constructor.
 */
package com.tencent.moka.player.events;

import com.tencent.moka.player.ErrorInfo;

public class PlayerHolder {
    public final ErrorInfo player;

    public PlayerHolder(ErrorInfo controller) {
        this.player = controller;
    }
}
