/*
 * Shared base of the player controllers: it keeps the EventBus and PlayerState and registers the
 * new instance on the bus in the constructor, so its subscriber methods receive events from then
 * on.
 */
package com.tencent.moka.player.controller;

import com.tencent.moka.player.PlayerState;
import com.tencent.moka.player.PlayerUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseController {
    protected EventBus eventBus;
    protected final PlayerState player;

    public BaseController(EventBus eventBus,
            PlayerState player) {
        this.player = player;
        this.eventBus = eventBus;
        this.eventBus.register(this);
    }

    protected void postEvent(Object holder) {
        PlayerUtils.postEvent(eventBus, holder);
    }
}
