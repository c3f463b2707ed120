/*
 * Describes one comment in a circle feed: its text, the author and parent author, counters,
 * attached photos, an action and display settings. It is carried through JceStruct's writeTo and
 * readFrom. Both methods walk the seventeen fields in the same order and pair each with the same
 * number from 0 to 16, so a new field needs a new number on both sides. The static cache_ objects
 * are created once when the class loads and are shared by every instance as arguments to readFrom.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class CircleCommentFeed extends JceStruct {
    /**
     * Two separate ActorInfo objects are passed to the reader for numbers 3 and 4, so userInfo and
     * parentUserInfo never share the same argument object.
     */
    static ActorInfo cache_userInfo = new ActorInfo();
    static ActorInfo cache_parentUserInfo = new ActorInfo();
    /**
     * cache_photos and cache_action are filled in the static block below; cache_photos holds
     * exactly one default CircleMsgImageUrl.
     */
    static ArrayList<CircleMsgImageUrl> cache_photos;
    static Action cache_action;
    public String feedId;
    public String content;
    public long time;
    public ActorInfo userInfo;
    public ActorInfo parentUserInfo;
    public String parentCommentId;
    public String seq;
    public String dataKey;
    public long commentCount;
    public long likeCount;
    public ArrayList<CircleMsgImageUrl> photos;
    public Action action;
    public boolean isLike;
    public int displayLevel;
    public int additionalStyle;
    public boolean hasMoreComments;
    public String rootCommentId;

    static {
        cache_photos = new ArrayList<>();
        CircleMsgImageUrl url = new CircleMsgImageUrl();
        cache_photos.add(url);
        cache_action = new Action();
    }

    /**
     * Strings start empty, while userInfo, parentUserInfo, photos and action start null. A fresh
     * feed therefore passes null for userInfo at number 3 in writeTo, because that field has no
     * null check.
     */
    public CircleCommentFeed() {
        this.feedId = "";
        this.content = "";
        this.time = 0L;
        this.userInfo = null;
        this.parentUserInfo = null;
        this.parentCommentId = "";
        this.seq = "";
        this.dataKey = "";
        this.commentCount = 0L;
        this.likeCount = 0L;
        this.photos = null;
        this.action = null;
        this.isLike = false;
        this.displayLevel = 0;
        this.additionalStyle = 0;
        this.hasMoreComments = false;
        this.rootCommentId = "";
    }

    /**
     * Fields are first reset to the same defaults as the no-argument constructor and then
     * overwritten by each argument, so a null argument leaves the field null.
     */
    public CircleCommentFeed(String feedId, String content, long time, ActorInfo userInfo, ActorInfo parentUserInfo, String parentCommentId, String seq, String dataKey, long commentCount, long likeCount, ArrayList<CircleMsgImageUrl> photos, Action action, boolean isLike, int displayLevel, int additionalStyle, boolean hasMoreComments, String rootCommentId) {
        this.feedId = "";
        this.content = "";
        this.time = 0L;
        this.userInfo = null;
        this.parentUserInfo = null;
        this.parentCommentId = "";
        this.seq = "";
        this.dataKey = "";
        this.commentCount = 0L;
        this.likeCount = 0L;
        this.photos = null;
        this.action = null;
        this.isLike = false;
        this.displayLevel = 0;
        this.additionalStyle = 0;
        this.hasMoreComments = false;
        this.rootCommentId = "";
        this.feedId = feedId;
        this.content = content;
        this.time = time;
        this.userInfo = userInfo;
        this.parentUserInfo = parentUserInfo;
        this.parentCommentId = parentCommentId;
        this.seq = seq;
        this.dataKey = dataKey;
        this.commentCount = commentCount;
        this.likeCount = likeCount;
        this.photos = photos;
        this.action = action;
        this.isLike = isLike;
        this.displayLevel = displayLevel;
        this.additionalStyle = additionalStyle;
        this.hasMoreComments = hasMoreComments;
        this.rootCommentId = rootCommentId;
    }

    @Override
    public void writeTo(d out) {
        // feedId, content, time, userInfo, the two counts, isLike, displayLevel, additionalStyle
        // and hasMoreComments are passed unconditionally. parentUserInfo, parentCommentId, seq,
        // dataKey, photos, action and rootCommentId are skipped when null.
        out.a(this.feedId, 0);
        out.a(this.content, 1);
        out.a(this.time, 2);
        out.a(this.userInfo, 3);
        if (null != this.parentUserInfo) {
            out.a(this.parentUserInfo, 4);
        }

        if (null != this.parentCommentId) {
            out.a(this.parentCommentId, 5);
        }

        if (null != this.seq) {
            out.a(this.seq, 6);
        }

        if (null != this.dataKey) {
            out.a(this.dataKey, 7);
        }

        out.a(this.commentCount, 8);
        out.a(this.likeCount, 9);
        if (null != this.photos) {
            out.a(this.photos, 10);
        }

        if (null != this.action) {
            out.a(this.action, 11);
        }

        out.a(this.isLike, 12);
        out.a(this.displayLevel, 13);
        out.a(this.additionalStyle, 14);
        out.a(this.hasMoreComments, 15);
        if (null != this.rootCommentId) {
            out.a(this.rootCommentId, 16);
        }

    }

    @Override
    public void readFrom(c in) {
        // Numbers 0 to 3 are read with true and the rest with false. commentCount, likeCount,
        // isLike, displayLevel, additionalStyle and hasMoreComments are read with false even
        // though writeTo always passes them.
        this.feedId = in.a(0, true);
        this.content = in.a(1, true);
        // Primitive reads pass the field's current value as the first argument, while string reads
        // pass only the number and the flag.
        this.time = in.a(this.time, 2, true);
        this.userInfo = (ActorInfo) in.a(cache_userInfo, 3, true);
        this.parentUserInfo = (ActorInfo) in.a(cache_parentUserInfo, 4, false);
        this.parentCommentId = in.a(5, false);
        this.seq = in.a(6, false);
        this.dataKey = in.a(7, false);
        this.commentCount = in.a(this.commentCount, 8, false);
        this.likeCount = in.a(this.likeCount, 9, false);
        // The result is cast to a raw ArrayList and assigned to the typed photos field, an
        // unchecked cast with no runtime element check.
        this.photos = (ArrayList) in.a((Object) cache_photos, 10, false);
        this.action = (Action) in.a(cache_action, 11, false);
        this.isLike = in.a(this.isLike, 12, false);
        this.displayLevel = in.a(this.displayLevel, 13, false);
        this.additionalStyle = in.a(this.additionalStyle, 14, false);
        this.hasMoreComments = in.a(this.hasMoreComments, 15, false);
        this.rootCommentId = in.a(16, false);
    }
}
