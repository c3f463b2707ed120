/*
 * Shows a progress layout with an optional message. Touch-outside cancelling is turned off in
 * onCreate, back key-up is consumed unless setBackCancelable(true) was called, and dismiss() only
 * acts while the constructing Activity is alive and the dialog is showing.
 */
package com.tencent.moka.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tencent.moka.R;

import java.lang.ref.WeakReference;

/**
 * 进度框
 */
public class LoadingDialog extends AlertDialog {

    private String message;
    /**
     * Only set when the constructor context is an Activity; otherwise dismiss() never closes the
     * dialog.
     */
    private WeakReference<Activity> activityRef;
    private boolean cancelable = false;

    /**
     * 构造函数
     *
     * @param context 弹出对话框的context
     * @param message 需要显示消息
     */
    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        setContentView(R.layout.ona_layout_progressdialog);
        // With an empty message the layout's own text is left as is.
        if (!TextUtils.isEmpty(message)) {
            TextView tipView = (TextView) findViewById(R.id.tipText);
            tipView.setText(message);
        }
    }

    /**
     * 设置是否可以用返回键取消对话框
     *
     * @param cancel 是否可以用返回键取消对话框
     */
    public void setBackCancelable(boolean cancel) {
        cancelable = cancel;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same precedence as in ListDialog: when not back-cancelable the back key-up is swallowed.
        return !cancelable && keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    @Override
    public void dismiss() {
        Activity activity = (activityRef != null) ? activityRef.get() : null;
        if (activity != null && !activity.isFinishing() && isShowing()) {
            try {
                // An IllegalArgumentException from the platform dismiss is ignored, leaving the
                // dialog treated as closed.
                super.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
