/*
 * Creates the CommentView for a given view type and Context.
 */
package com.tencent.qqlive.comment.view;

import android.content.Context;

public interface ViewFactory {
    CommentView createView(Context context, int viewType);
}
