/*
 * Matches feed wrappers whose seq equals the given string, for the FeedWrapperUtils helpers.
 */
package com.tencent.moka.comment.feed;

import android.text.TextUtils;

import com.tencent.qqlive.comment.model.CommentFeedBase;

import java.util.Locale;

public class SeqFinder implements WrapperFinder {

	private String seq;

	public SeqFinder(String seq) {
		this.seq = seq;
	}

	@Override
	public boolean matches(CommentFeedBase wrapper) {
		// TextUtils.equals makes a null seq match wrappers whose seq is null.
		return wrapper != null && TextUtils.equals(wrapper.getSeq(), seq);
	}

	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "[%s, seq = %s]",
				getClass().getSimpleName(), seq);
	}

}
