/*
 * Base fragment that owns an optional ViewPlayController and drives it from the fragment
 * lifecycle. A subclass calls bindPlayerContainerView to create the controller for a container and
 * hand it to its PlayDataSource. Becoming visible starts a delayed traversal, becoming invisible
 * calls releaseAll, and onDestroyView destroys the controller and clears the field. Between attach
 * and detach the fragment listens to NetworkStateMonitor. Volume keys are forwarded only while the
 * inherited fragmentVisible flag is true.
 */
package com.tencent.moka.fragment;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.player.attachable.AttachablePlayer;
import com.tencent.moka.player.attachable.FeedAttachablePlayer;
import com.tencent.moka.player.holder.AbstractPlayerHolder;
import com.tencent.moka.player.layout.ViewGroupAccessor;
import com.tencent.moka.player.layout.ViewGroupWrapperFactory;
import com.tencent.qqlive.logger.Logger;
import com.tencent.moka.player.viewplay.PlayDataSource;
import com.tencent.moka.player.viewplay.ViewPlayController;
import com.tencent.moka.utils.NetworkStateMonitor;

import java.util.Collection;

/**
 * 放视频播放的Fragment
 */

public class PlayerFragment extends CommonFragment implements NetworkStateMonitor.NetworkStateCallback {


    /**
     * Null until a bind succeeds and again after releasePlayer, so every use checks for null
     * first.
     */
    protected ViewPlayController player;

    /**
     * A controller is created only when the factory returns an accessor for root. If it returns
     * null, player is left unchanged and dataSource gets no controller. The log prints 0 as the
     * controller hash when player is null.
     */
    protected final void bindPlayerContainerView(ViewGroup root, final PlayDataSource dataSource) {
        ViewGroupAccessor accessor = ViewGroupWrapperFactory.create(root);
        if (accessor != null) {
            player = new ViewPlayController(getContext(), accessor, 1);
            dataSource.setPlayController(player);
        }
        Logger.infoFormatted("PlayerFragment", "%08x, %s.bindPlayerContainerView: controller = %08x",
                this.hashCode(), getClass().getSimpleName(), player == null ? 0 : player.hashCode());
    }

    /**
     * Only channelId 0 triggers an immediate start; every other value is ignored.
     */
    public void onScreenStateChanged(int channelId) {
        if (channelId == 0) {
            startPlayer();
        }
    }

    public void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Runs a traversal immediately, while startPlayerDelayed asks the controller for a delayed
     * one.
     */
    protected final void startPlayer() {
        Logger.infoFormatted("PlayerFragment", "%08x, %s.performTraversal",
                this.hashCode(), getClass().getSimpleName());
        if (player != null) {
            player.performTraversal();
        }
    }

    protected final void startPlayerDelayed() {
        Logger.infoFormatted("PlayerFragment", "%08x, %s.performTraversalDelay",
                this.hashCode(), getClass().getSimpleName());
        if (player != null) {
            player.performTraversalDelayed();
        }

    }

    /**
     * This works like startPlayerDelayed, but does nothing unless fragmentVisible is true.
     */
    protected final void startPlayerIfReady() {
        Logger.infoFormatted("PlayerFragment", "%08x, %s.performTraversalDelayIfReady, fragmentVisible = %b",
                this.hashCode(), getClass().getSimpleName(), fragmentVisible);
        if (player != null && fragmentVisible) {
            player.performTraversalDelayed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is registered here and removed in onDetach, so network callbacks only
        // arrive while the fragment is attached.
        NetworkStateMonitor.getInstance().addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NetworkStateMonitor.getInstance().removeListener(this);
    }

    @CallSuper
    @Override
    public void onFragmentInvisible() {
        Logger.infoFormatted("PlayerFragment", "%08x, %s.onFragmentInvisible", this.hashCode(), getClass().getSimpleName());
        super.onFragmentInvisible();
        // releaseAll keeps the controller, so a later onFragmentVisible can start it again. Only
        // releasePlayer destroys it.
        if (player != null) {
            player.releaseAll();
        }
    }

    @CallSuper
    @Override
    public void onFragmentVisible() {
        Logger.infoFormatted("PlayerFragment", "%08x, %s.onFragmentVisible", this.hashCode(), getClass().getSimpleName());
        super.onFragmentVisible();
        startPlayerDelayed();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
    }

    protected void releasePlayer() {
        if (player != null) {
            // Nulling the field after destroy turns later start, pause and volume calls into
            // no-ops.
            player.destroy();
            player = null;
        }
    }

    /**
     * Key events are ignored unless fragmentVisible is true. Keys other than the two volume keys
     * are also ignored.
     */
    public void onKeyEvent(int keyCode, KeyEvent event) {
        if (!fragmentVisible) {
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                onVolumeKey(true);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                onVolumeKey(false);
                break;
        }
    }

    /**
     * For each holder the controller tracks, the volume direction is passed to postVisibility, but
     * only when the holder's player is a FeedAttachablePlayer. Other holder types are skipped.
     */
    private void onVolumeKey(boolean volumeUp) {
        if (player != null) {
            Collection<AbstractPlayerHolder> holderList = player.getAllWrappers();
            for (AbstractPlayerHolder holder : holderList) {
                AttachablePlayer attachable = holder.getPlayer();
                if (attachable instanceof FeedAttachablePlayer) {
                    FeedAttachablePlayer realPlayer = (FeedAttachablePlayer) attachable;
                    realPlayer.postVisibility(volumeUp);
                }
            }
        }
    }


    @Override
    public void onNetworkConnected() {
        postPlayerAction(true);
    }

    @Override
    public void onNetworkDisconnected() {
        postPlayerAction(false);
    }

    /**
     * The check runs in a Runnable handed to MokaApplication.post. Only a disconnect acts, calling
     * startPlayerIfReady. A connect posts a Runnable that does nothing.
     */
    private void postPlayerAction(final boolean isConnected) {
        MokaApplication.post(new Runnable() {
            @Override
            public void run() {
                if (!isConnected) {
                    startPlayerIfReady();
                }
            }
        });
    }
}
