/*
 * Shows and hides the player's error overlay. A PlayerHolder error is fanned out into three bus
 * events that hide every controller's overlay, send a PlayerFormat event and then show formatted
 * error text. A load event hides the overlay again and remembers the video, so the overlay's retry
 * can reload it.
 */
package com.tencent.moka.player.controller.ui;

import android.content.Context;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.error.ErrorManager;
import com.tencent.moka.player.ErrorInfo;
import com.tencent.moka.player.Player;
import com.tencent.moka.player.PlayerState;
import com.tencent.moka.player.PlayerView;
import com.tencent.moka.player.TimeFormatter;
import com.tencent.moka.player.controller.BaseViewController;
import com.tencent.moka.player.controller.view.ErrorDisplay;
import com.tencent.moka.player.events.ControllerHolder;
import com.tencent.moka.player.events.PlayerError;
import com.tencent.moka.player.events.PlayerFormat;
import com.tencent.moka.player.events.PlayerHolder;
import com.tencent.moka.player.events.PlayerReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ErrorController extends BaseViewController implements ErrorDisplay.ErrorListener {
    private Player videoInfo;
    private ErrorDisplay errorView;
    private TimeFormatter errorFormatter = ErrorManager.getInstance();

    public ErrorController(EventBus eventBus,
            PlayerState player, PlayerView playerView) {
        super(eventBus, player, playerView);
    }

    @Override
    protected void bindView(PlayerView playerView) {
        Context context = playerView.getContext();

        // Inflating with playerView as root appends the error layout as a child of the player
        // view, which is where findViewById then looks.
        View.inflate(context, R.layout.layout_player_ui_error, playerView);

        errorView = (ErrorDisplay) playerView.findViewById(R.id.player_ui_error);
        errorView.setErrorListener(this);
    }

    @Subscribe
    public void onLoadVideoEvent(ControllerHolder event) {
        videoInfo = event.getController();
        hideError();
    }

    @Subscribe
    public void onErrorEvent(PlayerHolder event) {
        // Plain @Subscribe delivers on the posting thread in order, so the PlayerError hide clears
        // every overlay, this one included, before the PlayerReference makes this controller show
        // the error.
        postEvent(new PlayerError());
        postEvent(new PlayerFormat());
        postEvent(new PlayerReference(event.player));
    }

    @Subscribe
    public void onHideControllerEvent(PlayerError event) {
        hideError();
    }

    @Subscribe
    public void onShowErrorEvent(PlayerReference event) {
        showError(event.player);
    }

    private void showError(ErrorInfo errorInfo) {
        int modError = errorInfo.modError;
        int realError = errorInfo.realError;

        // The formatter turns the two codes into display text; both raw codes go to the view as
        // well.
        String errorText = errorFormatter.format(modError, realError);

        errorView.showError(errorText, modError, realError);
    }

    private void hideError() {
        errorView.setVisibility(false);
    }

    @Override
    public void onRetry() {
        // Re-posting the last load event makes every subscribed controller run its load handler
        // again; with no video loaded yet, the retry does nothing.
        if (videoInfo != null) {
            postEvent(new ControllerHolder(videoInfo));
        }
    }
}
