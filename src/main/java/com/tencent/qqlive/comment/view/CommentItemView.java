/*
 * A plain View implementing CommentView whose setData and setFeedOperator ignore their arguments,
 * so it shows nothing of the row and keeps no listener.
 */
package com.tencent.qqlive.comment.view;

import android.content.Context;
import android.view.View;

import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;

public class CommentItemView extends View implements CommentView {

    public CommentItemView(Context context) {
        super(context);
    }

    @Override
    public void setData(CommentRow data) {
    }

    @Override
    public void setFeedOperator(FeedListener feedOperator) {

    }
}
