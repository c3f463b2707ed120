/*
 * Manages a poster overlay tied to network state. It listens to NetworkStateMonitor from
 * construction until the PlayerSubtitle release event, and it remembers the video from the last
 * load event. Connect and disconnect callbacks become overlay visibility plus a PlayerFormat event
 * or a reload. Tapping the overlay also reloads.
 */
package com.tencent.moka.player.controller.ui;

import android.content.Context;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.player.Player;
import com.tencent.moka.player.PlayerState;
import com.tencent.moka.player.PlayerView;
import com.tencent.moka.player.controller.BaseViewController;
import com.tencent.moka.player.controller.view.Interactable;
import com.tencent.moka.player.controller.view.InteractableFrameLayout;
import com.tencent.moka.player.events.ControllerHolder;
import com.tencent.moka.player.events.PlayerError;
import com.tencent.moka.player.events.PlayerFormat;
import com.tencent.moka.player.events.PlayerSubtitle;
import com.tencent.moka.player.playback.PlaybackNetworkManager;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.NetworkStateMonitor;
import com.tencent.qqlive.imagelib.view.TXImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NetworkController extends BaseViewController
        implements NetworkStateMonitor.NetworkStateCallback {
    private Player videoInfo;
    private InteractableFrameLayout rootLayout;
    private TXImageView posterView;

    public NetworkController(EventBus eventBus, PlayerState player,
            PlayerView playerView) {
        super(eventBus, player, playerView);
        NetworkStateMonitor.getInstance().addListener(this);
    }

    @Override
    protected void bindView(PlayerView playerView) {
        Context context = playerView.getContext();
        View.inflate(context, R.layout.layout_player_ui_network, playerView);
        rootLayout = (InteractableFrameLayout) playerView.findViewById(R.id.player_ui_network_root);
        rootLayout.setInteractListener(new Interactable.InteractListener() {
            @Override
            public void onInteract() {
                // A tap with no video loaded does nothing. Otherwise it re-posts the load event,
                // which also hides this overlay through onLoadVideoEvent, and asks
                // PlaybackNetworkManager for its tip.
                if (videoInfo != null) {
                    postEvent(new ControllerHolder(videoInfo));
                    PlaybackNetworkManager.getInstance().showNetworkTip();
                }
            }
        });
        posterView = (TXImageView) rootLayout.findViewById(R.id.player_ui_network_poster);
        posterView.setFadeDuration(0);
    }

    @Subscribe
    public void onLoadVideoEvent(ControllerHolder holder) {
        videoInfo = holder.getController();
        showPoster(videoInfo);
        hideNetworkView();
    }

    @Subscribe
    public void onHideControllerEvent(PlayerError event) {
        hideNetworkView();
    }

    @Subscribe
    public void onReleaseEvent(PlayerSubtitle event) {
        NetworkStateMonitor.getInstance().removeListener(this);
    }

    private void showPoster(Player video) {
        if (video != null) {
            posterView.setImageUrl(video.getPosterUrl(), R.drawable.pic_bkd_default);
        }
    }

    private void setNetworkState(final boolean available) {
        // The view change and the event posts happen inside the posted Runnable, so they apply
        // when MokaApplication runs it, not during the network callback itself.
        MokaApplication.post(new Runnable() {
            @Override
            public void run() {
                // Visibility follows available directly: true makes the overlay visible and false
                // hides it.
                AppUIUtils.setViewVisible(rootLayout, available);
                if (available) {
                    postEvent(new PlayerFormat());
                } else if (videoInfo != null && !player.isVisible()) {
                    postEvent(new ControllerHolder(videoInfo));
                }
            }
        });
    }

    /**
     * Called on load and hide events whatever the network state is.
     */
    private void hideNetworkView() {
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkConnected() {
        setNetworkState(true);
    }

    @Override
    public void onNetworkDisconnected() {
        setNetworkState(false);
    }
}
