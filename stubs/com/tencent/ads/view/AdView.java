package com.tencent.ads.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the closed ad SDK (com.tencent.ads): the view an ad plays in. The ad service
 * can't be had, so every request fails with error 101 and no ad is shown.
 */
public class AdView extends FrameLayout {

    /** Why an ad was skipped. */
    public enum SkipCause {
        USER_SKIP,
        FORCE_SKIP
    }

    private AdListener listener;
    private int playerStatus;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdServieHandler(AdServiceHandler handler) {
    }

    public void loadAd(AdRequest request) {
        AdListener l = listener;
        if (l != null) {
            l.onFailed(new ErrorCode(101, "ad service unavailable"));
        }
    }

    public void attachTo(ViewGroup parent) {
        if (getParent() == null && parent != null) {
            parent.addView(this);
        }
    }

    public void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** The player's state, which a playing ad follows (1 buffering, 2 playing, ...). */
    public void informPlayerStatus(int status) {
        playerStatus = status;
    }

    public void informAdSkipped(SkipCause cause) {
        close();
    }
}
