/*
 * Null-tolerant accessors over a CommentRow and its ActorInfo author, plus checks used when
 * showing a comment. A null row yields an empty string, null or 0 instead of throwing.
 * isOwnComment and isSelfActor compare the author with the logged-in user from LoginManager.
 * openAction hands a row's Action to CommentActions only when the action has a url.
 */
package com.tencent.qqlive.comment.helper;

import android.view.View;

import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.support.CommentActions;
import com.tencent.qqlive.comment.support.CommentRegistry;
import com.tencent.qqlive.modules.login.LoginManager;
import com.tencent.qqlive.utils.StringUtils;

public class CommentHelper {
    public static String getText(CommentRow commentRow) {
        return commentRow == null ? "" : commentRow.getContent();
    }

    public static ActorInfo getAuthor(CommentRow commentRow) {
        return commentRow == null ? null : commentRow.getUserInfo();
    }

    public static ActorInfo getReplyTarget(CommentRow commentRow) {
        return commentRow == null ? null : commentRow.getParentUserInfo();
    }

    public static long getCreateTime(CommentRow commentRow) {
        return commentRow == null ? 0 : commentRow.getTime();
    }

    public static String getAvatarUrl(CommentRow commentRow) {
        ActorInfo author = getAuthor(commentRow);
        return author == null ? null : author.faceImageUrl;
    }

    public static String getAuthorName(CommentRow commentRow) {
        ActorInfo author = getAuthor(commentRow);
        return author == null ? null : author.actorName;
    }

    public static String getExtraText(CommentRow commentRow) {
        return commentRow == null ? "" : commentRow.getSubText();
    }

    public static String getContentText(CommentRow commentRow) {
        return commentRow == null ? "" : commentRow.getExtraText();
    }

    public static Action getAction(CommentRow commentRow) {
        return commentRow == null ? null : commentRow.getAction();
    }

    /**
     * Does nothing unless the row's action has a non-empty url; v must be non-null because its
     * Context is passed to CommentActions.
     */
    public static void openAction(CommentRow commentRow,View v) {
        Action action = getAction(commentRow);
        if (ActionUtils.hasUrl(action)) {
            CommentActions.dispatchAction(v.getContext(), action);
        }
    }

    public static boolean isOwnComment(CommentRow commentRow) {
        ActorInfo user = getAuthor(commentRow);
        return isSelfActor(user);
    }

    /**
     * False when nobody is logged in or the actor has no id; ids match ignoring case, so "AbC"
     * equals "abc".
     */
    public static boolean isSelfActor(ActorInfo actorInfo) {
        return getLoginInfo().isLoggedIn() && actorInfo != null && actorInfo.actorId != null
                && actorInfo.actorId.equalsIgnoreCase(getLoginInfo().getUserId());
    }

    /**
     * True for any non-zero depth, so a row with depth 0, or a null row, reports no like count.
     */
    public static boolean hasLikeCount(CommentRow commentRow) {
        return commentRow != null && commentRow.getDepth() != 0;
    }

    public static boolean hasAttachmentText(CommentRow commentRow) {
        return commentRow != null && StringUtils.isNotEmpty(commentRow.getFeedId());
    }

    /**
     * Looks the manager up through the registry's application context on every call rather than
     * holding a reference.
     */
    public static LoginManager getLoginInfo() {
        return LoginManager.getInstance(CommentRegistry.getAppContext());
    }


}
