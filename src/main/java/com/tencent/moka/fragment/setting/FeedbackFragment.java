/*
 * Feedback form with a content field capped at 1000 characters, a contact field and a submit
 * button. The button is enabled only while the content is non-empty and within the cap. Submitting
 * passes both texts to FeedbackManager with a SubmitCallback and shows a loading dialog that is
 * created on first use. The callback reaches the fragment through a weak reference: on success it
 * finishes the activity, and on failure it dismisses the dialog and shows a toast.
 */
package com.tencent.moka.fragment.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.FeedbackManager;
import com.tencent.moka.dialog.LoadingDialog;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.KeyboardHider;
import com.tencent.moka.utils.WeakRefHolder;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.common.TextLimitWatcher;

public class FeedbackFragment extends CommonFragment implements View.OnClickListener {
    private EditText contact;
    private EditText content;
    private Button submitButton;
    private TextView inputLimit;
    private View rootView;
    private LoadingDialog progressDialog;

    /**
     * The weak reference lets the fragment be collected while a request is outstanding. If the
     * fragment is gone when the result arrives, the result is dropped.
     */
    private static class SubmitCallback extends WeakRefHolder<FeedbackFragment> implements FeedbackManager.FeedbackCallback {
        SubmitCallback(FeedbackFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess() {
            FeedbackFragment fragment = getReferent();
            if (fragment != null) {
                fragment.onSubmitSuccess();
            }
        }

        @Override
        public void onFailure() {
            FeedbackFragment fragment = getReferent();
            if (fragment != null) {
                fragment.onSubmitFailure();
            }
        }
    }

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        initViews();
        return this.rootView;
    }

    private void initViews() {
        // submitButton is assigned before initContent creates the watcher, because the watcher's
        // updateCount override uses the button.
        initContact();
        initSubmit();
        initContent();
        // The KeyboardHider gets the root view and both text fields. It is constructed without
        // keeping a reference to it here.
        new KeyboardHider(this.rootView, this.content, this.contact);
    }

    private void initContact() {
        this.contact = (EditText) this.rootView.findViewById(R.id.feedback_fragment_contact);
        AppUIUtils.applyHintColor(this.contact);
    }

    private void initSubmit() {
        this.submitButton = (Button) this.rootView.findViewById(R.id.feedback_fragment_submit);
        this.submitButton.setOnClickListener(this);
    }

    private void initContent() {
        this.inputLimit = (TextView) this.rootView.findViewById(R.id.feedback_fragment_input_limit);
        this.content = (EditText) this.rootView.findViewById(R.id.feedback_fragment_content);
        AppUIUtils.applyHintColor(this.content);
        // The limit 1000 is used both for the watcher and for the enable check. Length 0 disables
        // submit, 1 to 1000 enables it, and 1001 disables it again.
        new TextLimitWatcher(this.content, this.inputLimit, 1000) {
            @Override
            protected void updateCount(Editable ss) {
                // The parent call keeps the input limit label up to date before the button state
                // is changed.
                super.updateCount(ss);
                int length = ss.length();
                FeedbackFragment.this.submitButton.setEnabled(length > 0 && length <= 1000);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_fragment_submit:
                submit();
                return;
            default:
                return;
        }
    }

    private void submit() {
        // Both texts are sent as typed, with no trimming. The button state only guarantees that
        // the content is not empty.
        FeedbackManager.getInstance().submit(this.content.getText().toString(), this.contact.getText().toString(), new SubmitCallback(this));
        getProgressDialog().show();
    }

    private LoadingDialog getProgressDialog() {
        if (this.progressDialog == null) {
            // The dialog is built with the current activity, so the first call must happen while
            // the fragment is attached.
            this.progressDialog = new LoadingDialog(getActivity(), AppUtils.getStringSafe(R.string.feedback_submitting));
        }
        return this.progressDialog;
    }

    void onSubmitSuccess() {
        getProgressDialog().dismiss();
        ToastUtils.showToast(R.string.submit_feedback_success_tip, Gravity.CENTER);
        // If the fragment is already detached, getActivity() returns null and only the toast is
        // shown.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    void onSubmitFailure() {
        getProgressDialog().dismiss();
        ToastUtils.showToast(R.string.submit_feedback_fail_tip, Gravity.CENTER);
    }
}
