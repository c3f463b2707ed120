/*
 * Arbitrates between dialogs by an integer priority using one static list of currently shown
 * prioritised dialogs. Priority 0 bypasses the list and always shows. Any other priority is
 * refused if a listed dialog has a higher one; otherwise every lower-priority listed dialog is
 * dismissed, this one is shown and added. An internal handler installed as the platform dismiss
 * listener removes the dialog from the list and then forwards to the listener stored by
 * setOnDismissListener.
 */
package com.tencent.moka.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.moka.utils.MokaLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommonPriorityDialog extends AlertDialog implements DialogInterface {
    private int priority = 0;
    private OnDismissListener dismissListener;
    DismissHandler dismissHandler = new DismissHandler(this);

    /**
     * Shared by all instances; only dialogs with non-zero priority that actually passed show() are
     * added here.
     */
    public static final List<CommonPriorityDialog> showingDialogs = new ArrayList<>();

    protected CommonPriorityDialog(Context context) {
        super(context);
        // Installs the handler through the parent's method because this class's own
        // setOnDismissListener only stores the caller's listener.
        super.setOnDismissListener(dismissHandler);
    }

    private void notifyDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }


    @Override
    public void show() {
        try {
            if (priority == 0) {
                super.show();
            } else {

                if (showingDialogs != null) {
                    boolean canShow = true;
                    if (showingDialogs.size() > 0) {
                        for (CommonPriorityDialog showingDialog : showingDialogs) {
                            MokaLog.debug("CommonPriorityDialog", "I showingDialog priority=" + showingDialog.priority + ";this priority=" + priority);
                            // Strictly lower priority blocks. Example: with a priority-4 dialog
                            // listed, a new priority-2 dialog is refused, a new 4 is shown next to
                            // it, and a new 5 dismisses the 4 first.
                            if (priority < showingDialog.priority) {
                                canShow = false;
                                break;
                            }
                        }
                    }

                    if (canShow) {
                        for (CommonPriorityDialog showingDialog : showingDialogs) {
                            MokaLog.debug("CommonPriorityDialog", "II showingDialog priority=" + showingDialog.priority + ";this priority=" + priority);
                            if (priority > showingDialog.priority) {
                                MokaLog.debug("CommonPriorityDialog", "dismiss showingDialog");
                                showingDialog.dismiss();
                            }
                        }
                        super.show();
                        // Prevents a second entry when the same dialog is shown again.
                        if (!showingDialogs.contains(this)) {
                            showingDialogs.add(this);
                        }
                    } else {
                        MokaLog.debug("CommonPriorityDialog", "not show showingDialog");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from showing or dismissing is only logged at debug level; the caller
            // is not told the dialog failed to appear.
            MokaLog.debug("CommonPriorityDialog", e.toString());
        }
    }

    private static class DismissHandler implements OnDismissListener {
        private WeakReference<CommonPriorityDialog> dialogRef;

        public DismissHandler(CommonPriorityDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (showingDialogs.size() > 0) {
                MokaLog.debug("CommonPriorityDialog", "remove showingDialog");
                // Removes by equality with the dialog passed by the platform, which is this dialog
                // itself.
                showingDialogs.remove(dialog);
            }
            // The dialog is held weakly so the handler stored inside it does not form a strong
            // cycle through this reference.
            CommonPriorityDialog dlg = dialogRef.get();
            if (dlg != null) {
                dlg.notifyDismiss(dlg);
            }
        }

    }
}
