/*
 * Closes its dialog first and then forwards the click to the wrapped listener, passing the stored
 * button rather than the clicked view.
 */
package com.tencent.moka.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

final class DismissOnClickListener implements View.OnClickListener {

    Button button;
    Dialog dialog;
    View.OnClickListener listener;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(button);
        }
    }
}
