/*
 * Wraps an ONALHFeedItem as a CommentRow so a feed can appear in the comment list. The creator's
 * profile is copied into an ActorInfo once, in the constructor. The getters read title, create
 * time and counts straight from the wrapped feed. The row reports depth 0, is not top-level, and
 * has no parent user, action, seq or feed id.
 */
package com.tencent.moka.comment.item;

import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.protocol.jce.LHUserProfile;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.qqlive.comment.model.CommentRow;

public class FeedCommentItem extends CommentRow {

    private ONALHFeedItem feed;
    private ActorInfo actor;

    /**
     * feed, feed.feed and its creator must be non-null here; the numeric userId is stored as a
     * string.
     */
    public FeedCommentItem(ONALHFeedItem feed, int index) {
        super(index);

        this.feed = feed;
        this.actor = new ActorInfo();

        LHUserProfile creator = feed.feed.creator;
        this.actor.actorId = String.valueOf(creator.userId);
        this.actor.actorName = creator.nick;
        this.actor.faceImageUrl = creator.head;
    }

    @Override
    public Object getValue() {
        return feed;
    }

    @Override
    public boolean isTopLevel() {
        return false;
    }

    @Override
    public ActorInfo getUserInfo() {
        return actor;
    }

    @Override
    public ActorInfo getParentUserInfo() {
        return null;
    }

    @Override
    public Action getAction() {
        return null;
    }

    @Override
    public String getContent() {
        return feed.feed.title;
    }

    @Override
    public long getTime() {
        return feed.feed.feedBasic.createTime;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public String getSeq() {
        return null;
    }

    @Override
    public String getFeedId() {
        return null;
    }

    @Override
    public long getCommentCount() {
        return feed.feed.commentCount;
    }

    /**
     * Reads only the first vid's play count. Any exception along the chain, such as a null field
     * or an empty vidInfos list, yields 0.
     */
    public long getPlayCount() {
        long count = 0;
        try {
            count = feed.feed.medias.vidInfos.get(0).playCount;
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public String getExtraText() {
        // The feed id, or an empty string when either the wrapper or the inner feed is null.
        return feed == null ? "" : feed.feed == null ? "" : feed.feed.feedId;
    }

    @Override
    public String getSubText() {
        return FeedNavigator.getFirstMediaId(feed);
    }


}
