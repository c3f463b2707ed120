/*
 * Builds a comment's text with an alert icon in front, for rows of nonzero depth. setErrorText
 * reads the row's text, prefixes it and sets the result on the TextView.
 */
package com.tencent.moka.comment.feed;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.toast.CenteredImageSpan;
import com.tencent.qqlive.comment.helper.CommentHelper;
import com.tencent.qqlive.comment.model.CommentRow;

public class FeedErrorText {

	public static void setErrorText(TextView textView, CommentRow row) {
		CharSequence content = CommentHelper.getText(row);
		CharSequence errorText = appendErrorPrefix(textView, content, row);
		textView.setText(errorText);
	}

	public static CharSequence appendErrorPrefix(TextView textView, CharSequence content, CommentRow row) {
		// A depth-0 row, or a null view or row, gets the content back unchanged. A
		// SpannableStringBuilder passed in is edited in place, so the caller's own object also
		// gains the prefix.
		if (textView != null && row != null && row.getDepth() != 0) {
			SpannableStringBuilder ssb = content instanceof SpannableStringBuilder
					? (SpannableStringBuilder) content
					: new SpannableStringBuilder(content);

			// placeholder text that is covered by the alert icon span below
			ssb.insert(0, "error ");

			Drawable errorIcon = ContextCompat.getDrawable(MokaApplication.getInstance(), R.drawable.comment_alert);
			int lineHeight = textView.getLineHeight();
			// The icon is capped at four fifths of the line height using integer math. For
			// example, intrinsic width 48 and line height 41 give min(48, 164/5 = 32), so the icon
			// is 32 pixels square.
			int iconSize = Math.min(errorIcon.getIntrinsicWidth(), lineHeight * 4 / 5);
			errorIcon.setBounds(0, 0, iconSize, iconSize);
			CenteredImageSpan centeredImageSpan = new CenteredImageSpan(errorIcon);
			// The span covers only the five letters, which leaves the inserted space as a gap
			// between the icon and the text.
			ssb.setSpan(centeredImageSpan, 0, "error".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			return ssb;
		} else {
			return content;
		}
	}

}
