package com.tencent.moka.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

/**
 * CommonDialog's view of AlertController: the same dialog layout, buttons and images, under the
 * names CommonDialog and its builder use.
 */
public class DialogController extends AlertController {

    public DialogController(Context context, ShowableDialog dialog, Window window) {
        super(context, dialog, window);
    }

    public void setupViews() {
        apply();
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return handleBackKey(keyCode, event);
    }

    /**
     * Common dialogs close when the app goes to the background.
     */
    public boolean shouldDismissOnBackground() {
        return true;
    }

    /**
     * The builder's settings. The extra buttons are the dialog's image slots -7 to -4 (bottom,
     * right, left, top image); width is the message text appearance and height its typeface style,
     * windowAnimations the button layout mode and titleRes the message colour resource.
     */
    public static class Params extends AlertController.AlertParams {
        public int titleRes;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        public int positiveColor;
        public int negativeColor;
        public int neutralColor;
        public int extra1Color;
        public int extra2Color;
        public int extra3Color;
        public int extra4Color;
        public DialogInterface.OnClickListener extra1Listener;
        public DialogInterface.OnClickListener extra2Listener;
        public DialogInterface.OnClickListener extra3Listener;
        public DialogInterface.OnClickListener extra4Listener;
        public int width;
        public int height = -1;
        public int windowAnimations = 1;
        public boolean cancelableOnTouchOutside;
        public ShowableDialog.OnShowCallback showCallback;
        public int priority;

        public Params(Context context) {
            super(context);
        }

        public void apply(DialogController controller) {
            button1Text = positiveText;
            button1Listener = positiveListener;
            button1Color = positiveColor;
            button2Text = negativeText;
            button2Listener = negativeListener;
            button2Color = negativeColor;
            button3Text = neutralText;
            button3Listener = neutralListener;
            button3Color = neutralColor;
            bottomImageListener = extra1Listener;
            rightImageListener = extra2Listener;
            leftImageListener = extra3Listener;
            topImageListener = extra4Listener;
            messageColor = titleRes;
            messageTextAppearance = width;
            messageTypeface = height;
            buttonLayoutMode = windowAnimations;
            closeOnTouchOutside = cancelableOnTouchOutside;
            super.apply(controller);
        }
    }
}
