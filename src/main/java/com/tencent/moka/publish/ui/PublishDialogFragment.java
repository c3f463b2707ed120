/*
 * Wraps PublishDialog in a support DialogFragment. The hint travels through the arguments bundle,
 * and the fragment registers itself as the dialog's publish callback and listener. Each callback
 * is forwarded to the outer listener set on the fragment, if there is one. Only the hint is in the
 * arguments; the outer listeners are plain fields and stay null on any new instance until set.
 */
package com.tencent.moka.publish.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.tencent.moka.R;
import com.tencent.moka.publish.model.PublishContent;

public class PublishDialogFragment extends DialogFragment implements PublishListener, PublishCallback {
    private String tips;

    // 各种回调接口
    private PublishListener dismissListener;
    private PublishCallback publishCallback;

    public static PublishDialogFragment newInstance(String tips) {
        PublishDialogFragment fragment = new PublishDialogFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("tips", tips);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when arguments were set, as newInstance does; without
        // them this line throws NullPointerException.
        tips = getArguments().getString("tips");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each onCreateDialog call builds a new dialog, wired back to this fragment.
        PublishDialog publishDialog = new PublishDialog(getActivity(), R.style.PublishDialogStyle);
        publishDialog.setHint(tips);
        publishDialog.setPublishCallback(this);
        publishDialog.setDismissListener(this);
        return publishDialog;
    }

    public void setPublishCallback(PublishCallback callback) {
        this.publishCallback = callback;
    }

    public void setDismissListener(PublishListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    // --------------------------- 以下是用于处理回调给外部使用者 ----------------------------------
    @Override
    public void onPublish(PublishContent content) {
        if (publishCallback != null) {
            publishCallback.onPublish(content);
        }
    }

    @Override
    public void onKeyboardHeightChanged(int heightDifference) {
        if (dismissListener != null) {
            dismissListener.onKeyboardHeightChanged(heightDifference);
        }
    }

    @Override
    public void onDismiss2() {
        if (dismissListener != null) {
            dismissListener.onDismiss2();
        }
    }
}
