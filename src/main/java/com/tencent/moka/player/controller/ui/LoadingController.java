/*
 * Drives the loading spinner and the poster for the player. A load event shows the poster and the
 * spinner at once, while buffering shows the spinner only after 600 ms. Prepared, buffering-end
 * and hide events remove it. The delayed show is one Runnable on a main-looper Handler, so every
 * hide cancels it first.
 */
package com.tencent.moka.player.controller.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.tencent.moka.R;
import com.tencent.moka.player.Player;
import com.tencent.moka.player.PlayerState;
import com.tencent.moka.player.PlayerView;
import com.tencent.moka.player.controller.BaseViewController;
import com.tencent.moka.player.events.ControllerHolder;
import com.tencent.moka.player.events.PlayerConfig;
import com.tencent.moka.player.events.PlayerError;
import com.tencent.moka.player.events.PlayerStatus;
import com.tencent.moka.player.events.PlayerTrack;
import com.tencent.qqlive.logger.Logger;
import com.tencent.moka.utils.handler.AnimationEndListener;
import com.tencent.qqlive.imagelib.view.TXImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoadingController extends BaseViewController {
    private Player videoInfo;
    private ImageView loadingIcon;
    private AnimationDrawable loadingAnimation;
    private TXImageView posterView;

    /**
     * Bound to the main looper, so the delayed show runs on the UI thread whichever thread posted
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };

    public LoadingController(EventBus eventBus,
            PlayerState player, PlayerView playerView) {
        super(eventBus, player, playerView);
    }

    @Override
    protected void bindView(PlayerView playerView) {
        Context context = playerView.getContext();

        View.inflate(context, R.layout.layout_player_ui_loading, playerView);
        loadingIcon = (ImageView) playerView.findViewById(R.id.player_ui_loading);
        loadingAnimation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.player_loading);

        posterView = (TXImageView) playerView.findViewById(R.id.player_ui_poster);
    }

    @Subscribe
    public void onLoadVideoEvent(ControllerHolder event) {
        videoInfo = event.getController();
        // %08x prints the instance hash as eight hex digits, which tells apart log lines from
        // several player views.
        Logger.infoFormatted("LoadingController", "%08x.onLoadVideoEvent: videoInfo %s null", hashCode(),
                ((videoInfo == null) ? "is" : "not"));
        if (videoInfo != null) {
            posterView.setVisibility(View.VISIBLE);
            // The poster stays up until the prepared event fades it out or a hide event removes
            // it.
            posterView.setImageUrl(videoInfo.getPosterUrl(), R.drawable.pic_bkd_default);
        }
        showLoading();
    }

    @Subscribe
    public void onVideoPreparedEvent(PlayerTrack event) {
        hideLoading();
        fadeOut(posterView, 200L);
    }

    /**
     * An AlphaAnimation changes only how the view is drawn, not its state, so without the end
     * listener the view would be drawn opaque again after the fade; setting GONE keeps it hidden.
     */
    private void fadeOut(final View view, long duration) {
        Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        a.setDuration(duration);
        view.startAnimation(a);
    }

    @Subscribe
    public void onBufferingEvent(PlayerStatus event) {
        startDelayedLoading();
    }

    @Subscribe
    public void onBufferingEndEvent(PlayerConfig event) {
        hideLoading();
    }

    @Subscribe
    public void onHideControllerEvent(PlayerError event) {
        hideLoading();
        // Unlike the prepared path, here the poster is removed at once, with no fade.
        posterView.setVisibility(View.GONE);
    }

    /**
     * Removing before posting restarts the 600 ms window, so repeated buffering events leave one
     * pending show. If buffering ends after, for example, 400 ms, hideLoading drops the task and
     * no spinner appears.
     */
    private void startDelayedLoading() {
        Logger.infoFormatted("LoadingController", "%08x.startLoading", hashCode());
        handler.removeCallbacks(showLoadingTask);
        handler.postDelayed(showLoadingTask, 600L);
    }

    private void showLoading() {
        Logger.infoFormatted("LoadingController", "%08x.startLoadingDirectly", hashCode());
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.setImageDrawable(loadingAnimation);
        loadingAnimation.start();
    }

    private void hideLoading() {
        Logger.infoFormatted("LoadingController", "%08x.stopLoading", hashCode());
        // Dropping the pending show here stops a delayed task from bringing the spinner back after
        // loading has ended.
        handler.removeCallbacks(showLoadingTask);

        loadingAnimation.stop();
        loadingIcon.setImageDrawable(null);
        loadingIcon.setVisibility(View.GONE);
    }

}
