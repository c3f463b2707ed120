/*
 * Shows an AlertDialog whose views, buttons, key handling and background behaviour are delegated
 * to a DialogController built in the constructor. The nested builder collects settings into
 * DialogController.Params, and build() applies them to that controller before copying the show
 * callback, touch-outside flag, dismiss listener, priority and the optional cancel and key
 * listeners onto the dialog. onCreate sets up the controller's views and then fires the show
 * callback. Every instance registers with AppForegroundMonitor, and going to background dismisses
 * it when the controller asks for that. dismiss() only closes the dialog while its Activity is
 * alive and the dialog is showing.
 */
package com.tencent.moka.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.tencent.moka.base.AppForegroundMonitor;
import com.tencent.moka.utils.MokaLog;

import java.lang.ref.WeakReference;

public class CommonDialog extends CommonPriorityDialog implements DialogInterface, AppForegroundMonitor.ForegroundListener, ShowableDialog {

    /**
     * Created exactly once in initDialog and shared with the builder's params.apply(), so settings
     * applied in build() land on the same controller that onCreate later uses to set up the views.
     */
    private DialogController dialogController;
    /**
     * Held weakly so the dialog does not keep the callback alive; if it has been collected by the
     * time onCreate runs, the callback is simply skipped.
     */
    private WeakReference<ShowableDialog.OnShowCallback> showCallback;
    /**
     * Weak so a dialog that outlives its screen does not pin the Activity; dismiss() reads it to
     * decide whether closing is still allowed.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Protected, so callers outside the package or subclasses obtain instances through
     * CommonDialogBuilder.build().
     */
    protected CommonDialog(Context context) {
        super(context);
        initDialog(context);
    }

