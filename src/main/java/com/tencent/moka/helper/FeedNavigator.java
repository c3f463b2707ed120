/*
 * Collects static helpers that read the first media of a feed, open app screens by building editor
 * URLs for ActionManager.openUrl, show comment popups, and check whether a user id belongs to the
 * logged-in user. The screen openers differ only in the page name and the parameters put into the
 * URL. The user checks compare the login manager's vuser id as a string, and FeedActionHelper
 * relies on them to decide ownership.
 */
package com.tencent.moka.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.popup.PopupManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.comment.popup.CommentPopupFragment;
import com.tencent.moka.comment.popup.WebPopupFragment;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.protocol.jce.ActionBarInfo;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.LHMedias;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

/**
 * 通过Protocol进行导航和跳转.
 */
public class FeedNavigator {
    /**
     * Returns null when medias is null or its vidInfos list is empty.
     */
    public static LHMediaInfo getFirstMedia(LHMedias medias) {
        if (medias != null) {
            ArrayList<LHMediaInfo> mediaInfos = medias.vidInfos;
            if (!AppUtils.isEmpty(mediaInfos)) {
                return mediaInfos.get(0);
            }
        }
        return null;
    }

    public static LHMediaInfo getFirstMediaOf(ONALHFeedItem feedItem) {
        return (feedItem != null  && feedItem.feed != null) ? getFirstMedia(feedItem.feed.medias) : null;
    }

    /**
     * Gives an empty string, not null, when the feed has no media.
     */
    public static String getFirstMediaId(ONALHFeedItem feedItem) {
        LHMediaInfo mediaInfo = getFirstMediaOf(feedItem);
        return mediaInfo != null ? mediaInfo.id : "";
    }

    /**
     * Returns 0 for a null or blank title; a non-numeric title makes Long.parseLong throw
     * NumberFormatException to the caller.
     */
    public static long parseTitleAsLong(ActionBarInfo titleInfo) {
        return titleInfo != null && !AppUtils.isBlank(titleInfo.title) ? Long.parseLong(titleInfo.title) : 0;
    }

    public static void openProfile(Context context, long userId) {
        ActionManager.openUrl(ActionManager.buildEditorUrlWithParam("HomeUserProfile", "userId", Long.valueOf(userId)), context);
    }

    /**
     * A null or non-numeric actorId makes parseLong throw, and then nothing is opened.
     */
    public static void openActorProfile(Context context, ActorInfo actor) {
        if (actor != null) {
            try {
                long userId = Long.parseLong(actor.actorId);
                openProfile(context, userId);
            } catch (Exception e) {
                // Ignore invalid actor id.
            }
        }
    }

    /**
     * Both values are passed as strings, userId first, then type.
     */
    public static void openRelationship(Context context, long userId, int type) {
        ArrayList<AKeyValue> params = new ArrayList<AKeyValue>();
        params.add(new AKeyValue("userId", String.valueOf(userId)));
        params.add(new AKeyValue("type", String.valueOf(type)));
        ActionManager.openUrl(ActionManager.buildEditorUrlWithParams("RelationshipActivity", params), context);
    }

    public static void openPlayCount(Context context, long userId) {
        ActionManager.openUrl(ActionManager.buildEditorUrlWithParam("PlayCountActivity", "userId", Long.valueOf(userId)), context);
    }

    public static void openVideoSelect(Context context) {
        ActionManager.openUrl(ActionManager.buildEditorUrl("VideoSelect"), context);
    }

    /**
     * Shown through the application instance, so no Activity context is needed; triggerType is
     * handed to slideContentUp before the popup appears.
     */
    public static void openCommentDialog(int triggerType) {
        CommentPopupFragment fragment = new CommentPopupFragment();
        fragment.slideContentUp(triggerType);
        PopupManager.show(MokaApplication.getInstance(), fragment);
    }

    /**
     * The URL and height reach WebPopupFragment as arguments under the keys web_url and
     * fragment_height.
     */
    public static void openWebCommentDialog(String url, int fragmentHeight){
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putInt("fragment_height", fragmentHeight);
        WebPopupFragment fragment = new WebPopupFragment();
        fragment.setArguments(bundle);
        PopupManager.show(MokaApplication.getInstance(), fragment);
    }

    /**
     * False when no user is logged in, that is, when the vuser id is empty.
     */
    public static boolean isCurrentUser(String userId) {
        String uid = LoginManager.getInstance().getVuserId();
        return !TextUtils.isEmpty(uid) && uid.equals(userId);
    }

    /**
     * Compares decimal text, so 42 matches a vuser id of "42" but not "042".
     */
    public static boolean isCurrentUserId(long userId) {
        return isCurrentUser(String.valueOf(userId));
    }
}
