/*
 * Assembles one feed player: a PlayerView holding the renderer, an event bus, the media engine
 * drawing into that renderer, and a state wrapper over the engine. A bridge, the logic controllers
 * and the view controllers are created around the same bus and state and are not kept in fields
 * here. Outside callers reach the player through the bus or through the two direct calls,
 * postVisibility and seekTo.
 */
package com.tencent.moka.player.attachable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.mediaplayer.logic.MediaPlayerManager;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.player.PlayerEventBridge;
import com.tencent.moka.player.PlayerStateImpl;
import com.tencent.moka.player.PlayerUtils;
import com.tencent.moka.player.PlayerView;
import com.tencent.moka.player.UIType;
import com.tencent.moka.player.controller.ControllerFactory;
import com.tencent.moka.player.controller.ViewControllerFactory;
import com.tencent.moka.player.events.EnabledFlag;

import org.greenrobot.eventbus.EventBus;

/**
 * Feed 播放器：播放器视图、事件总线、媒体引擎及其控制器，控制器之间只通过事件总线通信
 */
public class FeedAttachablePlayer implements AttachablePlayer {

    private final PlayerView playerView;
    private final EventBus eventBus;
    private final MediaPlayerManager mediaPlayer;
    private final PlayerStateImpl playerState;

    public FeedAttachablePlayer(Context context, UIType uiType) {
        playerView = new PlayerView(context);
        VideoRenderer renderer = PlayerUtils.createPlayerView(context);
        // The renderer fills the player view, so the video takes the card's whole slot.
        playerView.addView((View) renderer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        eventBus = PlayerUtils.createEventBus();
        // The engine is given the same renderer that was just added to the view, so the renderer
        // must exist before the engine.
        mediaPlayer = new MediaPlayerManager(context, renderer);
        playerState = new PlayerStateImpl(mediaPlayer);
        // Created after the engine and state, because it takes both along with the bus.
        new PlayerEventBridge(mediaPlayer, eventBus, playerState);
        ControllerFactory.create(uiType, eventBus, playerState);
        ViewControllerFactory.create(uiType, context, eventBus, playerState, playerView);
    }

    @Override
    public View getView() {
        return playerView;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * 音量键：true 为加音量，false 为减音量
     */
    public void postVisibility(boolean volumeUp) {
        // Posts an EnabledFlag event carrying the given flag on this player's bus for whichever
        // controllers subscribe to it.
        PlayerUtils.postEvent(eventBus, new EnabledFlag(volumeUp));
    }

    public void seekTo(long position) {
        // The engine takes an int position, so the long is narrowed; a value above
        // Integer.MAX_VALUE wraps.
        mediaPlayer.seekTo((int) position);
    }
}
