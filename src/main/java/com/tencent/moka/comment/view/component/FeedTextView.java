/*
 * An AbstractFeedTextView that resets its background to the comment_state_bg drawable when the
 * base class reports a cancelled tap; its three constructors only forward to the superclass.
 */
package com.tencent.moka.comment.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.moka.R;
import com.tencent.qqlive.comment.view.component.AbstractFeedTextView;

public class FeedTextView extends AbstractFeedTextView {

    public FeedTextView(Context context) {
        super(context);
    }

    public FeedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTapCancelled() {
        setBackgroundResource(R.drawable.comment_state_bg);
    }
}
