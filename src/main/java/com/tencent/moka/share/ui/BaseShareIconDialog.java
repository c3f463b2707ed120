/*
 * Base bottom-sheet dialog for share icons, built from an Activity and a scene id that subclasses
 * read. show finds the host activity with findActivity and does nothing when it is missing or
 * finishing. show and dismiss catch and log any Throwable. A subclass such as ShareIconDialog
 * calls applyLayoutParams and configureCancel and registers this object as its own cancel and
 * dismiss listener. onCancel then forwards to a ShareDialogCancelListener, and onDismiss passes
 * the host activity to AppUtils.fixInputMethodManagerLeak.
 */
package com.tencent.moka.share.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.moka.R;
import com.tencent.moka.activity.WelcomeActivity;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;

/**
 * 分享图标弹框
 */
public class BaseShareIconDialog extends Dialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {

    protected final int scene;
    /**
     * 点击事件监听器
     */
    protected ShareActionListener listener;

    /**
     * 与外部交互的监听器
     */
    public interface ShareActionListener {
        /**
         * 当某个分享项被点击时回调
         *
         * @param itemId 分享项的ID
         * @return 返回 true 时弹框会被关闭
         */
        boolean onItemSelected(int itemId, ShareIcon item);
    }

    /**
     * Optional richer listener: onCancel and ShareIconDialog's cancel button call onCancelled only
     * when the listener given to setListener implements this interface.
     */
    public interface ShareDialogCancelListener extends ShareActionListener {
        void onCancelled();
    }

    public BaseShareIconDialog(Activity activity, int scene) {
        super(activity, R.style.CustomDialogStyleWithFadeInFadeOutFromBottom);
        this.scene = scene;
    }

    /**
     * 返回承载当前Dialog的Activity
     */
    public Activity findActivity() {
        Context context = getContext();
        // A themed wrapper is unwrapped one level so that the Activity underneath it can be found.
        if (context instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper)context).getBaseContext();
        }
        // A WelcomeActivity host is passed over, as is any context that is not an Activity; both
        // fall back to ActivityStack.getTopActivity().
        if (context instanceof Activity && !(context instanceof WelcomeActivity)) {
            return (Activity)context;
        }
        return ActivityStack.getTopActivity();
    }

    /**
     * 设置交互监听器
     */
    public void setListener(ShareActionListener listener) {
        this.listener = listener;
    }

    /**
     * 立即隐藏弹框
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable ex) {
             MokaLog.logException("BaseShareIconDialog",ex);
        }
    }

    /**
     * 立即显示弹框
     */
    @Override
    public void show() {
        final Activity activity = findActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // The window is shown while flagged non-focusable, with the host's system UI
            // visibility copied first, and it is made focusable only afterwards.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            //set the system ui visibility to make the dialog behave the same as the activity
            syncSystemUiVisibility(activity);
            // Prevents a second super.show() when show() is called on a dialog that is already
            // visible.
            if (!isShowing()) {
                super.show();
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Throwable e) {
            MokaLog.logException("BaseShareIconDialog",e);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void syncSystemUiVisibility(Activity activity) {
        // Below KitKat nothing is copied and the dialog keeps its own decor flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    activity.getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    /**
     * 控制分享项是否可见
     */
    public void onVisibilityChanged(boolean visible) {

    }

    protected void applyLayoutParams() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width, height of the content, pinned to the bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    protected void configureCancel() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MokaLog.debug("BaseShareIconDialog" ,"dismiss");
        // Runs on every dismissal, which includes cancels as well as direct dismiss() calls.
        AppUtils.fixInputMethodManagerLeak(findActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MokaLog.debug("BaseShareIconDialog" ,"cancel");
        if (listener != null && listener instanceof ShareDialogCancelListener) {
            ((ShareDialogCancelListener)listener).onCancelled();
        }
    }
}
