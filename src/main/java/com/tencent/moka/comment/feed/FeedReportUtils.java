/*
 * Sends analytics events through EventReporter for feed interactions, feed details and nickname
 * clicks. The parameters come from the arguments or are read from the given models.
 */
package com.tencent.moka.comment.feed;

import android.support.v4.util.ArrayMap;

import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.comment.helper.CommentHelper;
import com.tencent.qqlive.comment.model.CommentRow;

import java.util.Map;

public class FeedReportUtils {

	public static void reportInteract(String eventName, String content, String interactType){
		// The content argument is sent under the feedid key.
		EventReporter.trackEventWithParams(eventName,
				"feedid", content,
				"interact_type", interactType);
	}

	public static void reportInteractWithExtras(String content, String interactType, String feedback, String ...extras){
		Map<String, String> params = new ArrayMap<>();
		params.put("feedid", content);
		params.put("interact_type", interactType);
		params.put("send_feedback", feedback);
		// extras are key/value pairs; a trailing unpaired key is ignored
		for(int i = 0; i < extras.length - 1; i += 2){
			// For example, extras a, 1, b yield only a=1. An extra whose key equals a fixed key,
			// such as feedid, replaces that value because it is put later.
			params.put(extras[i], extras[i + 1]);
		}
		EventReporter.trackEvent("send_interact_btn_feedback", params);
	}

	public static void reportFeedDetail(LHFeedDetail detail){
		String dstid = "";
		String feedId = "";
		String reportKey = "";
		// A null detail, creator or action leaves the matching values empty, and the event is
		// still sent.
		if(detail != null){
			if(detail.creator != null ){
				dstid = String.valueOf(detail.creator.userId);
			}

			feedId = AppUtils.getStringOrDefault(detail.feedId, "");

			if(detail.action != null){
				reportKey = AppUtils.getStringOrDefault(detail.action.reportKey, "");
			}
		}
		// The same feed id is sent under both feedid and receive_feed.
		EventReporter.trackEventWithParams("send_interact_btn_click",
				"interact_type", "3",
				"feedid", feedId,
				"receive_feed", feedId,
				"receiver", dstid, "reportkey", reportKey);
	}

	public static void reportNickname(CommentRow commentRow){
		// The row's content text is sent as feedId and its extra text as feedVid.
		String feedId = CommentHelper.getContentText(commentRow);
		String vid = CommentHelper.getExtraText(commentRow);
		EventReporter.trackEventWithParams("nickname_btn_click",
				"feedVid", vid,
				"feedId", feedId);
	}

}
