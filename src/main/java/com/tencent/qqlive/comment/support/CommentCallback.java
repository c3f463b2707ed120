/*
 * Empty marker type whose instance CommentRegistry stores through setCallback.
 */
package com.tencent.qqlive.comment.support;

public interface CommentCallback {
}
