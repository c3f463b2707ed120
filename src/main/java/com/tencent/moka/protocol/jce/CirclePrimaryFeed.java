/*
 * Holds one top-level circle feed entry and converts it to and from the JCE tagged binary format,
 * with each field bound to a fixed tag from 0 to 41. writeTo emits the fields in ascending tag
 * order and readFrom reads them back in the same order, so a field's tag must agree between the
 * two methods and with every peer that decodes this struct. Tags 0 to 4 are written without any
 * null check and read with the required flag set; every later tag is read as optional, and each
 * nullable field after tag 4 is left out of the output when null. The static cache_ fields are
 * shared prototypes that tell the reader which struct or list element type to build, and the
 * videos list carries CircleShortVideoUrl entries.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CirclePrimaryFeed extends JceStruct
{

	/**
	 * Strings start empty rather than null, so a freshly built feed still writes optional string
	 * tags such as 5, 12 and 14, while structs and lists start null and are left out by writeTo
	 * until assigned. videoAttentItem and user also start null, yet writeTo emits them at tags 1
	 * and 3 with no null check and readFrom requires both tags, so they need values before the
	 * feed is written.
	 */
	public CirclePrimaryFeed()
	{
		feedId = "";
		videoAttentItem = null;
		content = "";
		user = null;
		time = 0L;
		videoTitle = "";
		followCount = 0;
		isFollowed = 0;
		photos = null;
		comments = null;
		likes = null;
		action = null;
		h5ShareUrl = "";
		status = 0;
		seq = "";
		commentCount = 0;
		likeCount = 0;
		badgeLabel = null;
		videos = null;
		dataKey = "";
		videoInfo = null;
		tagLabel = null;
		hasMoreComments = false;
		hasMoreLikes = false;
		hotFeedType = 0;
		feedAction = null;
		feedType = 0;
		feedTitle = "";
		voices = null;
		mediaType = 0;
		score = null;
		isLike = false;
		contentSource = null;
		bulletinBoardV2 = null;
		mediaPoster = null;
		sourceInfoList = null;
		topicInfoList = null;
		additionalStyle = 0;
		mixedContent = null;
		reportKey = "";
		reportParams = "";
		readCount = 0L;
	}

	/**
	 * Stores each argument as given, with no null checks; the lists are assigned directly, so this
	 * instance shares the caller's list objects, and changes made through either reference are
	 * seen by both.
	 */
	public CirclePrimaryFeed(String feedId, VideoAttentItem videoAttentItem, String content, ActorInfo user, long time, String videoTitle, int followCount, byte isFollowed, ArrayList<CircleMsgImageUrl> photos, ArrayList<CircleCommentFeed> comments, ArrayList<CircleLikeInfo> likes, Action action, String h5ShareUrl, byte status, String seq, int commentCount, int likeCount, MarkLabel badgeLabel, ArrayList<CircleShortVideoUrl> videos, String dataKey, CirclePosterInfo videoInfo, MarkLabel tagLabel, boolean hasMoreComments, boolean hasMoreLikes, 
			int hotFeedType, Action feedAction, int feedType, String feedTitle, ArrayList<ApolloVoiceData> voices, int mediaType, MarkScore score, boolean isLike, FeedSource contentSource, ONABulletinBoardV2 bulletinBoardV2, MediaPoster mediaPoster, ArrayList<FeedSource> sourceInfoList, ArrayList<TopicInfoLite> topicInfoList, int additionalStyle, MixedContent mixedContent, String reportKey, String reportParams, long readCount)
	{
		this.feedId = feedId;
		this.videoAttentItem = videoAttentItem;
		this.content = content;
		this.user = user;
		this.time = time;
		this.videoTitle = videoTitle;
		this.followCount = followCount;
		this.isFollowed = isFollowed;
		this.photos = photos;
		this.comments = comments;
		this.likes = likes;
		this.action = action;
		this.h5ShareUrl = h5ShareUrl;
		this.status = status;
		this.seq = seq;
		this.commentCount = commentCount;
		this.likeCount = likeCount;
		this.badgeLabel = badgeLabel;
		this.videos = videos;
		this.dataKey = dataKey;
		this.videoInfo = videoInfo;
		this.tagLabel = tagLabel;
		this.hasMoreComments = hasMoreComments;
		this.hasMoreLikes = hasMoreLikes;
		this.hotFeedType = hotFeedType;
		this.feedAction = feedAction;
		this.feedType = feedType;
		this.feedTitle = feedTitle;
		this.voices = voices;
		this.mediaType = mediaType;
		this.score = score;
		this.isLike = isLike;
		this.contentSource = contentSource;
		this.bulletinBoardV2 = bulletinBoardV2;
		this.mediaPoster = mediaPoster;
		this.sourceInfoList = sourceInfoList;
		this.topicInfoList = topicInfoList;
		this.additionalStyle = additionalStyle;
		this.mixedContent = mixedContent;
		this.reportKey = reportKey;
		this.reportParams = reportParams;
		this.readCount = readCount;
	}

	/**
	 * Primitives and the required tags 0 to 4 are written unconditionally. Every other reference
	 * field is written only when non-null, so a null there reaches the peer as an absent tag and
	 * the peer's readFrom keeps its own fallback for that field.
	 */
	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.feedId, 0);
		_os.write(this.videoAttentItem, 1);
		_os.write(this.content, 2);
		_os.write(this.user, 3);
		_os.write(this.time, 4);
		if (this.videoTitle != null)
		{
			_os.write(this.videoTitle, 5);
		}
		_os.write(this.followCount, 6);
		_os.write(this.isFollowed, 7);
		if (this.photos != null)
		{
			_os.write(this.photos, 8);
		}
		if (this.comments != null)
		{
			_os.write(this.comments, 9);
		}
		if (this.likes != null)
		{
			_os.write(this.likes, 10);
		}
		if (this.action != null)
		{
			_os.write(this.action, 11);
		}
		if (this.h5ShareUrl != null)
		{
			_os.write(this.h5ShareUrl, 12);
		}
		// status, commentCount and likeCount are primitives, so they are sent even when zero, and
		// the peer reads the sent value rather than its own default.
		_os.write(this.status, 13);
		if (this.seq != null)
		{
			_os.write(this.seq, 14);
		}
		_os.write(this.commentCount, 15);
		_os.write(this.likeCount, 16);
		if (this.badgeLabel != null)
		{
			_os.write(this.badgeLabel, 17);
		}
		if (this.videos != null)
		{
			_os.write(this.videos, 18);
		}
		if (this.dataKey != null)
		{
			_os.write(this.dataKey, 19);
		}
		if (this.videoInfo != null)
		{
			_os.write(this.videoInfo, 20);
		}
		if (this.tagLabel != null)
		{
			_os.write(this.tagLabel, 21);
		}
		_os.write(this.hasMoreComments, 22);
		_os.write(this.hasMoreLikes, 23);
		_os.write(this.hotFeedType, 24);
		if (this.feedAction != null)
		{
			_os.write(this.feedAction, 25);
		}
		_os.write(this.feedType, 26);
		if (this.feedTitle != null)
		{
			_os.write(this.feedTitle, 27);
		}
		if (this.voices != null)
		{
			_os.write(this.voices, 28);
		}
		_os.write(this.mediaType, 29);
		if (this.score != null)
		{
			_os.write(this.score, 30);
		}
		_os.write(this.isLike, 31);
		if (this.contentSource != null)
		{
			_os.write(this.contentSource, 32);
		}
		if (this.bulletinBoardV2 != null)
		{
			_os.write(this.bulletinBoardV2, 33);
		}
		if (this.mediaPoster != null)
		{
			_os.write(this.mediaPoster, 34);
		}
		if (this.sourceInfoList != null)
		{
			_os.write(this.sourceInfoList, 35);
		}
		if (this.topicInfoList != null)
		{
			_os.write(this.topicInfoList, 36);
		}
		_os.write(this.additionalStyle, 37);
		if (this.mixedContent != null)
		{
			_os.write(this.mixedContent, 38);
		}
		if (this.reportKey != null)
		{
			_os.write(this.reportKey, 39);
		}
		if (this.reportParams != null)
		{
			_os.write(this.reportParams, 40);
		}
		// readCount closes the struct at tag 41; any added field needs a tag not used above,
		// written here and read in readFrom under the same number.
		_os.write(this.readCount, 41);
	}

	/**
	 * Overwrites the fields in place, in the same tag order writeTo uses. Primitive reads pass the
	 * field's current value as the fallback for an absent optional tag, so on a freshly
	 * constructed feed a message without tag 6 leaves followCount at 0. Struct and list reads pass
	 * a cache_ prototype so the library knows which type to decode, and the result is cast back to
	 * the field's type.
	 */
	@Override
	public void readFrom(JceInputStream _is)
	{
		// Only tags 0 to 4 are read as required; from tag 5 on every read is optional, so a
		// message that leaves out any later tag still decodes.
		this.feedId = _is.readString(0, true);
		this.videoAttentItem = (VideoAttentItem) _is.read(cache_videoAttentItem, 1, true);
		this.content = _is.readString(2, true);
		this.user = (ActorInfo) _is.read(cache_user, 3, true);
		this.time = _is.read(this.time, 4, true);
		this.videoTitle = _is.readString(5, false);
		this.followCount = _is.read(this.followCount, 6, false);
		this.isFollowed = _is.read(this.isFollowed, 7, false);
		// The raw ArrayList cast is unchecked; the element type actually decoded comes from the
		// single sample element held in cache_photos, and the same holds for the other list fields
		// below.
		this.photos = (ArrayList) _is.read(cache_photos, 8, false);
		this.comments = (ArrayList) _is.read(cache_comments, 9, false);
		this.likes = (ArrayList) _is.read(cache_likes, 10, false);
		this.action = (Action) _is.read(cache_action, 11, false);
		this.h5ShareUrl = _is.readString(12, false);
		this.status = _is.read(this.status, 13, false);
		this.seq = _is.readString(14, false);
		this.commentCount = _is.read(this.commentCount, 15, false);
		this.likeCount = _is.read(this.likeCount, 16, false);
		this.badgeLabel = (MarkLabel) _is.read(cache_badgeLabel, 17, false);
		this.videos = (ArrayList) _is.read(cache_videos, 18, false);
		this.dataKey = _is.readString(19, false);
		this.videoInfo = (CirclePosterInfo) _is.read(cache_videoInfo, 20, false);
		this.tagLabel = (MarkLabel) _is.read(cache_tagLabel, 21, false);
		this.hasMoreComments = _is.read(this.hasMoreComments, 22, false);
		this.hasMoreLikes = _is.read(this.hasMoreLikes, 23, false);
		this.hotFeedType = _is.read(this.hotFeedType, 24, false);
		this.feedAction = (Action) _is.read(cache_feedAction, 25, false);
		this.feedType = _is.read(this.feedType, 26, false);
		this.feedTitle = _is.readString(27, false);
		this.voices = (ArrayList) _is.read(cache_voices, 28, false);
		this.mediaType = _is.read(this.mediaType, 29, false);
		this.score = (MarkScore) _is.read(cache_score, 30, false);
		this.isLike = _is.read(this.isLike, 31, false);
		this.contentSource = (FeedSource) _is.read(cache_contentSource, 32, false);
		this.bulletinBoardV2 = (ONABulletinBoardV2) _is.read(cache_bulletinBoardV2, 33, false);
		this.mediaPoster = (MediaPoster) _is.read(cache_mediaPoster, 34, false);
		this.sourceInfoList = (ArrayList) _is.read(cache_sourceInfoList, 35, false);
		this.topicInfoList = (ArrayList) _is.read(cache_topicInfoList, 36, false);
		this.additionalStyle = _is.read(this.additionalStyle, 37, false);
		this.mixedContent = (MixedContent) _is.read(cache_mixedContent, 38, false);
		this.reportKey = _is.readString(39, false);
		this.reportParams = _is.readString(40, false);
		this.readCount = _is.read(this.readCount, 41, false);
	}

	/*** 一级评论的feedID*/
	public String feedId;
	/*** 用于填充非富文本类的视频源*/
	public VideoAttentItem videoAttentItem;
	/*** 文字内容（非富文本的一级文字内容）*/
	public String content;
	/*** 作者信息 */
	public ActorInfo user;
	/*** 时间*/
	public long time;
	public String videoTitle;
	/*** 追踪计数*/
	public int followCount;
	/*** 0：未追踪，1：已追踪*/
	public byte isFollowed;
	/*** 一级图片列表*/
	public ArrayList<CircleMsgImageUrl> photos;
	/*** 二级评论列表*/
	public ArrayList<CircleCommentFeed> comments;
	/*** 二级点赞列表*/
	public ArrayList<CircleLikeInfo> likes;
	public Action action;
	/*** 分享H5url*/
	public String h5ShareUrl;

	public byte status;
	public String seq;
	/*** 评论计数*/
	public int commentCount;

	/*** 点赞计数*/
	public int likeCount;
	/*** 一级评论的右上角的角标，可以为空 */
	public MarkLabel badgeLabel;
	/*** 用于填充富文本类的视频源*/
	public ArrayList<CircleShortVideoUrl> videos;
	/*** 透传数据 */
	public String dataKey;
	/*** 可以为null */
	public CirclePosterInfo videoInfo;
	/*** 一级评论的标签*/
	public MarkLabel tagLabel;
	/*** 该条动态是否拥有更多评论*/
	public boolean hasMoreComments;
	/*** 该条动态是否拥有更多点赞*/
	public boolean hasMoreLikes;
	public int hotFeedType;
	/*** 该条动态的Action*/
	public Action feedAction;
	public int feedType;
	/*** 明星贴时标题*/
	public String feedTitle;
	/*** 语音列表，可以为null*/
	public ArrayList<ApolloVoiceData> voices;
	public int mediaType;
	public MarkScore score;
	/*** true-代表自己喜欢*/
	public boolean isLike;
	/*** 内容源信息*/
	public FeedSource contentSource;
	public ONABulletinBoardV2 bulletinBoardV2;
	public MediaPoster mediaPoster;
	/*** 来源信息列表 */
	public ArrayList<FeedSource> sourceInfoList;
	/*** 话题列表信息 */
	public ArrayList<TopicInfoLite> topicInfoList;
	public int additionalStyle;
	/*** 文字图片混排*/
	public MixedContent mixedContent;
	/*** 自定义上报字符串*/
	public String reportKey;
	/*** 自定义上报参数*/
	public String reportParams;
	/*** 阅读数*/
	public long readCount;
	/**
	 * Static prototypes passed to readFrom as type samples. Every instance shares them, so
	 * changing their contents would change how all later decodes of this struct behave.
	 */
	static VideoAttentItem cache_videoAttentItem;
	static ActorInfo cache_user;
	static ArrayList<CircleMsgImageUrl> cache_photos;
	static ArrayList<CircleCommentFeed> cache_comments;
	static ArrayList<CircleLikeInfo> cache_likes;
	static Action cache_action;
	static MarkLabel cache_badgeLabel;
	static ArrayList<CircleShortVideoUrl> cache_videos;
	static CirclePosterInfo cache_videoInfo;
	static MarkLabel cache_tagLabel;
	static Action cache_feedAction;
	static ArrayList<ApolloVoiceData> cache_voices;
	static MarkScore cache_score;
	static FeedSource cache_contentSource;
	static ONABulletinBoardV2 cache_bulletinBoardV2;
	static MediaPoster cache_mediaPoster;
	static ArrayList<FeedSource> cache_sourceInfoList;
	static ArrayList<TopicInfoLite> cache_topicInfoList;
	static MixedContent cache_mixedContent;

	/**
	 * Builds each prototype once when the class loads. Each of the seven list prototypes holds
	 * exactly one default element, because the reader takes a list's element type from that
	 * sample.
	 */
	static
	{
		cache_videoAttentItem = new VideoAttentItem();
		cache_user = new ActorInfo();
		cache_photos = new ArrayList();
		CircleMsgImageUrl photo = new CircleMsgImageUrl();
		cache_photos.add(photo);
		cache_comments = new ArrayList();
		CircleCommentFeed comment = new CircleCommentFeed();
		cache_comments.add(comment);
		cache_likes = new ArrayList();
		CircleLikeInfo like = new CircleLikeInfo();
		cache_likes.add(like);
		cache_action = new Action();
		cache_badgeLabel = new MarkLabel();
		cache_videos = new ArrayList();
		CircleShortVideoUrl video = new CircleShortVideoUrl();
		cache_videos.add(video);
		cache_videoInfo = new CirclePosterInfo();
		cache_tagLabel = new MarkLabel();
		cache_feedAction = new Action();
		cache_voices = new ArrayList();
		ApolloVoiceData voice = new ApolloVoiceData();
		cache_voices.add(voice);
		cache_score = new MarkScore();
		cache_contentSource = new FeedSource();
		cache_bulletinBoardV2 = new ONABulletinBoardV2();
		cache_mediaPoster = new MediaPoster();
		cache_sourceInfoList = new ArrayList();
		FeedSource sourceInfo = new FeedSource();
		cache_sourceInfoList.add(sourceInfo);
		cache_topicInfoList = new ArrayList();
		TopicInfoLite topicInfo = new TopicInfoLite();
		cache_topicInfoList.add(topicInfo);
		cache_mixedContent = new MixedContent();
	}
}
