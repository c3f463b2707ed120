package com.tencent.moka.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUtils;

public class UpdateDialog  extends CommonDialog {

    private Context context;
    public UpdateDialog(Context context) {
        super(context);
        this.context = context;
        // Priority 4 keeps this behind any tracked dialog above 4, and dismisses tracked ones
        // below it when shown.
        setPriority(4);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The same listener gets both button clicks; tell them apart by the which argument. Each call
     * builds a new dialog from context, with this dialog's priority and touch-outside setting.
     */
    public void showUpdateDialog(String message, DialogInterface.OnClickListener listener,OnDismissListener dismissListener) {
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(context)
                .setCancelable(true)
                .setWindowAnimations(1)
                .setTitle(AppUtils.getStringSafe(R.string.title_update_dialog))
                .setMessage(message)
                .setButton(DialogInterface.BUTTON_POSITIVE, AppUtils.getStringSafe(R.string.positive_btn_update_dialog), listener)
                .setButton(DialogInterface.BUTTON_NEGATIVE, AppUtils.getStringSafe(R.string.negative_btn_update_dialog), listener)
                .setOnDismissListener(dismissListener)
                .setButtonColor(DialogInterface.BUTTON_POSITIVE, R.color.c5)
                .setCancelableOnTouchOutside(true)
                .build();
        dialog.setPriority(4);
        dialog.show();
    }


}
