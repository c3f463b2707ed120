/*
 * Wraps one ErrorInfo in the public final field player, set by the constructor.
 */
package com.tencent.moka.player.events;

import com.tencent.moka.player.ErrorInfo;

public class PlayerReference {
    public final ErrorInfo player;

    public PlayerReference(ErrorInfo controller) {
        this.player = controller;
    }
}
