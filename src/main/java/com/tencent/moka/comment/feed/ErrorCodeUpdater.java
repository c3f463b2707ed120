/*
 * Writes a fixed error code into a feed wrapper's position field, for use with
 * FeedWrapperUtils.updateWrapper. The response updaters in this package write 0 into that same
 * field instead.
 */
package com.tencent.moka.comment.feed;

import com.tencent.qqlive.comment.model.CommentFeedBase;

import java.util.Locale;

public class ErrorCodeUpdater implements WrapperUpdater {

	private int errCode;

	public ErrorCodeUpdater(int errCode) {
		this.errCode = errCode;
	}

	@Override
	public void update(CommentFeedBase wrapper) {
		// A null wrapper is skipped without error.
		if (wrapper != null) {
			wrapper.setPosition(errCode);
		}
	}

	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "[%s, errCode = %d]",
				getClass().getSimpleName(), errCode);
	}

}
