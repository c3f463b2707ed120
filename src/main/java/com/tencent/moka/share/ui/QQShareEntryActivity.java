/*
 * Transparent activity that runs one share through the SDK instance. onCreate reads a params
 * bundle, an action string and ShareData from the Intent, creates the Tencent instance, and
 * finishes at once if that instance or the params are missing. The action picks shareToQQ or
 * shareToQZone, and each posts the SDK call to an IO thread together with a QQShareListener.
 * onActivityResult forwards request codes 10103 and 10104 to Tencent.onActivityResultData and
 * finishes on any result. The listener reports success, failure or cancel to ShareManager.
 */
package com.tencent.moka.share.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.share.ShareData;
import com.tencent.moka.share.ShareManager;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

/**
 * 用于发起QQ分享并接收分享结果的activity
 */

public class QQShareEntryActivity extends FragmentActivity {

    private Tencent tencent;
    private Bundle params;
    private String action = null;
    private ShareData shareData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background so the activity itself draws nothing.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        Intent intent = getIntent();
        if (intent != null) {
            params = intent.getBundleExtra("key_params");
            action = intent.getStringExtra("key_action");
            shareData = intent.getParcelableExtra("key_sharedata");
        }

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", MokaApplication.getInstance());
        if (tencent == null || params == null) {
            finish();
            return;
        }

        // Any other action, including null, starts no share and leaves the activity open until
        // something else finishes it.
        if ("share_qq".equals(action)) {
            shareToQQ();
        } else if ("share_qzone".equals(action)) {
            shareToQZone();
        }
    }

    public void shareToQQ() {
        if (tencent != null) {
            // The SDK call runs on an IO thread posted through ThreadManager, not on the main
            // thread that ran onCreate.
            ThreadManager.getInstance().postIoTask(new Runnable() {
                @Override
                public void run() {
                    tencent.a(QQShareEntryActivity.this, params, new QQShareListener(QQShareEntryActivity.this, "shareToQQ", shareData));
                }
            });
        }
    }

    public void shareToQZone() {
        if (tencent != null) {
            ThreadManager.getInstance().postIoTask(new Runnable() {
                @Override
                public void run() {
                    tencent.b(QQShareEntryActivity.this, params, new QQShareListener(QQShareEntryActivity.this, "shareToQZone", shareData));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are forwarded, with a null listener; every result,
        // forwarded or not, then finishes the activity.
        if (requestCode == 10103
                || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        com.tencent.connect.common.b.a().a(11104, null);
        com.tencent.connect.common.b.a().a(11103, null);
    }

    private static class QQShareListener implements IUiListener {

        /**
         * Weak so that a pending SDK callback does not keep a finished activity reachable; onError
         * finishes the activity only if it can still be reached.
         */
        private WeakReference<Activity> activityRef;
        private String shareName;
        private ShareData shareData;

        public QQShareListener(Activity activity, String shareName, ShareData shareData) {
            activityRef = new WeakReference<>(activity);
            this.shareName = shareName;
            this.shareData = shareData;
        }

        @Override
        public void onComplete(Object response) {
            MokaLog.debug("QQShareEntryActivity", "share " + shareName + " onComplete");
            // Success and cancel only notify ShareManager; neither of them finishes the activity
            // here.
            ShareManager.getInstance().notifySuccess(shareData);
        }

        @Override
        public void onError(UiError error) {
            MokaLog.warning("QQShareEntryActivity", "share " + shareName + " onError = " + error.b);
            ShareManager.getInstance().notifyFailure(error.a, null);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().finish();
            }
        }

        @Override
        public void onCancel() {
            MokaLog.debug("QQShareEntryActivity", "share " + shareName + " onCancel");
            ShareManager.getInstance().notifyCancel();
        }
    }
}
