/*
 * Creates the non-view controllers for a UI type: Feed gets a FeedController and other types get
 * nothing. No reference is kept here, because the bus registration in the constructor holds the
 * instance.
 */
package com.tencent.moka.player.controller;

import com.tencent.moka.player.PlayerState;
import com.tencent.moka.player.UIType;
import com.tencent.moka.player.controller.logic.FeedController;

import org.greenrobot.eventbus.EventBus;

public class ControllerFactory {
    public static void create(UIType type, EventBus eventBus, PlayerState player) {
        switch (type) {
            case Feed:
                createFeed(eventBus, player);
                break;
            default:
                break;
        }
    }

    private static void createFeed(EventBus eventBus, PlayerState player) {
        new FeedController(eventBus, player);
    }
}
