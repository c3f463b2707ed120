/*
 * Drives a tap-to-give gift button: each tap spends one gift, counts rapid taps into a combo,
 * plays a Lottie "plus" animation and sends one combined request after the taps stop. onGiftClick
 * keeps the combo count and last-tap time and reposts a delayed SendGiftRunnable on a Handler, so
 * only the last tap of a burst reaches GiftGivingModel. The constructor registers the controller
 * with that model, and onGiftGiven passes results for the same data key back to the optional
 * GiftCountListener. setDataKey or setFeedId must run before taps, because each runnable captures
 * the key current at tap time.
 */
package com.tencent.moka.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.tencent.moka.action.UserGiftManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.model.GiftGivingModel;

import java.util.Locale;

public class GiftController implements GiftGivingModel.GiftListener {
    /**
     * The holder class loads its animation file synchronously the first time showAnimation needs
     * it, on the calling thread; the other holder's file is not loaded until it is needed too.
     */
    private static class PlusOneAnimHolder {
        static final LottieComposition plusOneComposition = LottieComposition.Factory.fromFileSync(MokaApplication.getInstance(), "json/mogu_plus_1.json");
    }

    private static class PlusAnimHolder {
        static final LottieComposition plusComposition = LottieComposition.Factory.fromFileSync(MokaApplication.getInstance(), "json/mogu_plus.json");
    }

    private static class SendGiftRunnable implements Runnable {
        private String dataKey;
        private long giftCount;

        SendGiftRunnable(String dataKey, long giftCount) {
            this.dataKey = dataKey;
            this.giftCount = giftCount;
        }

        @Override
        public void run() {
            MokaLog.logFormat("GiftController", "SendGiftRunnable.run: mDataKey = %s, mGiftCount = %d", dataKey, giftCount);
            // A null or empty key, or a count of zero or less, sends nothing.
            if (!TextUtils.isEmpty(dataKey) && giftCount > 0) {
                GiftGivingModel.getInstance().sendGift(dataKey, giftCount);
            }
        }
    }

    public interface GiftCountListener {
        /**
         * Returning true means the listener handles the animation itself and the built-in one is
         * skipped.
         */
        boolean shouldShowAnimation(long totalCount);

        void onGiftCountUpdate(int ret, long giftCount, long totalCount);
    }

    private LottieAnimationView animView;
    private GiftCountListener listener;
    private String dataKey;
    private int giftCount = 0;
    private long lastClickTime = 0;
    private Handler handler;

    public GiftController(LottieAnimationView animView, GiftCountListener listener) {
        this.animView = animView;
        // Hiding the view when an animation ends means no code has to track when playback
        // finishes.
        animView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animView.setVisibility(View.GONE);
            }
        });
        this.listener = listener;
        // A Handler built without a Looper argument uses the constructing thread's looper, so
        // delayed sends run on that thread.
        handler = new Handler();
        GiftGivingModel.getInstance().addListener(this);
    }

    public GiftController(LottieAnimationView view) {
        this(view, null);
    }

    /**
     * 发送桃花
     *
     * @return true=发送桃花成功，false=未成功
     */
    public boolean onGiftClick() {
        // When no gift can be spent, the comment dialog opens with argument 2 and the tap counts
        // for nothing.
        boolean result = true;
        if (!UserGiftManager.getInstance().consumeGift()) {
            FeedNavigator.openCommentDialog(2);
            result = false;
        }
        else {
            long curClickTime = System.currentTimeMillis();
            // The window is measured from the previous tap, not from the first, so steady taps
            // under a second apart keep growing one combo. Taps at 0, 400 and 900 ms give counts
            // 1, 2 and 3.
            if (curClickTime - lastClickTime >= 1000) {
                // 1秒之后点击，重置giftCount为1
                giftCount = 1;
            } else {
                // 非第一次点击，累积giftCount
                giftCount++;
            }
            lastClickTime = curClickTime;

            // 将发送桃花梦移动到1秒之后执行
            handler.removeCallbacksAndMessages(null);
            // Each tap cancels the pending send and posts a new one carrying the running total. In
            // the example above the first two sends are dropped and one send of 3 runs at 1900 ms.
            handler.postDelayed(new SendGiftRunnable(dataKey, giftCount), 1000);

            MokaLog.logFormat("GiftController", "sendGift: mLastGiftCount = %d, mLastGiftClickTime = %d", giftCount, lastClickTime);

            // The listener check is inverted: the built-in animation plays unless a listener
            // exists and reports it will show its own.
            if (listener == null || !listener.shouldShowAnimation(giftCount)) {
                showAnimation(giftCount);
            }
        }

        return result;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public void setFeedId(String feedId) {
        // An empty feed id gives an empty key; "42" gives "feedid=42".
        setDataKey(TextUtils.isEmpty(feedId) ? "" : String.format(Locale.getDefault(), "%s=%s", "feedid", feedId));
    }

    public void showAnimation(long giftCount) {
        // The first tap of a combo plays the plain "plus" file; every later tap plays the "plus
        // one" file.
        LottieComposition composition = giftCount > 1 ? PlusOneAnimHolder.plusOneComposition : PlusAnimHolder.plusComposition;
        animView.setComposition(composition);
        animView.setVisibility(View.VISIBLE);
        animView.playAnimation();
    }

    public void hideAnimation() {
        animView.cancelAnimation();
        animView.setVisibility(View.GONE);
    }

    /**
     * Zeroing both fields makes the next tap start a new combo at 1. A send already posted to the
     * handler still runs.
     */
    public void reset() {
        lastClickTime = 0;
        giftCount = 0;
        hideAnimation();
    }

    @Override
    public void onGiftGiven(int ret, String dataKey, long giftCount, long totalCount) {
        // A controller whose key was never set (a page that never loaded) hears no result.
        if (listener != null && TextUtils.equals(this.dataKey, dataKey)) {
            listener.onGiftCountUpdate(ret, giftCount, totalCount);
        }
    }
}
