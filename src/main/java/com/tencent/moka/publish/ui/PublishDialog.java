/*
 * Shows a full-screen input dialog that slides in with the soft keyboard and closes when the
 * keyboard goes away. Two global-layout listeners run in turn. The first records the window height
 * without the keyboard; once the height shrinks, it animates the content in and hands over to the
 * second, which dismisses the dialog when the height returns to that base. Publishing checks the
 * 140-character limit, passes the text on and dismisses, and the listener is told of dismissal at
 * most once.
 */
package com.tencent.moka.publish.ui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.publish.model.PublishContent;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.common.TextLimitWatcher;

public class PublishDialog extends Dialog implements View.OnClickListener {

    private TextView limitText;
    private View rootView;
    private EditText editText;
    private View publishButton;

    // 键盘未弹出时的窗口高度
    private int baseHeight = 0;

    // 各种回调接口
    private PublishListener dismissListener;
    private PublishCallback publishCallback;

    // 输入提示
    private String hint;

    public PublishDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_view_publish);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            window.setWindowAnimations(R.style.DialogAnimation);

            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);

            // ADJUST_RESIZE makes the window shrink when the keyboard opens, and that shrink is
            // the height change the layout listeners measure.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ViewTreeObserver vto = window.getDecorView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new KeyboardLayoutListener());
        }

        rootView = findViewById(R.id.publish_dialog_root);
        rootView.setOnClickListener(this);

        publishButton = findViewById(R.id.publish_dialog_publish);
        publishButton.setOnClickListener(this);

        limitText = (TextView) findViewById(R.id.publish_dialog_text_limit);
        editText = (EditText) findViewById(R.id.publish_dialog_edit_text);
        // setHint may have stored a hint before onCreate; this is where such a hint first reaches
        // the EditText.
        editText.setHint(hint);

        // The 140 here matches the limit that submitContent checks again.
        new LimitTextWatcher(editText, limitText, 140);
    }

    // 移动键盘监听
    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // The first layout returns 0 and only records the base height; a later positive value
            // means the keyboard has opened.
            final int heightDifference = getKeyboardHeight();
            if (heightDifference > 0) {
                rootView.setAlpha(1);
                ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationY", heightDifference, 0);
                animator.setDuration(400).start();

                if (getWindow() != null) {
                    ViewTreeObserver viewTreeObserver = getDecorView().getViewTreeObserver();
                    // Swapping listeners makes the opening animation run once; after this, only a
                    // return to the base height is watched.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                    viewTreeObserver.addOnGlobalLayoutListener(new DismissOnLayoutListener());
                }

                if (dismissListener != null) {
                    dismissListener.onKeyboardHeightChanged(heightDifference);
                }
            }
        }
    }

    private int getWindowHeight() {
        return getWindow() == null ? 0 : getDecorView().getRootView().getHeight();
    }

    /**
     * Example: the first call sees 1920 px, stores it and returns 0; a later call that sees 1200
     * px returns 720. A negative result, from a taller window, is ignored by the caller.
     */
    private int getKeyboardHeight() {
        int windowHeight = getWindowHeight();
        final int heightDifference;
        if (baseHeight == 0) {
            baseHeight = windowHeight;
            heightDifference = 0;
        } else {
            heightDifference = baseHeight - windowHeight;
        }

        return heightDifference;
    }

    // 窗口高度恢复（键盘收起）时关闭对话框
    private class DismissOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // The height must equal the base exactly, so a partial change, such as a resized
            // keyboard, does not close the dialog.
            if (getWindowHeight() == baseHeight) {
                View decorView = getDecorView();
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                dismiss();
            }
        }
    }

    private View getDecorView() {
        return getWindow().getDecorView();
    }

    void setHint(String hint) {
        this.hint = hint;
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    void setPublishCallback(PublishCallback callback) {
        this.publishCallback = callback;
    }

    void setDismissListener(PublishListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private class LimitTextWatcher extends TextLimitWatcher {

        public LimitTextWatcher(EditText target, TextView tip, int limit) {
            super(target, tip, limit);
        }

        @Override
        protected void updateCount(Editable s) {
            super.updateCount(s);
            // Any non-empty text enables publish, even text over 140 characters; submitContent
            // handles the overflow.
            publishButton.setEnabled(s.length() != 0);
        }
    }

    // 关闭时通知监听者（只通知一次）
    @Override
    public void dismiss() {
        if (dismissListener != null) {
            // The field is cleared before the callback, so a later dismiss, from the callback or
            // from DismissOnLayoutListener, skips the notice.
            PublishListener listener = dismissListener;
            dismissListener = null;
            listener.onDismiss2();
        }

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_dialog_root:
                dismiss();
                break;
            case R.id.publish_dialog_publish:
                submitContent();
                break;
        }
    }

    private void submitContent() {
        int length = editText.length();
        if (length > 140) {
            // The toast gets the limit and the overflow, so 150 characters gives 140 and 10; the
            // dialog stays open.
            ToastUtils.showToast(AppUtils.getFormattedString(R.string.feed_exceed_input_limit_publish_tip, 140, length - 140));
        } else {
            if (publishCallback != null) {
                publishCallback.onPublish(new PublishContent(editText.getText().toString()));
            }
            dismiss();
        }
    }
}
