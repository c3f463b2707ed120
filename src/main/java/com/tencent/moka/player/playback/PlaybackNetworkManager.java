/*
 * Single shared instance that shows two one-shot toasts. One is a mobile-network notice, skipped
 * when CarrierManager's active subscription reports enabled. The other is a UnicomTip toast with
 * an icon, centred on screen. Each tip keeps its own shown flag, so at most one display per tip
 * occurs for the life of this instance.
 */
package com.tencent.moka.player.playback;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.services.carrier.CarrierManager;

public class PlaybackNetworkManager {

    private NetworkTip mobileTip;
    private NetworkTip unicomTip;

    public void showNetworkTip() {
        // Once the mobile tip has been shown, it stays suppressed even if the subscription later
        // becomes disabled again.
        if (!CarrierManager.getInstance().getActiveSubscription2().isEnabled()) {
            mobileTip.show();
        }
    }

    public void showPlayingTip() {
        unicomTip.show();
    }

    public static PlaybackNetworkManager getInstance() {
        return ManagerHolder.instance;
    }

    private PlaybackNetworkManager() {
        mobileTip = new MobileTip();
        unicomTip = new UnicomTip();
    }

    private static class ManagerHolder {
        /**
         * Initialisation-on-demand holder: the instance is built on the first getInstance() call,
         * and class loading ensures it is constructed once across threads.
         */
        private static final PlaybackNetworkManager instance = new PlaybackNetworkManager();
    }

    static abstract class NetworkTip {
        /**
         * Never reset, so display() runs at most once per tip instance.
         */
        private boolean shown = false;

        void show() {
            if (!shown) {
                shown = true;
                display();
            }
        }

        abstract void display();
    }

    static class MobileTip extends NetworkTip {

        @Override
        void display() {
            ToastUtils.showText(R.string.playing_using_mobile_network);
        }
    }

    static class UnicomTip extends NetworkTip {

        @Override
        void display() {
            ToastUtils.showWithIcon(
                    AppUtils.getStringSafe(R.string.editing_using_unicom_free_traffic),
                    ContextCompat.getDrawable(MokaApplication.getInstance(), R.drawable.player_icon_china_unicom),
                    Gravity.CENTER, 0, 0);
        }
    }
}
