/*
 * Opens a publish dialog titled with the actor's name. When the user publishes, it posts a
 * CommentData built from the captured ids and the typed text through FeedCommandModel.
 */
package com.tencent.moka.comment.feed;

import android.support.v4.app.FragmentManager;

import com.tencent.moka.R;
import com.tencent.moka.comment.model.FeedCommandModel;
import com.tencent.moka.comment.model.data.CommentData;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.publish.model.PublishContent;
import com.tencent.moka.publish.ui.PublishCallback;
import com.tencent.moka.publish.ui.PublishDialogFragment;
import com.tencent.moka.publish.ui.PublishListener;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.utils.StringUtils;

public class FeedReplyDialog {

	public static void showReplyDialog(final ActorInfo actor,
			final boolean includeActor, final String feedId, final String commentId,
			final String content,
			final String time, final boolean deleted,
			final PublishListener listener,
			FragmentManager fragmentManager, final String tag) {
		// A null actor shows nothing at all, and a null actor name leaves the name in the title
		// empty.
		if (actor != null) {
			final PublishDialogFragment dialog = PublishDialogFragment
					.newInstance(AppUtils.getFormattedString(R.string.feed_reply_sb, StringUtils.getStringOrDefault(actor.actorName, "")));
			dialog.setPublishCallback(new PublishCallback() {
				@Override
				public void onPublish(PublishContent publishContent) {
					CommentData data = new CommentData();
					data.time = time;
					// The typed text goes into replyName; content keeps the value passed to this
					// method.
					data.replyName = publishContent.text;
					data.feedId = feedId;
					data.commentId = commentId;
					data.content = content;
					// Without includeActor, the posted data leaves actor at its default value.
					if (includeActor) {
						data.actor = actor;
					}
					data.deleted = deleted;

					FeedCommandModel.getInstance().postComment(data);
					// Only deleted posts are reported, with content sent as the feed id and an
					// interact type of 2.
					if(deleted){
						FeedReportUtils.reportInteract("send_interact_btn_click", content, "2");
					}
				}
			});
			// The dismiss listener is attached only when one is given.
			if (listener != null) {
				dialog.setDismissListener(listener);
			}

			dialog.show(fragmentManager, tag);
		}
	}

}
