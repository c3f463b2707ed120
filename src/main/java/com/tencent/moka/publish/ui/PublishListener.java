/*
 * Callbacks for a publish dialog's dismissal and its keyboard height in pixels; the nested
 * interface adds a publish event.
 */
package com.tencent.moka.publish.ui;

public interface PublishListener {
    void onDismiss2();

    void onKeyboardHeightChanged(int keyboardHeightInPx);

    interface PublishDialogListener extends PublishListener {
        void onPublish(PublishListener dismissListener);
    }
}
