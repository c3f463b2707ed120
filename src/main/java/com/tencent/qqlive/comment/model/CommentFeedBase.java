/*
 * Base for feed wrappers that hold a mutable position slot and pull a root id out of the
 * subclass's data key, a string of name=value pairs joined by '&'.
 */
package com.tencent.qqlive.comment.model;

import android.text.TextUtils;

public abstract class CommentFeedBase {
    private int position;
    private final String rootIdKey = "rootid";

    public CommentFeedBase() {
        position = 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getRootId() {
        String key = getDataKey();
        if (TextUtils.isEmpty(key)) {
            return "";
        } else {
            int i = key.indexOf(rootIdKey);
            if (i == -1) {
                return "";
            } else {
                // Skips the key and the one character after it. For "a=1&rootid=42&b=3", i is 4,
                // begin is 11 and end is 13, giving "42"; with no later '&' the value runs to the
                // end.
                int begin = i + rootIdKey.length() + 1;
                int end = key.indexOf('&', begin);
                return key.substring(begin, end == -1 ? key.length() : end);
            }

        }
    }

    public abstract String getFeedId();

    public abstract String getSeq();

    public abstract String getDataKey();
}
