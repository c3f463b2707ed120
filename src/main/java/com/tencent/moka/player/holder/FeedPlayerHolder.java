/*
 * Wraps a FeedAttachablePlayer for a feed card and subscribes itself to that player's bus. load
 * binds the video to the card found by page key and posts it to the controllers, and destroy
 * undoes this in order. Bus events are turned into the card's callbacks. Up events from the list
 * are forwarded to the player only when they land on its visible area.
 */
package com.tencent.moka.player.holder;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.player.Player;
import com.tencent.moka.player.PlayerStateImpl;
import com.tencent.moka.player.PlayerUtils;
import com.tencent.moka.player.attachable.AttachablePlayer;
import com.tencent.moka.player.attachable.FeedAttachablePlayer;
import com.tencent.moka.player.events.ControllerHolder;
import com.tencent.moka.player.events.ListenerHolder;
import com.tencent.moka.player.events.PlayerFormat;
import com.tencent.moka.player.events.PlayerSpeed;
import com.tencent.moka.player.events.PlayerSubtitle;
import com.tencent.moka.player.events.TouchEventHolder;
import com.tencent.moka.player.viewplay.PlayRequest;
import com.tencent.moka.player.viewplay.PlayableView;
import com.tencent.moka.player.viewplay.PlayerViewFinder;
import com.tencent.qqlive.callback.TouchCallbacks;

import org.greenrobot.eventbus.Subscribe;

/**
 * Feed 卡片的播放器：加载、停止、释放播放器，把列表上的点击交给播放器，并把循环与每秒的状态回调给卡片
 */
public class FeedPlayerHolder extends AbstractPlayerHolder implements TouchCallbacks.OnUpEventListener {

    /**
     * Supplied by the play request; it may be null, and each handler checks before calling it.
     */
    public interface Callback {
        /**
         * 视频播完一遍
         */
        void onLoopComplete();

        /**
         * 播放中每秒一次
         */
        void onPlayerChanged(PlayerStateImpl state, Player player);
    }

    private final PlayerViewFinder viewFinder;
    private final Callback callback;
    private final FeedAttachablePlayer player;
    /**
     * Reused by onUpEvent so each touch does not allocate a rectangle.
     */
    private final Rect hitRect = new Rect();
    /**
     * Last video passed to load; it stays null until a load succeeds.
     */
    private Player video;

    public FeedPlayerHolder(Context context, PlayerViewFinder viewFinder, PlayRequest request) {
        this.viewFinder = viewFinder;
        this.callback = request.getCallback();
        this.player = new FeedAttachablePlayer(context, request.getUiType());
        // Registering is needed for the @Subscribe handlers below to receive events; destroy
        // unregisters.
        player.getEventBus().register(this);
    }

    @Override
    public View getView() {
        return player.getView();
    }

    @Override
    public AttachablePlayer getPlayer() {
        return player;
    }

    /**
     * Feed 播放器不全屏，总是立即播放，两个标记不改变加载方式
     */
    @Override
    public boolean load(Player video, boolean fullScreen, boolean autoPlay) {
        // A null video returns false and leaves the previous video and the card unchanged.
        if (video == null) {
            return false;
        }
        this.video = video;
        // The card may have left the list, so a missing view is skipped while the video is still
        // posted to the controllers.
        PlayableView view = viewFinder.findViewByKey(getPageKey());
        if (view != null) {
            view.setPlayer2(video);
        }
        PlayerUtils.postEvent(player.getEventBus(), new ControllerHolder(video));
        return true;
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    @Override
    public void destroy() {
        // These events are posted before unregistering, while the bus is still set up; after
        // unregister the holder gets no more callbacks.
        PlayerUtils.postEvent(player.getEventBus(), new PlayerFormat());
        PlayerUtils.postEvent(player.getEventBus(), new PlayerSubtitle());
        player.getEventBus().unregister(this);
        PlayableView view = viewFinder.findViewByKey(getPageKey());
        if (view != null) {
            view.releasePlayer();
        }
        View playerView = player.getView();
        // Only a ViewGroup parent can remove the view; a view that is already detached is left
        // alone.
        if (playerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
    }

    /**
     * 列表收到的抬起事件落在播放器上时，交给播放器的点击控制
     */
    @Override
    public void onUpEvent(MotionEvent event) {
        View playerView = player.getView();
        // Forwards only when the player is shown, has a visible rectangle, and the raw touch point
        // falls inside it.
        if (playerView.isShown() && playerView.getGlobalVisibleRect(hitRect)
                && hitRect.contains((int) event.getRawX(), (int) event.getRawY())) {
            PlayerUtils.postEvent(player.getEventBus(), new TouchEventHolder(event));
        }
    }

    @Subscribe
    public void onLoopEvent(PlayerSpeed event) {
        if (callback != null) {
            callback.onLoopComplete();
        }
    }

    @Subscribe
    public void onTickEvent(ListenerHolder event) {
        if (callback != null) {
            // Passes the last loaded video, which is null if a tick arrives before any load.
            callback.onPlayerChanged(event.getListener(), video);
        }
    }
}
