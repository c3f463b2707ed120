/*
 * Runs a once-per-second timer for the feed player while a video is loaded. A ControllerHolder
 * load event starts it, a PlayerFormat event stops it, and each tick posts a ListenerHolder
 * carrying the player state. The timer is a single HideRunnable posted through MokaApplication,
 * and the two flags decide in updateHide whether it should be pending.
 */
package com.tencent.moka.player.controller.logic;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.player.PlayerState;
import com.tencent.moka.player.PlayerStateImpl;
import com.tencent.moka.player.controller.BaseController;
import com.tencent.moka.player.events.ControllerHolder;
import com.tencent.moka.player.events.ListenerHolder;
import com.tencent.moka.player.events.PlayerFormat;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FeedController extends BaseController {
    private boolean videoLoaded = false;
    private boolean canAutoHide = true;

    /**
     * One instance is reused, so removeCallbacks can find and drop exactly the task that is
     * pending.
     */
    private HideRunnable hideTask = new HideRunnable(this);

    public FeedController(EventBus eventBus, PlayerState player) {
        super(eventBus, player);
    }

    @Subscribe
    public void onLoadVideoEvent(ControllerHolder event) {
        videoLoaded = true;
        canAutoHide = true;
        updateHide();
    }

    @Subscribe
    public void onStopEvent(PlayerFormat event) {
        videoLoaded = false;
        updateHide();
    }

    private void updateHide() {
        if (videoLoaded && canAutoHide) {
            rescheduleHide();
        } else {
            cancelHide();
        }
    }

    // Reschedules itself every second until cancelled, posting an event each time.
    private static class HideRunnable implements Runnable {
        /**
         * Weak so that a queued tick does not keep the controller alive; once it has been
         * collected, run neither posts nor reschedules, and the chain ends.
         */
        private WeakReference<FeedController> controllerRef = null;

        private HideRunnable(FeedController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            if (controllerRef != null) {
                FeedController controller = controllerRef.get();
                if (controller != null) {
                    controller.postHide();
                    controller.notifyHidden();
                }
            }
        }
    }

    /**
     * Removing first keeps a single pending tick: a second load event while the timer runs
     * restarts the one-second wait instead of starting a second chain.
     */
    private void rescheduleHide() {
        MokaApplication.removeCallbacks(hideTask);
        postHide();
    }

    private void cancelHide() {
        MokaApplication.removeCallbacks(hideTask);
    }

    private void postHide() {
        MokaApplication.postDelayed(hideTask, 1000L);
    }

    private void notifyHidden() {
        ListenerHolder event = new ListenerHolder();
        event.setListener((PlayerStateImpl) player);
        eventBus.post(event);
    }
}
