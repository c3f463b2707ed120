/*
 * Dialog type that reports being shown to an OnShowCallback receiving the CommonDialog.
 */
package com.tencent.moka.dialog;

import android.content.DialogInterface;

/**
 * 可showaction的dialog
 */
public interface ShowableDialog extends DialogInterface {

    interface OnShowCallback {

        void onShow(CommonDialog dialog);
    }
}