    private void initDialog(Context context) {
        this.dialogController = new DialogController(context, this, getWindow());
        // Registration happens at construction, before any show, so onBackground can arrive for a
        // dialog that is not visible; the isShowing() check in dismiss() makes that a no-op.
        AppForegroundMonitor.addListener(this);
        // The Activity behind the context, unwrapping any wrappers, is remembered. Without one
        // activityRef stays null and dismiss() never closes the dialog.
        Context base = context;
        // Stops at the first Activity or at the first context that is not a wrapper, e.g. a
        // ContextThemeWrapper around an Activity unwraps one level and ends on the Activity.
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof Activity) {
            activityRef = new WeakReference<>((Activity) base);
        }
    }

    public void setOnShowCallback(ShowableDialog.OnShowCallback callback) {
        // Passing null clears a previously set callback.
        showCallback = callback != null ? new WeakReference<>(callback) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the window content exists; the callback therefore sees
        // fully set-up buttons and text, and it fires each time onCreate runs.
        dialogController.setupViews();
        ShowableDialog.OnShowCallback callback = showCallback != null ? showCallback.get() : null;
        if (callback != null) {
            callback.onShow(this);
        }
    }

    @Override
    public void dismiss() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        try {
            // When this check fails nothing happens, so the dismiss listener routed through
            // CommonPriorityDialog's handler is not called either; exceptions from the platform
            // dismiss are logged instead of thrown.
            if (activity != null && !activity.isFinishing() && isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            MokaLog.logException("CommonDialog", e);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The controller gets the key first; only when it returns false does the default
        // AlertDialog handling run.
        return dialogController.handleKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {
        // The controller decides per dialog; when it agrees, the guarded dismiss() above is used,
        // so a finishing Activity still leaves the dialog alone.
        if (dialogController.shouldDismissOnBackground()) {
            dismiss();
        }
    }

    /**
     * 获取底部button
     */
    @Override
    public Button getButton(int which) {
        // Buttons come from the controller's own views, not from AlertDialog's built-in button
        // lookup.
        return dialogController.getButton(which);
    }

    /**
     * 链式调用使用的builder
     */
    public static class CommonDialogBuilder {
        /**
         * Everything set on the builder is held here until build(); nothing touches a dialog
         * before that.
         */
        private DialogController.Params params;

        public CommonDialogBuilder(Context context) {
            params = new DialogController.Params(context);
        }


        public CommonDialog.CommonDialogBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public CommonDialog.CommonDialogBuilder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public CommonDialog.CommonDialogBuilder setTitleResource(int titleRes) {
            params.titleRes = titleRes;
            return this;
        }


        /**
         * Only the three DialogInterface button constants are recognised; any other value is
         * ignored, and calling again for the same button replaces both text and listener.
         */
        public CommonDialog.CommonDialogBuilder setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    params.positiveText = text;
                    params.positiveListener = listener;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    params.negativeText = text;
                    params.negativeListener = listener;
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    params.neutralText = text;
                    params.neutralListener = listener;
                    break;
            }
            return this;
        }

        public CommonDialog.CommonDialogBuilder setButtonResource(int which, int textRes, DialogInterface.OnClickListener listener) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The text is resolved immediately from the builder's context, so a later
                    // locale change does not update an already configured builder.
                    params.positiveText = params.context.getText(textRes);
                    params.positiveListener = listener;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    params.negativeText = params.context.getText(textRes);
                    params.negativeListener = listener;
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    params.neutralText = params.context.getText(textRes);
                    params.neutralListener = listener;
                    break;
            }
            return this;
        }

        public CommonDialog.CommonDialogBuilder setButtonColor(int which, int color) {
            // Like setButton, unrecognised values of which leave every color unchanged.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    params.positiveColor = color;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    params.negativeColor = color;
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    params.neutralColor = color;
                    break;
            }
            return this;
        }

        public CommonDialog.CommonDialogBuilder setWidth(int width) {
            params.width = width;
            return this;
        }

        public CommonDialog.CommonDialogBuilder setHeight(int height) {
            params.height = height;
            return this;
        }

        public CommonDialog.CommonDialogBuilder setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
            params.cancelableOnTouchOutside = cancelableOnTouchOutside;
            return this;
        }

        public CommonDialog.CommonDialogBuilder setOtherButton(int which, int color, DialogInterface.OnClickListener listener) {
            // Maps -7, -6, -5 and -4 to the extra1 to extra4 color and listener slots; any other
            // value is silently ignored.
            switch (which) {
                case -7:
                    params.extra1Color = color;
                    params.extra1Listener = listener;
                    break;
                case -6:
                    params.extra2Color = color;
                    params.extra2Listener = listener;
                    break;
                case -5:
                    params.extra3Color = color;
                    params.extra3Listener = listener;
                    break;
                case -4:
                    params.extra4Color = color;
                    params.extra4Listener = listener;
                    break;
            }
            return this;
        }

        public CommonDialog.CommonDialogBuilder setWindowAnimations(int resId) {
            params.windowAnimations = resId;
            return this;
        }

        public CommonDialog.CommonDialogBuilder setCancelable(boolean isCancelable) {
            params.cancelable = isCancelable;
            return this;
        }

        public CommonDialog.CommonDialogBuilder setOnDismissListener(OnDismissListener onDismissListener) {
            params.dismissListener = onDismissListener;
            return this;
        }

        /**
         * Order matters: params must be applied to the controller before show, because onCreate
         * reads the controller to set up views; the remaining settings are dialog-level and can
         * follow.
         */
        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog(params.context);
            params.apply(dialog.dialogController);
            dialog.setOnShowCallback(params.showCallback);
            dialog.setCanceledOnTouchOutside(params.cancelableOnTouchOutside);
            // This goes to CommonPriorityDialog's override, which only stores the listener; the
            // platform listener stays the internal dismiss handler that forwards to it.
            dialog.setOnDismissListener(params.dismissListener);
            // Priority 0 shows unconditionally; any other value enters the arbitration in
            // CommonPriorityDialog.show().
            dialog.setPriority(params.priority);

            // Cancel and key listeners are only set when supplied, leaving the dialog's defaults
            // otherwise.
            if (params.cancelListener != null) {
                dialog.setOnCancelListener(params.cancelListener);
            }
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        public CommonDialog showDialog() {
            // show() may decline to display a prioritised dialog, but the built dialog is returned
            // either way.
            CommonDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
