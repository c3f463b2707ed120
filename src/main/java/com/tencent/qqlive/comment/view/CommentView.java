/*
 * Contract for comment item views: they receive a CommentRow to show and a FeedListener.
 */
package com.tencent.qqlive.comment.view;

import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;

public interface CommentView {

    void setData(CommentRow data);

    void setFeedOperator(FeedListener feedOperator);

}
