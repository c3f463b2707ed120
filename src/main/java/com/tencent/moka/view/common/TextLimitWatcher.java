/*
 * Ties an EditText to a counter view: after each text change it shows how many characters remain
 * under maxLength, and it shows the counter only from warnThreshold characters up.
 */
package com.tencent.moka.view.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.moka.utils.AppUIUtils;

public class TextLimitWatcher {
    private EditText editText;
    private TextView counterView;
    private int maxLength;
    private int warnThreshold;

    public TextLimitWatcher(EditText editText, TextView counterView, int maxLength) {
        // 默认没有超限报警区
        this(editText, counterView, maxLength, maxLength + 1);
    }

    public TextLimitWatcher(EditText editText, TextView counterView, int maxLength, int warnThreshold) {
        this.editText = editText;
        this.counterView = counterView;
        this.maxLength = maxLength;
        this.warnThreshold = warnThreshold;
        // The counter isn't set here; it first updates on the first text change.
        bindWatcher();
    }

    private void bindWatcher() {
        editText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateCount(s);
            }
        });
    }

    protected void updateCount(Editable s) {
        int len = s == null ? 0 : s.length();
        // The remaining count goes negative past the limit; e.g. maxLength 100 with warnThreshold
        // 90 shows a visible 5 at 95 characters and hides the counter at 80, while the default
        // threshold of 101 keeps it hidden until 101 characters, when it shows -1.
        counterView.setText(String.valueOf(maxLength - len));
        AppUIUtils.setViewVisible(counterView, len >= warnThreshold);
    }

    /**
     * A TextWatcher whose callbacks do nothing; subclasses override the ones they need.
     */
    public static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
