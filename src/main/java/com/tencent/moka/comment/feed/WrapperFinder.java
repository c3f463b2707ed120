/*
 * Predicate that decides whether a feed wrapper is the one being searched for.
 */
package com.tencent.moka.comment.feed;

import com.tencent.qqlive.comment.model.CommentFeedBase;

public interface WrapperFinder {
	boolean matches(CommentFeedBase wrapper);
}
