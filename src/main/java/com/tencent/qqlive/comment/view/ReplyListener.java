/*
 * Callback invoked with the view on which a reply was requested.
 */
package com.tencent.qqlive.comment.view;

import android.view.View;

public interface ReplyListener {
    void onReply(View v);
}
