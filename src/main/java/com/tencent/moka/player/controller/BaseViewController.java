/*
 * Adds a view step to that base: after bus registration the constructor calls bindView, which
 * therefore runs before the subclass's own field initializers and constructor body.
 */
package com.tencent.moka.player.controller;

import com.tencent.moka.player.PlayerState;
import com.tencent.moka.player.PlayerView;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseViewController extends BaseController {
    public BaseViewController(EventBus eventBus,
            PlayerState player, PlayerView playerView) {
        super(eventBus, player);
        bindView(playerView);
    }

    protected abstract void bindView(PlayerView playerView);
}
