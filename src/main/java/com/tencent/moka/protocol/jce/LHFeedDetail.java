/*
 * Carries one feed item as a tagged JCE struct: its basic info, media, tags, pictures, root and
 * parent info, creator, nested replies, counts and options. writeTo emits the fields under tags 0
 * through 19 in ascending order, and readFrom reads them back in that same order, so the two
 * methods must be changed together. Only feedId, feedBasic and title (tags 0, 1 and 3) are
 * required on read, and every other tag may be absent. The static cache_ fields are shared
 * prototypes that tell the reader which type to build for each struct, list and nested element.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LHFeedDetail extends JceStruct {
    /**
     * Prototype instances shared by every LHFeedDetail; readFrom passes them to the stream only as
     * type templates for tags 1, 2, 5 to 12 and 14 to 17.
     */
    static LHFeedBasic cache_feedBasic;
    static LHMedias cache_medias;
    static ArrayList<LHTagInfo> cache_tags;
    static ArrayList<LHPicInfo> cache_pics;
    static LHFeedBasic cache_rootInfo;
    static LHFeedBasic cache_parentInfo;
    static LHUserProfile cache_creator;
    static ArrayList<LHFeedDetail> cache_comment;
    static Action cache_action;
    static ArrayList<CirclePrimaryFeed> cache_comments;
    static ShareItem cache_shareItem;
    static MKRelationItem cache_relationItem;
    static ArrayList<LHResourceAttributes> cache_resourceAttrs;
    static ServerOperOptions cache_operOptions;
    /**
     * Declaration order differs from tag order; the wire layout is fixed only by the tag numbers
     * passed in writeTo and readFrom, so reordering these declarations does not change the format.
     */
    public Action action = null;
    public LHFeedBasic feedBasic = null;
    public String feedId = "";
    public LHFeedBasic parentInfo = null;
    public LHMedias medias = null;
    public ArrayList<LHTagInfo> tags = null;
    public ArrayList<LHPicInfo> pics = null;
    public LHFeedBasic rootInfo = null;
    public ArrayList<LHFeedDetail> comment = null;
    public long gitCount = 0;
    public long viewCount = 0;
    public ShareItem shareItem = null;
    public MKRelationItem relationItem = null;
    public LHUserProfile creator = null;
    public ServerOperOptions operOptions = null;
    public ArrayList<CirclePrimaryFeed> comments = null;
    public String title = "";
    public ArrayList<LHResourceAttributes> resourceAttrs = null;
    public String introduction = "";
    public int commentCount = 0;

    static {
        cache_feedBasic = new LHFeedBasic();
        cache_medias = new LHMedias();
        // Each list prototype gets exactly one element because the reader needs a sample element
        // to know what type to decode the list entries as.
        cache_tags = new ArrayList();
        cache_tags.add(new LHTagInfo());
        cache_pics = new ArrayList();
        cache_pics.add(new LHPicInfo());
        cache_rootInfo = new LHFeedBasic();
        cache_parentInfo = new LHFeedBasic();
        cache_creator = new LHUserProfile();
        cache_comment = new ArrayList();
        // The sample element of the comment list is itself an LHFeedDetail, so replies nest
        // recursively with the same layout. Building it inside this class's own static initializer
        // works because the no-argument constructor touches none of the static fields.
        cache_comment.add(new LHFeedDetail());
        cache_action = new Action();
        cache_comments = new ArrayList();
        cache_comments.add(new CirclePrimaryFeed());
        cache_shareItem = new ShareItem();
        cache_relationItem = new MKRelationItem();
        cache_resourceAttrs = new ArrayList();
        cache_resourceAttrs.add(new LHResourceAttributes());
        cache_operOptions = new ServerOperOptions();
    }

    public LHFeedDetail() {
    }

    /**
     * Parameters follow tag order 0 to 19, not field declaration order. No argument is copied or
     * checked, so a null feedId, feedBasic or title is stored as given.
     */
    public LHFeedDetail(String feedId, LHFeedBasic feedBasic, LHMedias medias, String title, String introduction, ArrayList<LHTagInfo> tags, ArrayList<LHPicInfo> pics, LHFeedBasic rootInfo, LHFeedBasic parentInfo, LHUserProfile creator, ArrayList<LHFeedDetail> comment, Action action, ArrayList<CirclePrimaryFeed> comments, int commentCount, ShareItem shareItem, MKRelationItem relationItem, ArrayList<LHResourceAttributes> resourceAttrs, ServerOperOptions operOptions, long gitCount, long viewCount) {
        this.feedId = feedId;
        this.feedBasic = feedBasic;
        this.medias = medias;
        this.title = title;
        this.introduction = introduction;
        this.tags = tags;
        this.pics = pics;
        this.rootInfo = rootInfo;
        this.parentInfo = parentInfo;
        this.creator = creator;
        this.comment = comment;
        this.action = action;
        this.comments = comments;
        this.commentCount = commentCount;
        this.shareItem = shareItem;
        this.relationItem = relationItem;
        this.resourceAttrs = resourceAttrs;
        this.operOptions = operOptions;
        this.gitCount = gitCount;
        this.viewCount = viewCount;
    }

    /**
     * Optional object fields are written only when non-null, so the reader sees their tag as
     * absent. feedId, feedBasic and title are written unconditionally because readFrom requires
     * tags 0, 1 and 3.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.feedId, 0);
        _os.write(this.feedBasic, 1);
        if (this.medias != null) {
            _os.write(this.medias, 2);
        }
        _os.write(this.title, 3);
        if (this.introduction != null) {
            _os.write(this.introduction, 4);
        }
        if (this.tags != null) {
            _os.write(this.tags, 5);
        }
        if (this.pics != null) {
            _os.write(this.pics, 6);
        }
        if (this.rootInfo != null) {
            _os.write(this.rootInfo, 7);
        }
        if (this.parentInfo != null) {
            _os.write(this.parentInfo, 8);
        }
        if (this.creator != null) {
            _os.write(this.creator, 9);
        }
        if (this.comment != null) {
            _os.write(this.comment, 10);
        }
        if (this.action != null) {
            _os.write(this.action, 11);
        }
        if (this.comments != null) {
            _os.write(this.comments, 12);
        }
        // Primitive counts have no null state, so commentCount (13), gitCount (18) and viewCount
        // (19) are always written, and a zero still occupies its tag.
        _os.write(this.commentCount, 13);
        if (this.shareItem != null) {
            _os.write(this.shareItem, 14);
        }
        if (this.relationItem != null) {
            _os.write(this.relationItem, 15);
        }
        if (this.resourceAttrs != null) {
            _os.write(this.resourceAttrs, 16);
        }
        if (this.operOptions != null) {
            _os.write(this.operOptions, 17);
        }
        _os.write(this.gitCount, 18);
        _os.write(this.viewCount, 19);
    }

    /**
     * Reads tags in the same ascending order that writeTo emits them. A missing required tag (0, 1
     * or 3) makes the stream raise an error, while a missing optional tag does not.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        this.feedId = _is.readString(0, true);
        this.feedBasic = (LHFeedBasic) _is.read(cache_feedBasic, 1, true);
        this.medias = (LHMedias) _is.read(cache_medias, 2, false);
        this.title = _is.readString(3, true);
        this.introduction = _is.readString(4, false);
        // The raw ArrayList casts are unchecked; the element type actually produced comes from the
        // single sample element in the matching cache_ list.
        this.tags = (ArrayList) _is.read(cache_tags, 5, false);
        this.pics = (ArrayList) _is.read(cache_pics, 6, false);
        this.rootInfo = (LHFeedBasic) _is.read(cache_rootInfo, 7, false);
        this.parentInfo = (LHFeedBasic) _is.read(cache_parentInfo, 8, false);
        this.creator = (LHUserProfile) _is.read(cache_creator, 9, false);
        this.comment = (ArrayList) _is.read(cache_comment, 10, false);
        this.action = (Action) _is.read(cache_action, 11, false);
        this.comments = (ArrayList) _is.read(cache_comments, 12, false);
        // The current field value is passed as the default, so if tag 13 is absent, commentCount
        // keeps what it held (0 on a new instance). Tags 18 and 19 work the same way.
        this.commentCount = _is.read(this.commentCount, 13, false);
        this.shareItem = (ShareItem) _is.read(cache_shareItem, 14, false);
        this.relationItem = (MKRelationItem) _is.read(cache_relationItem, 15, false);
        this.resourceAttrs = (ArrayList) _is.read(cache_resourceAttrs, 16, false);
        this.operOptions = (ServerOperOptions) _is.read(cache_operOptions, 17, false);
        this.gitCount = _is.read(this.gitCount, 18, false);
        this.viewCount = _is.read(this.viewCount, 19, false);
    }
}
