/*
 * Attaches the overlay controllers for a UI type to one player view, all sharing the same bus and
 * player state. Feed gets five controllers and other types get none.
 */
package com.tencent.moka.player.controller;

import android.content.Context;

import com.tencent.moka.player.PlayerState;
import com.tencent.moka.player.PlayerView;
import com.tencent.moka.player.UIType;
import com.tencent.moka.player.controller.ui.ErrorController;
import com.tencent.moka.player.controller.ui.LoadingController;
import com.tencent.moka.player.controller.ui.NetworkController;
import com.tencent.moka.player.controller.ui.SoundController;
import com.tencent.moka.player.controller.ui.TapController;

import org.greenrobot.eventbus.EventBus;

public class ViewControllerFactory {
    public static void create(UIType type,
            Context context, EventBus eventBus, PlayerState player,
            PlayerView playerView) {
        switch (type) {
            case Feed:
                createFeedViews(eventBus, player, playerView);
                break;
            default:
                break;
        }
    }

    private static void createFeedViews(EventBus eventBus, PlayerState player,
            PlayerView playerView) {
        // Order matters: Loading, Sound, Network and Error each inflate their layout into
        // playerView in turn, so the error layout is the last child, and TapController, scanning
        // from the last child, offers a tap to it first.
        new TapController(eventBus, player, playerView);

        new LoadingController(eventBus, player, playerView);

        new SoundController(eventBus, player, playerView);

        new NetworkController(eventBus, player, playerView);

        new ErrorController(eventBus, player, playerView);
    }
}
