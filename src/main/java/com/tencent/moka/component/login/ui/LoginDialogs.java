/*
 * Shows login-related dialogs: one shared loading dialog that any thread can show or dismiss, plus
 * confirm dialogs for expired WeChat or QQ authorization and for WeChat not being installed.
 * Loading calls are posted to a main-thread Handler and pick the current activity from
 * ActivityStack when they run, so showLoading and dismissLoading called in that order run in that
 * order. The expiry dialogs start a fresh login with the TOKEN_OVERDUE source when the user picks
 * re-login, and the install dialog opens the app market entry, falling back to the WeChat web
 * page.
 */
package com.tencent.moka.component.login.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.moka.R;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.component.login.LoginSource;
import com.tencent.moka.dialog.CommonDialog;
import com.tencent.moka.dialog.LoadingDialog;
import com.tencent.moka.utils.BrowserUtils;
import com.tencent.moka.utils.MokaLog;

import java.lang.ref.WeakReference;

/**
 * 登录相关状态弹窗
 */

public class LoginDialogs {

    /**
     * At most one loading dialog is tracked; a new showLoading replaces it and dismissLoading
     * clears it.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Bound to the main looper so the dialog is only touched on the UI thread whatever thread
     * calls in.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Posts the work; the activity is looked up when the post runs, and if there is none at that
     * moment nothing is shown.
     */
    public static void showLoading(final boolean cancelable) {
        MokaLog.debug("LoginDialog", "showLoading");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ActivityStack.getCurrentActivity();
                if (activity != null) {
                    MokaLog.debug("LoginDialog", "doShowLoading");
                    // The earlier dialog is dismissed before the field is overwritten, since once
                    // replaced it could no longer be reached to close it.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    loadingDialog = new LoadingDialog(activity, "");
                    loadingDialog.show();
                    // The three cancel settings are applied after show and all take the same flag.
                    loadingDialog.setCancelable(cancelable);
                    loadingDialog.setBackCancelable(cancelable);
                    loadingDialog.setCanceledOnTouchOutside(cancelable);
                }
            }
        });
    }


    public static void dismissLoading() {
        MokaLog.debug("LoginDialog", "dismiss");
        // Posting keeps this behind any pending showLoading post from before, so a show quickly
        // followed by a dismiss still ends with no dialog.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    MokaLog.debug("LoginDialog", "doDismiss");
                    // If dismiss throws, the error is logged and the field keeps pointing at that
                    // dialog, because the null assignment comes after dismiss.
                    try {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    } catch (Throwable e) {
                        MokaLog.error("LoginDialog", e.toString());
                        MokaLog.error("LoginDialog", Log.getStackTraceString(e));
                    }
                }
            }
        });
    }


    /**
     * 微信授权过期
     */
    public static CommonDialog showWxOverdueDialog(final Activity activity) {
        MokaLog.logFormat("LoginDialog", "showWXOverdue(activity=%s)", new Object[]{activity});
        CommonDialog dialog = null;
        if (null != activity && !activity.isFinishing()) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // The negative button carries the re-login label and restarts a WeChat
                        // login with the TOKEN_OVERDUE source and a false flag; the positive
                        // button, labelled cancel, does nothing in this listener.
                        case DialogInterface.BUTTON_NEGATIVE:
                            LoginManager.getInstance().loginByWX(activity, LoginSource.TOKEN_OVERDUE, false);
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            break;

                    }
                }
            };

            dialog = new CommonDialog.CommonDialogBuilder(activity)
                    .setTitle(activity.getString(R.string.login_tip))
                    .setMessage(activity.getString(R.string.video_wx_login_state_expire))
                    .setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.again_login), onClickListener)
                    .setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.cancel), onClickListener)
                    .showDialog();
        }

        return dialog;
    }

    /**
     * 显示微信未安装弹窗
     */
    public static void showWxInstallDialog(final Activity activity) {
        MokaLog.logFormat("LoginDialog", "showWXInstall(activity=%s)", new Object[]{activity});
        if (null != activity && !activity.isFinishing()) {
            new CommonDialog.CommonDialogBuilder(activity)
                    .setTitle(activity.getResources().getString(R.string.prompt))
                    .setMessage(activity.getResources().getString(R.string.weixin_not_install_tip))
                    .setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.install_weixin), new InstallClickListener(activity))
                    .setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.next_time), null)
                    .showDialog();
        }
    }

    // 注意避免内存泄漏
    private static class InstallClickListener implements DialogInterface.OnClickListener {

        /**
         * The listener can outlive the activity, so only a weak reference is held.
         */
        private WeakReference<Activity> activityRef;

        public InstallClickListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // If the activity has already been collected, the click does nothing.
            final Activity activity = activityRef.get();
            if (activity != null) {
                openWxInstallPage(activity);
            }
        }
    }

    /**
     * Rechecks finishing because the click can arrive after the activity began closing.
     */
    private static void openWxInstallPage(Activity activity) {
        if (null != activity && !activity.isFinishing()) {
            // Any exception from starting the market intent, such as no app handling the market
            // scheme, falls through to the web page.
            try {
                Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                // Market Uri can not be opened, open WX page directly.
                BrowserUtils.openUrl(activity, "http://weixin.qq.com/");
            }
        }
    }


    /**
     * QQtoken过期
     */
    public static CommonDialog showQqOverdueDialog(final Activity activity) {
        // The log records whether the activity was finishing, which is the reason a null return
        // would follow.
        MokaLog.logFormat("LoginDialog", "showQQOverDue(activity=%s, activity.finishing=%b)",
                new Object[]{activity, (null != activity && activity.isFinishing())});
        CommonDialog dialog = null;
        if (null != activity && !activity.isFinishing()) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            LoginManager.getInstance().loginByQQ(activity, LoginSource.TOKEN_OVERDUE, false);
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            break;
                    }
                }
            };

            // The buttons are added in the reverse order from the WeChat dialog, but roles follow
            // the button constants, so negative still re-logs via QQ and positive still only
            // cancels.
            dialog = new CommonDialog.CommonDialogBuilder(activity)
                    .setTitle(activity.getString(R.string.login_tip))
                    .setMessage(activity.getString(R.string.video_qq_login_state_expire))
                    .setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.cancel), onClickListener)
                    .setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.again_login), onClickListener)
                    .showDialog();
        }
        return dialog;
    }


}
