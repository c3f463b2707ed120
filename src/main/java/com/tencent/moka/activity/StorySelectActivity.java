/*
 * Builds a story from the video clips passed in by intent, previews them as one looping
 * composition, adds optional background music, and hands the result to the post screen. The clips
 * live in timelineClips, which shares positions with timelineAdapter and is locked on its own
 * monitor because rebuildComposition reads it on a CPU thread while the main thread edits it. Each
 * clip change or clip state change goes through refreshComposition, which rebuilds off the main
 * thread and then posts back to refresh the aspect ratio, player, timeline progress and overtime
 * label. Music arrives through DownloadDispatcher callbacks, which rebuild the composition with an
 * extra audio track. Per-clip editing returns through request code 1 and posting through request
 * code 2, both handled in onActivityResult.
 */
package com.tencent.moka.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.GiftTaskManager;
import com.tencent.moka.adapter.BgMusicAdapter;
import com.tencent.moka.adapter.TimelineAdapter;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.base.MediaDownloadManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.config.Timeouts;
import com.tencent.moka.data.DownloadingMediaTrackClip;
import com.tencent.moka.data.FileVideoClipInfo;
import com.tencent.moka.data.FileVideoClipSource;
import com.tencent.moka.data.TimelineThumbnailProvider;
import com.tencent.moka.data.VidVideoClipInfo;
import com.tencent.moka.data.VidVideoClipSource;
import com.tencent.moka.data.VideoClipInfo;
import com.tencent.moka.data.VideoClipSource;
import com.tencent.moka.dialog.CommonDialog;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.gesture.DownloadDispatcher;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.helper.permission.PermissionStateListener;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi2;
import com.tencent.moka.mediaplayer.api.VideoPlayer;
import com.tencent.moka.mediaplayer.composition.EmptyTrackClip;
import com.tencent.moka.mediaplayer.composition.MediaComposition;
import com.tencent.moka.mediaplayer.composition.MediaCompositionMultiTrackClip;
import com.tencent.moka.mediaplayer.composition.MediaCompositionOnlineMultiTrackClip;
import com.tencent.moka.mediaplayer.composition.api.CompositionPlayer;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.definition.DefinitionManager;
import com.tencent.moka.mediaplayer.composition.definition.DefinitionStrategy;
import com.tencent.moka.mediaplayer.composition.render.MediaCompositionPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.player.PlayerUtils;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.BitmapUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.EditMusicStartView;
import com.tencent.moka.view.MusicGridView;
import com.tencent.moka.view.timeline.MaskedVideoTimelineView;
import com.tencent.moka.view.timeline.StorySelectTimelineView;
import com.tencent.moka.view.timeline.VideoTimelineView;
import com.tencent.qqlive.ona.utils.blur.BlurUtils;
import com.tencent.qqlive.utils.MessageDispatcher;
import com.tencent.qqlive.utils.StringUtils;
import com.tencent.qqlive.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StorySelectActivity extends CommonActivity
        implements View.OnClickListener, TimelineAdapter.TimelineListener, DownloadDispatcher.DownloadListener2,
        VideoClipSource.ClipSourceListener, PermissionStateListener, MediaPlayerApi.FrameListener,
        StorySelectTimelineView.TimelineSelectListener {
	/**
	 * Action URL for the HomeTab with tabName HomeMyProfile; onActivityResult opens it after the
	 * post screen returns RESULT_OK.
	 */
	private static final String profileTabKey = ActionManager.buildEditorUrlVarargs("HomeTab",
			new String[]{"tabName", "HomeMyProfile"});
	
	private ViewGroup rootContainer;
	/**
	 * Both animations are loaded once with the application context, and the same instances are
	 * started on several different views.
	 */
	private Animation slideInAnimation =
			AnimationUtils.loadAnimation(MokaApplication.getInstance(), R.anim.slide_in_from_bottom);
	private Animation slideOutAnimation =
			AnimationUtils.loadAnimation(MokaApplication.getInstance(), R.anim.slide_out_to_bottom);
	
	private VideoRenderer videoView;
	private FrameLayout videoLayout;
	private CompositionPlayer player;
	
	/**
	 * Holds the clips in timeline order; index i here must match adapter position i, so every
	 * insert, remove and replace touches both at the same index.
	 */
	private final List<VideoClipSource> timelineClips = new ArrayList<>();
	private StorySelectTimelineView timelineView;
	private TimelineAdapter timelineAdapter;
	/**
	 * Width over height of the preview; it stays 16:9 until updateAspectRatio picks a definition
	 * from a composition that has video.
	 */
	private float videoAspectRatio = 16.f / 9;
	/**
	 * Current full preview composition; rebuildComposition releases the old one only after the new
	 * one is built.
	 */
	private MediaComposition composition;
	/**
	 * Set only after the music clip has actually been added to the composition, so it stays null
	 * when there is no music or adding it threw.
	 */
	private String backgroundMusicVid;
	/**
	 * Vids of VidVideoClipInfo clips that made it into the composition before the publish limit;
	 * cleared and refilled on each rebuild.
	 */
	private ArrayList<String> vids = new ArrayList<>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	final String logTag = StorySelectActivity.class.getSimpleName();
	private TextView durationHint;
	private TextView nextButton;
	private AnimationDrawable playingAnimation;
	/**
	 * Last download task applied as music; onProgressChanged(DownloadTask) sets it back to null.
	 */
	private DownloadDispatcher.DownloadTask backgroundMusic;
	private LHMediaInfo musicInfo;
	private TextView overtimeTextView;
	/**
	 * Milliseconds by which the composed clips run past Timeouts.getPublishLimit(); zero or
	 * negative when they fit.
	 */
	private long exceedTime;
	/**
	 * Set by hideMusicStartEditor; while true, opening the music list shows the start-position
	 * editor again.
	 */
	private boolean musicEditPending;
	private View playerMaskView;
	/**
	 * Built only when one clip crosses the publish limit; it holds the clips before that clip plus
	 * a cut copy of it, and goToPost prefers it over composition.
	 */
	private MediaComposition trimmedComposition;
	/**
	 * Sum of all horizontal scroll deltas reported to the scroll listener; updateOvertimeText
	 * resets it when the RecyclerView reports an offset of 0.
	 */
	private int scrollOffsetX;
	/**
	 * Set in refreshTimeline as the count of clips up to and including the one that crosses the
	 * limit, times the w16 dimension.
	 */
	private int overtimeOffsetPx;
	private View playIcon;
	/**
	 * True while EditorActivity is open, so the video-size listener does not restart playback
	 * behind it.
	 */
	private boolean editorOpened = false;
	/**
	 * Pixel x of the publish limit on the timeline, set once the timeline has been measured.
	 */
	private int timelineStartX;
	private ViewGroup firstCoverLayout;
	private ImageView firstCoverImage;
	private View titleBar;
	private View editGuideView;
	private Spanned overtimeText;
	private static final int guideMarginPx = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w16);
	private Dialog popupDialog;
	private String actionUrl;
	//views related to edit music start position
	private EditMusicStartView musicStartView;
	//确认放弃本次编辑的dialog
	CommonDialog cancelDialog;
	//选择音乐区域
	private MusicGridView musicListView;
	//选择音乐完成后，入口音乐名称
	private TextView musicEntryTitle;
	//选择音乐完成后，入口布局
	private View musicStartEntryLayout;
	
	/**
	 * Touches views, so it must run on the main thread. Because it does nothing once the entry is
	 * visible or while musicInfo is null, repeated calls are harmless.
	 */
	Runnable showMusicEntryRunnable = new Runnable() {
		@Override
		public void run() {
			if (musicStartEntryLayout.getVisibility() != View.VISIBLE && musicInfo != null) {
				musicEntryTitle.setText(musicInfo.title);
				musicEntryTitle.setSelected(true);
				musicStartEntryLayout.setVisibility(View.VISIBLE);
				musicStartEntryLayout.startAnimation(slideInAnimation);
				// Waits the slide-in duration before reading the entry height, then pads the grid
				// by that height so its last row can scroll out from under the entry bar.
				musicStartEntryLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						//给GridView增加paddingBottom
						musicListView.setPadding(musicListView.getPaddingLeft(), musicListView.getPaddingTop(),
								musicListView.getPaddingRight(), musicStartEntryLayout.getHeight());
					}
				}, slideInAnimation.getDuration());
				// Built lazily on first use and reused after that; hideMusicEntry only stops it.
				if (playingAnimation == null) {
					playingAnimation =
							BitmapUtils.createAnimation(R.drawable.music_editer_playing_anim, 12, 2, 48);
				}
				musicEntryPlayingIcon.setImageDrawable(playingAnimation);
				playingAnimation.start();
			}
		}
	};
	//选择音乐完成后，入口播放状态图标
	private ImageView musicEntryPlayingIcon;
	
	/**
	 * Order matters: initViews finds videoLayout, which initVideoPlayer adds the video view to,
	 * and loadClipsFromIntent needs the adapter that initViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts requestWindowFeature before content is set, so this has to stay
		// ahead of the setContentView inside initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
		initVideoPlayer();
		loadClipsFromIntent(getIntent());
	}
	
	private View musicEntryLayout;//点击开始选择音乐
	
	private void initViews() {
		disableSlideOut();
		
		setContentView(R.layout.activity_story_select);
		rootContainer = (ViewGroup) findViewById(R.id.container);
		videoLayout = (FrameLayout) findViewById(R.id.video_layout);
		playIcon = findViewById(R.id.playIcon);
		playerMaskView = findViewById(R.id.player_mask_view);
		firstCoverLayout = (ViewGroup) findViewById(R.id.first_cover);
		firstCoverImage = (ImageView) findViewById(R.id.first_cover_image);
		overtimeTextView = findViewById(R.id.overtime_text);
		musicListView = findViewById(R.id.music_list_view);
		musicListView.setDoneClickListener(this);
		musicEntryLayout = findViewById(R.id.edit_music_entry_layout);
		musicEntryLayout.setOnClickListener(this);
		musicStartEntryLayout = findViewById(R.id.edit_music_start_entry_layout);
		musicStartEntryLayout.setOnClickListener(this);
		musicEntryTitle = (TextView) findViewById(R.id.edit_music_entry_title);
		findViewById(R.id.music_del).setOnClickListener(this);
		musicStartView = (EditMusicStartView) findViewById(R.id.edit_music_start_layout);
		musicStartView.setBackClickListener(this);
		// The result comes back through the PermissionStateListener methods below; only a denial
		// has a visible effect (a toast).
		requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
		
		musicEntryPlayingIcon = findViewById(R.id.edit_music_entry_playing_icon);
		titleBar = findViewById(R.id.title_bar);
		durationHint = (TextView) findViewById(R.id.text);
		nextButton = (TextView) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		
		// Paired with removeListener in onDestroy.
		DownloadDispatcher.addListener(this);
		
		timelineAdapter = new TimelineAdapter(this, this);
		timelineView = (StorySelectTimelineView) findViewById(R.id.timelineView);
		timelineView.setTimelineAdapter(timelineAdapter);
		// The view gets the same list instance, so it sees every change made to timelineClips.
		timelineView.setTimelineClipInfos(timelineClips);
		timelineView.setTimelineSelectListener(this);
		// The timeline sizes depend on measured dimensions, so the work waits for the first layout
		// pass, and the listener removes itself so it runs only once.
		timelineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				timelineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Usable width is the measured width minus 60dp, three w16 gaps and the horizontal
				// padding. For example, 1080px wide at 3x density with w16 = 48px and no padding
				// gives 1080 - 180 - 144 = 756px.
				timelineAdapter.setTimelineWidth(timelineView.getMeasuredWidth()
						- AppUIUtils.dpToPx(60)
						- getResources().getDimensionPixelSize(R.dimen.w16) * 3
						- timelineView.getPaddingLeft()
						- timelineView.getPaddingRight(),
						timelineView.getMeasuredHeight() - timelineView.getPaddingBottom() - timelineView.getPaddingTop());
				timelineStartX = timelineAdapter.timeToPixel(Timeouts.getPublishLimit());
				timelineView.setAdapter(timelineAdapter);
				updateVideoLayout();
				updateOvertimeText();
				// The guide can appear for clips that were already ready before the first layout;
				// showGuideForClip ignores a null clip.
				synchronized (timelineClips) {
					showGuideForClip(AppUtils.getOrNull(timelineClips, 0));
				}
			}
		});
		// Keeps the overtime label moving with the timeline as the user scrolls.
		timelineView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				scrollOffsetX += dx;
				updateOvertimeText();
			}
		});
		editGuideView = findViewById(R.id.edit_guide_view);
	}
	
	/**
	 * New clips are appended to the ones already on the timeline, because addClips adds to the
	 * end.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		loadClipsFromIntent(intent);
	}

	/**
	 * Creates the composition player, puts its view at index 0 of videoLayout so it draws under
	 * the other children, and starts playback when the video size becomes known.
	 */
	private void initVideoPlayer() {
		VideoPlayer videoPlayer = MediaPlayerApi2.getVideoPlayer();
		if (videoPlayer != null) {
			videoView = videoPlayer.createVideoView(this);
		}
		player = new MediaCompositionPlayer(this, videoView);
		player.setOnInfoListener(this);
		player.setLooping(true);
		FrameLayout.LayoutParams layoutParams =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
		View videoView = (View) this.videoView;
		videoView.setLayoutParams(layoutParams);
		videoView.setVisibility(View.VISIBLE);
		videoLayout.addView(videoView, 0);
		
		// Playback starts once the video size is known, except while EditorActivity is open.
		player.setOnVideoSizeChangedListener(new MediaPlayerApi.InfoListener() {
			@Override
			public void onInfo(MediaPlayerApi mediaPlayerApi) {
				if (!editorOpened) {
					player.start();
				}
			}
		});
		
		videoLayout.setOnClickListener(this);
	}

	/**
	 * Returns null for any VideoClipInfo type other than the file and vid kinds.
	 */
	private VideoClipSource createClip(VideoClipInfo clipInfo) {
		VideoClipSource clip = null;
		if (clipInfo instanceof FileVideoClipInfo) {
			clip = new FileVideoClipSource(this, (FileVideoClipInfo) clipInfo);
		} else if (clipInfo instanceof VidVideoClipInfo) {
			clip = new VidVideoClipSource(this, (VidVideoClipInfo) clipInfo);
		}
		return clip;
	}
	
	/**
	 * Reads the serialized "TimelineClipInfo" list; a missing or empty list adds nothing.
	 */
	private void loadClipsFromIntent(Intent intent) {
		if (intent != null) {
			List<? extends VideoClipInfo> clips =
					(List<? extends VideoClipInfo>) intent.getSerializableExtra("TimelineClipInfo");
			if (clips != null && clips.size() > 0) {
				int count = clips.size();
				ArrayList<VideoClipSource> clipSources = new ArrayList<>(count);
				for (int i = 0; i < count; i++) {
					VideoClipInfo clipInfo = clips.get(i);
					clipSources.add(createClip(clipInfo));
				}
				addClips(clipSources);
			}
		}
	}
	
	/**
	 * Adds to the list and the adapter at the same index so positions stay aligned, then starts a
	 * rebuild.
	 */
	private void insertClip(int index, VideoClipSource clipSource) {
		clipSource.addListener(this);
		synchronized (timelineClips) {
			timelineClips.add(index, clipSource);
		}
		timelineAdapter.insertClip(index, new TimelineThumbnailProvider(clipSource));
		refreshComposition();
	}
	
	/**
	 * Adds the whole batch under one lock and starts only one rebuild for it.
	 */
	private void addClips(ArrayList<VideoClipSource> clips) {
		if (clips.size() > 0) {
			synchronized (timelineClips) {
				for (VideoClipSource clip : clips) {
					clip.addListener(this);
					timelineClips.add(clip);
					timelineAdapter.addClip(new TimelineThumbnailProvider(clip));
				}
			}
			refreshComposition();
		}
	}
	
	/**
	 * Does not release the clip; the delete actions in onTimelineClipClicked release it before
	 * calling this.
	 */
	private void removeClip(int position) {
		synchronized (timelineClips) {
			timelineClips.remove(position);
		}
		timelineAdapter.removeClip(position);
		refreshComposition();
	}
	
	private void replaceClip(int index, VideoClipInfo clipInfo) {
		VideoClipSource clipSource = createClip(clipInfo);
		clipSource.addListener(this);
		synchronized (timelineClips) {
			timelineClips.set(index, clipSource);
		}
		timelineAdapter.replaceClip(index, new TimelineThumbnailProvider(clipSource));
		refreshComposition();
	}
	
	/**
	 * Puts the copy right after the edited clip. replaceClip and insertClip each start a rebuild
	 * as well, and the last one to run on the CPU thread wins.
	 */
	private void replaceClipWithCopy(int index, VideoClipInfo clipInfo, VideoClipInfo copy) {
		replaceClip(index, clipInfo);
		insertClip(index + 1, createClip(copy));
		refreshComposition();
	}
	
	/**
	 * Composes a ready prefix of the timeline under the publish limit: it stops at the first clip
	 * that is not ready or has no preview clip. Running under the lock also keeps concurrent
	 * rebuilds, started from refreshComposition and the music callbacks, from interleaving.
	 */
	private void rebuildComposition() {
		MediaComposition composition = new MediaComposition();
		IMediaTrack videoTrack = composition.addVideoTrack();
		IMediaTrack audioTrack = composition.addAudioTrack();
		
		// Counts down by each clip's trimmed duration; a clip is added only if some time was left
		// before it.
		long remaining = Timeouts.getPublishLimit();
		
		synchronized (timelineClips) {
			vids.clear();
			// A trimmed composition is only kept from the rebuild that made it.
			if (trimmedComposition != null) {
				trimmedComposition.release();
				trimmedComposition = null;
			}
			// Example with a 15000ms limit and clips of 10000, 8000 and 4000: the first fits
			// (remaining 5000), the second crosses (8000 - 5000 = 3000 over, so a trimmed
			// composition is built), the third is skipped (remaining -3000 then -7000), and
			// exceedTime becomes 7000.
			for (int i = 0, count = timelineClips.size(); i < count; i++) {
				VideoClipSource clipSource = timelineClips.get(i);
				if (!clipSource.isReady()) {
					break;
				}
				VideoClipInfo clipInfo = clipSource.getClipInfo();

				IMediaTrackClip clip = clipInfo.getPreviewClip();
				if (clip == null) {
					break;
				}
				long duration = clip.getTrimDuration();
				if (remaining > 0) {
					// The audio track takes the export clip. Without one, an EmptyTrackClip over
					// the same source range keeps the audio track's clips lined up with the video
					// track.
					IMediaTrackClip exportClip = clipSource.getClipInfo().getExportClip();
					if (exportClip == null) {
						exportClip = new EmptyTrackClip(2);
						exportClip.setTrimRange(clip.getSourceStart(), clip.getSourceEnd());
					}
					// The trimmed composition is built before the crossing clip joins the tracks,
					// so it copies exactly the earlier clips and then appends its own cut version.
					if (duration - remaining > 0) {
						// The ratio is source milliseconds per timeline millisecond. A 16000ms
						// source span played in 8000ms gives 2, so cutting 3000 timeline ms
						// removes 6000 source ms.
						buildTrimmedComposition(duration - remaining, (clip.getSourceEnd() - clip.getSourceStart()) * 1.0f / clip.getTrimDuration(),
								videoTrack, audioTrack, clip, exportClip);
					}

					videoTrack.addClip(clip);
					audioTrack.addClip(exportClip);

					if (clipInfo instanceof VidVideoClipInfo) {
						vids.add(((VidVideoClipInfo) clipInfo).getVid());
					}
				}
				// Decreases for skipped clips too, so exceedTime counts every ready clip in the
				// prefix.
				remaining -= duration;
			}
			
			backgroundMusicVid = null;
			if (backgroundMusic != null && StringUtils.isNotEmpty(backgroundMusic.paths)) {
				IMediaTrack audioTrack2 = composition.addAudioTrack();
				IMediaTrackClip clip = null;
				try {
					// A finished download plays from the local paths; otherwise the online
					// segments are wrapped with the task id so playback can follow the download.
					if (MediaDownloadManager.getInstance().isTaskComplete(backgroundMusic.taskId)) {
						clip = new MediaCompositionMultiTrackClip(Arrays.asList(backgroundMusic.paths),
								2,
								backgroundMusic.startTime, 0);
					} else {
						clip = new DownloadingMediaTrackClip(new MediaCompositionOnlineMultiTrackClip(Arrays.asList(backgroundMusic.segments),
								2,
								backgroundMusic.startTime, 0),
								backgroundMusic.taskId);
					}
					audioTrack2.addClip(clip);
					if (trimmedComposition != null) {
						// The same music clip also goes into the trimmed composition, so the
						// posted story keeps the music.
						trimmedComposition.addAudioTrack().addClip(clip);
					}
					backgroundMusicVid = backgroundMusic.vid;
				} catch (Exception e) {
					MokaLog.debug(logTag, "initializeMediaComposition add background music error :" + e.getMessage());
				}
			}
			exceedTime = -remaining;
			if (this.composition != null) {
				this.composition.release();
			}
			this.composition = composition;
		}
	}

	/**
	 * Cuts the crossing clip by exceedTime timeline ms, scaled to source ms by trimRatio. For
	 * source 2000..18000 with ratio 2 and 3000 over, end = 18000 - 6000 = 12000. If the cut would
	 * leave nothing (start >= end), no trimmed composition is built.
	 */
	private void buildTrimmedComposition(long exceedTime, float trimRatio, IMediaTrack videoTrack, IMediaTrack audioTrack, IMediaTrackClip lastClip, IMediaTrackClip lastAudioClip) {
		long start = lastClip.getSourceStart();
		long end = (long) (lastClip.getSourceEnd() - exceedTime * trimRatio);
		if (start < end) {
			IMediaTrackClip trimmedLastClip = lastClip.withIndex(1);
			IMediaTrackClip trimmedLastAudioClip = lastAudioClip.withIndex(2);

			if (trimmedComposition != null) {
				trimmedComposition.release();
				trimmedComposition = null; }
			trimmedComposition = new MediaComposition();
			IMediaTrack trimmedVideoTrack = trimmedComposition.addVideoTrack();
			IMediaTrack trimmedAudioTrack = trimmedComposition.addAudioTrack();
			for (int i = 0; i < videoTrack.getClips().size(); i++) {
				trimmedVideoTrack.addClip(videoTrack.getClips().get(i));
			}
			for (int i = 0; i < audioTrack.getClips().size(); i++) {
				trimmedAudioTrack.addClip(audioTrack.getClips().get(i));
			}
			trimmedLastClip.setTrimRange(start, end);
			// Equals the clip's trimmed duration minus exceedTime, since span / ratio is the
			// trimmed duration; in the example above, 8000 - 3000 = 5000.
			trimmedLastClip.setStartTime((long) ((lastClip.getSourceEnd() - lastClip.getSourceStart()) / trimRatio - exceedTime));
			trimmedVideoTrack.addClip(trimmedLastClip);
			if (trimmedLastAudioClip != null) {
				trimmedLastAudioClip.setTrimRange(start, end);
				trimmedLastAudioClip.setStartTime((long) ((lastClip.getSourceEnd() - lastClip.getSourceStart()) / trimRatio - exceedTime));
				trimmedAudioTrack.addClip(trimmedLastAudioClip);
			}

		}
	}
	
	/**
	 * The rebuild runs on a CPU thread; an exception is logged so the main-thread refresh still
	 * runs with the previous or partial state.
	 */
	private void refreshComposition() {
		ThreadManager.getInstance().postCpuTask(new Runnable() {
			@Override
			public void run() {
				try {
					rebuildComposition();
				} catch (Exception e) {
					MokaLog.logException(logTag, e);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						updateAspectRatio();
						// Reset here so a finished edit or rebuild lets the size-change listener
						// start playback again.
						editorOpened = false;
						refreshPlayer();
						refreshTimeline();
						// Going back to position 0 also lets updateOvertimeText reset the
						// accumulated scroll offset.
						timelineView.scrollToPosition(0);
					}
				});
			}
		});
	}
	
	/**
	 * Sizes the preview from its width and aspect ratio, then either pins it to the top or centres
	 * it, and sets the timeline's bottom margin to fit the space above the music entry.
	 */
	private void updateVideoLayout() {
		int maxVideoHeight = musicEntryLayout.getTop();

		ConstraintLayout.LayoutParams layoutParams =
				(ConstraintLayout.LayoutParams) videoLayout.getLayoutParams();
		int videoWidth = videoLayout.getWidth();
		int videoHeight = videoLayout.getHeight();
		// For example, 1080px wide at 16:9 gives 607px.
		int targetHeight = (int) (videoWidth / videoAspectRatio);
		if (videoHeight != targetHeight) {
			layoutParams.height = targetHeight;
		}
		int margin = AppUIUtils.dpToPx(20);
		// When the preview plus the timeline and two 20dp margins does not fit above the music
		// entry, the video is pinned to the top with no bottom margin.
		if (targetHeight > maxVideoHeight - (margin * 2 + timelineView.getHeight())) {
			layoutParams.verticalBias = 0;
			layoutParams.bottomMargin = 0;
		} else {
			int offset = AppUIUtils.dpToPx(60);
			layoutParams.verticalBias = 0.5f;
			// With a bias of 0.5 this is twice the offset, which lifts the centred video by one
			// offset.
			layoutParams.bottomMargin = (int) (offset / (1 - layoutParams.verticalBias));
			// Estimated bottom edge of the lifted video; the timeline margin then centres the
			// timeline between it and the music entry.
			int topBound = (int) ((targetHeight + rootContainer.getHeight()) / 2.f - offset);
			margin = (maxVideoHeight - topBound - timelineView.getHeight()) / 2;
		}
		videoLayout.setLayoutParams(layoutParams);

		layoutParams = (ConstraintLayout.LayoutParams) timelineView.getLayoutParams();
		if (layoutParams.bottomMargin != margin) {
			layoutParams.bottomMargin = margin;
			timelineView.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Only a composition with video can pick a definition; relayout happens only when the ratio
	 * actually changes.
	 */
	private void updateAspectRatio() {
		if (composition != null && composition.getVideoDuration() > 0) {
			DefinitionStrategy.Definition definition =
					DefinitionManager.getInstance().selectDefinition(composition);
			float targetAspectRatio = definition.width * 1.f / definition.height;
			if (targetAspectRatio != videoAspectRatio) {
				videoAspectRatio = targetAspectRatio;
				updateVideoLayout();
			}
		}
	}
	
	/**
	 * Shown only when some clip crosses the limit and refreshTimeline has built the text. Placed
	 * at timelineStartX + overtimeOffsetPx - scroll, so with 600, 96 and a scroll of 100 it sits
	 * at x = 596.
	 */
	private void updateOvertimeText() {
		if (overtimeOffsetPx > 0 && overtimeText != null) {
			int timelineScrollOffsetX = timelineView.computeHorizontalScrollOffset();
			if (timelineScrollOffsetX == 0) {
				scrollOffsetX = 0;
			} else {
				// A non-zero offset from the RecyclerView is replaced by the locally accumulated
				// dx.
				timelineScrollOffsetX = scrollOffsetX;
			}
			int offsetX = timelineStartX + overtimeOffsetPx - timelineScrollOffsetX;
			overtimeTextView.setVisibility(View.VISIBLE);
			overtimeTextView.setText(overtimeText);
			overtimeTextView.setTranslationX(offsetX);
		} else {
			overtimeTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * First fills one progress value per clip: 1 for ready clips, load progress for the others.
	 * Clips in the composition are then overwritten with the fraction that runs past the limit.
	 */
	private void refreshTimeline() {
		float[] progresses = new float[timelineClips.size()];
		boolean allReady = true;
		for (int i = 0; i < progresses.length; i++) {
			VideoClipSource clipSource = timelineClips.get(i);
			if (clipSource.isReady()) {
				progresses[i] = 1;
			} else {
				progresses[i] = clipSource.getProgress();
				allReady = false;
			}
		}
		int firstTrimmedIndex = 0;
		if (composition != null) {
			List<IMediaTrack> tracks = composition.getTracks();
			if (tracks != null && tracks.size() > 0) {
				List<IMediaTrackClip> clips = tracks.get(0).getClips();
				// This only runs when the composed clips fit the timeline list, which holds
				// because rebuildComposition composes a prefix of it.
				if (clips != null && clips.size() <= progresses.length) {
					long pos = 0;
					for (int i = 0, count = clips.size(); i < count; i++) {
						long duration = clips.get(i).getTrimDuration();
						pos += duration;
						// With a 15000ms limit and clips of 10000 and 8000: the first gets 0; the
						// second crosses with 5000 remaining, so it gets (8000 - 5000) / 8000 =
						// 0.375 and firstTrimmedIndex becomes 2.
						if (pos <= Timeouts.getPublishLimit()) {
							progresses[i] = 0;
						} else if (pos - duration <= Timeouts.getPublishLimit()){
							long remaining = Timeouts.getPublishLimit() - (pos - duration);
							progresses[i] = (duration - remaining) * 1.0f / duration;
							firstTrimmedIndex = i + 1;
						}
					}
				}
			}
		}
		overtimeOffsetPx = firstTrimmedIndex * getResources().getDimensionPixelSize(R.dimen.w16);
		
		timelineAdapter.updateAllProgress(progresses);
		
		// Both branches enable Next; the check below disables it again unless the composition has
		// duration and every clip is ready.
		if (exceedTime > 0) {
			nextButton.setEnabled(true);
			// The overrun is shown in seconds, so 3000ms is formatted as 3.0.
			overtimeText = Html.fromHtml(String.format(getString(R.string.editor_video_duration_exceed), exceedTime / 1000.f));
		} else {
			nextButton.setEnabled(true);
			durationHint.setVisibility(View.INVISIBLE);
		}
		if (composition != null && composition.getDuration() > 0 && allReady) {
		} else {
			nextButton.setEnabled(false);
		}
		
		// While the first clip is still loading, its thumbnail is shown blurred as a cover. If it
		// has no thumbnail yet, the cover's visibility is left unchanged.
		synchronized (timelineClips) {
			if (timelineClips.size() > 0) {
				VideoClipSource clip = timelineClips.get(0);
				if (clip.isReady()) {
					firstCoverLayout.setVisibility(View.GONE);
				} else {
					Bitmap thumbnail = clip.getClipInfo().getThumbnail();
					if (thumbnail != null) {
						firstCoverLayout.setVisibility(View.VISIBLE);
						BlurUtils.blur(firstCoverImage, thumbnail, 4);
					}
				}
			} else {
				firstCoverLayout.setVisibility(View.GONE);
			}
		}

		updateOvertimeText();
	}
	
	/**
	 * Stops and reopens the player with the current composition. An empty composition leaves the
	 * player stopped.
	 */
	private void setupPlayer() {
		if (player != null) {
			player.stop();
			player.setLooping(true);
			if (composition != null && composition.getDuration() > 0) {
				Map<String, String> optionalParams = PlayerUtils.buildReportParams();
				player.setHeaders(optionalParams);
				player.openComposition(this, composition);
			}
			playIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both main-thread and CPU-thread callers use this, so it posts when not already on the main
	 * looper.
	 */
	private void refreshPlayer() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			setupPlayer();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setupPlayer();
				}
			});
		}
	}
	
	/**
	 * The result arrives in onActivityResult with request code 2; actionUrl is also kept in the
	 * field for event reporting.
	 */
	private void goToPost() {
		Intent intent = new Intent(this, EditorPostActivity.class);
		// When a clip crosses the limit the trimmed composition is sent, otherwise the full one (a
		// story over the limit whose clips end at it holds only the clips up to the limit).
		intent.putExtra("Intent_MediaComposition", trimmedComposition != null ? trimmedComposition : composition);
		intent.putExtra("Intent_MediaComposition_Vids", vids);
		intent.putExtra("Intent_Bgm_Vid", backgroundMusicVid);
		Intent intent1 = getIntent();
		if (intent1 != null) {
			actionUrl = intent1.getStringExtra("actionUrl");
			if (!TextUtils.isEmpty(actionUrl)) {
				intent.putExtra("actionUrl", actionUrl);
			}
		}
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Tapping the video first closes any open music panel. Only when the music list is not showing
	 * does it toggle playback, with the play icon rotating and fading over 200ms.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_layout:
				if (musicStartView.getVisibility() == View.VISIBLE) {
					// Passing true here means the start editor comes back the next time the music
					// list opens.
					hideMusicStartEditor(true);
				}
				if (musicListView.getVisibility() == View.VISIBLE) {
					closeMusicList();
				} else {
					if (player != null) {
						if (player.isPlaying()) {
							player.pause();
							playIcon.setVisibility(View.VISIBLE);
							playIcon.setAlpha(0);
							playIcon.setRotation(-90);
							playIcon.animate().rotation(0).alpha(1).setDuration(200);
						} else {
							player.start();
							playIcon.animate().rotation(-90).alpha(0).setDuration(200);
						}
					}
				}
				break;
			case R.id.close:
				confirmCancel();
				break;
			case R.id.next:
				if (composition != null) {
					// Compositions shorter than Timeouts.getMinStoryDuration() are held back with a
					// dialog instead of going to the post screen.
					if (composition.getDuration() < Timeouts.getMinStoryDuration()) {
						DialogHelper.showCommonDialogByRes2(this, R.string.min_paly_time_limit, R.string.okay, null);
					} else {
						goToPost();
						// proc_dirct 1 marks going forward; confirmCancel reports 0.
						EventReporter.trackEventWithParams("proc_btn_click", "proc_dirct", "1", "actionURLOfEditer", actionUrl);
					}
				}
				break;
			case R.id.edit_music_entry_layout:
				openMusicList();
				if (musicEditPending) {
					showMusicStartEditor();
				}
				EventReporter.trackEventWithParams("edit_btn_click", "btn_type", "music_add");
				break;
			case R.id.edit_music_start_entry_layout:
				showMusicStartEditor();
				EventReporter.trackEventWithParams("edit_btn_click", "btn_type", "music_edit", "call_from", "bottom_click");
				break;
			case R.id.music_del:
				deleteMusic();
				break;
			case R.id.edit_music_start_back:
				hideMusicStartEditor(false);
				break;
			case R.id.done://点击完成
				closeMusicList();
				break;
		}
	}
	
	/**
	 * applyMusic rebuilds the composition, so it is moved off the main thread; callbacks already
	 * on another thread run it directly.
	 */
	@Override
	public void onStateChanged(final DownloadDispatcher.DownloadTask task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ThreadManager.getInstance().postCpuTask(new Runnable() {
				@Override
				public void run() {
					applyMusic(task);
				}
			});
		} else {
			applyMusic(task);
		}
	}
	
	/**
	 * Ignores tasks without a first path. musicInfo is filled before showMusicEntry because the
	 * entry runnable reads its title, and backgroundMusic is set before the rebuild so the music
	 * track is included.
	 */
	private void applyMusic(DownloadDispatcher.DownloadTask task) {
		if (task != null && task.paths != null && !TextUtils.isEmpty(task.paths[0])) {
			fillMusicInfo(task);
			showMusicEntry();
			backgroundMusic = task;
			try {
				rebuildComposition();
			} catch (Exception e) {
				MokaLog.warning(logTag, "crash in initializeMediaComposition when load music " +
						task.title + ", file exist=" + new File(task.paths[0]).exists());
			}
			refreshPlayer();
		}
	}
	
	/**
	 * Reuses one LHMediaInfo, so the entry and the start editor always read the latest task's
	 * values.
	 */
	private void fillMusicInfo(DownloadDispatcher.DownloadTask task) {
		if (musicInfo == null) {
			musicInfo = new LHMediaInfo();
		}
		musicInfo.startTime = task.startTime;
		musicInfo.length = task.length;
		musicInfo.id = task.vid;
		musicInfo.title = task.title;
	}
	
	/**
	 * Drops the background music and rebuilds the composition without it, on a CPU thread.
	 */
	@Override
	public void onProgressChanged(final DownloadDispatcher.DownloadTask task) {
		ThreadManager.getInstance().postCpuTask(new Runnable() {
			@Override
			public void run() {
				backgroundMusic = null;
				try {
					rebuildComposition();
				} catch (Exception e) {
					MokaLog.warning(logTag, "crash in initializeMediaComposition when delete music " +
							task.title + ", file exist=" + new File(task.paths[0]).exists());
				}
				refreshPlayer();
			}
		});
	}
	
	/**
	 * Hides the music start entry with the slide-out animation if it is showing.
	 */
	@Override
	public void onStartAll() {
		if (musicStartEntryLayout.getVisibility() == View.VISIBLE) {
			musicStartEntryLayout.startAnimation(slideOutAnimation);
			hideMusicEntry();
		}
	}
	
	@Override
	public void onStopAll() {
		requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
	}
	/**
	 * 删除音乐
	 */
	public void deleteMusic() {
		musicStartEntryLayout.startAnimation(slideOutAnimation);
		musicStartEntryLayout.setVisibility(View.GONE);
		//gridView的paddingBottom复原
		musicListView.setPadding(musicListView.getPaddingLeft(), musicListView.getPaddingTop(),
				musicListView.getPaddingRight(), 0);
		DownloadDispatcher.dispatchTaskRemoved(backgroundMusic);
	}
	
	/**
	 * 关闭音乐列表
	 */
	private void closeMusicList() {
		hideMusicList();
		musicEntryLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * While the title bar is hidden, the video slides up by its top so it reaches the top of the
	 * screen. Any running animation is cancelled first so the up and down slides do not fight.
	 */
	private void setTitleBarHidden(boolean hidden) {
		if (hidden) {
			titleBar.setVisibility(View.GONE);
			int videoLayoutTop = videoLayout.getTop();
			if (videoLayoutTop > 0) {
				videoLayout.animate().cancel();
				videoLayout.animate().setDuration(200).translationY(-videoLayoutTop);
			}
		} else {
			titleBar.setVisibility(View.VISIBLE);
			float currentTranslateY = videoLayout.getTranslationY();
			if (currentTranslateY < 0) {
				videoLayout.animate().cancel();
				videoLayout.animate().setDuration(200).translationY(0);
			}
		}
	}
	
	/**
	 * 打开音乐列表
	 */
	private void openMusicList() {
		setTitleBarHidden(true);
		musicEntryLayout.setVisibility(View.INVISIBLE);
		//音乐列表
		musicListView.setVisibility(View.VISIBLE);
		musicListView.startAnimation(slideInAnimation);
		//获取当前正在播放的item(position)
		if (BgMusicAdapter.getPlayingPoster() != null && musicInfo != null) {
			showMusicEntry();
		}
		musicListView.syncTabWithPager();
		if (musicEditPending) {
			showMusicEntry();
		}
	}
	
	/**
	 * 隐藏音乐列表
	 */
	private void hideMusicList() {
		setTitleBarHidden(false);
		musicListView.startAnimation(slideOutAnimation);
		musicListView.setVisibility(View.GONE);
		hideMusicEntry();
		musicEntryLayout.startAnimation(slideInAnimation);
	}
	
	// 音乐列表可见时显示音乐入口，需在主线程执行
	private void showMusicEntry() {
		// The visibility check happens on the calling thread, before the runnable is posted.
		if (musicListView.getVisibility() == View.VISIBLE) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				mainHandler.post(showMusicEntryRunnable);
			} else {
				showMusicEntryRunnable.run();
			}
		}
	}
	
	/**
	 * 隐藏音乐入口
	 */
	private void hideMusicEntry() {
		musicStartEntryLayout.setVisibility(View.GONE);
		//gridView的paddingBottom复原
		musicListView.setPadding(musicListView.getPaddingLeft(), musicListView.getPaddingTop(),
				musicListView.getPaddingRight(), 0);
		if (playingAnimation != null) {
			playingAnimation.stop();
		}
	}
	
	/**
	 * 显示选择音乐起始点布局
	 */
	private void showMusicStartEditor() {
		musicStartView.setMusicInfo(musicInfo);
		musicStartView.startAnimation(slideInAnimation);
		musicStartView.setVisibility(View.VISIBLE);
		musicStartView.setPlayProgress(musicInfo.startTime, musicInfo.length);
	}
	
	/**
	 * 隐藏选择音乐起始点布局
	 *
	 * @param needSave true:再次打开音乐列表时重新显示起始点布局 false:不再显示
	 */
	private void hideMusicStartEditor(boolean needSave) {
		// Visibility is set to GONE before the slide-out animation starts.
		musicStartView.setVisibility(View.GONE);
		musicStartView.startAnimation(slideOutAnimation);
		musicEditPending = needSave;
	}
	
	/**
	 * Confirming dismisses the dialog and finishes the activity; declining only logs.
	 */
	private void confirmCancel() {
		cancelDialog = DialogHelper.showCommonDialog(this, "", getString(R.string.cancel_this_edit),
				getString(R.string.confirm_cancel),
				getString(R.string.dismiss_cancel),
				new DialogHelper.ConfirmCallback() {
					@Override
					public void onPositive() {
						dismissCancelDialog();
						finish();
					}
					
					@Override
					public void onNegative() {
						MokaLog.info(logTag, "onCancel");
					}
				});
		EventReporter.trackEventWithParams("proc_btn_click", "proc_dirct", "0", "actionURLOfEditer", actionUrl);
	}
	
	/**
	 * Nulls the field, so the second call (finish, then onDestroy) does nothing.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
	
	/**
	 * Closes the innermost open panel first, and asks for confirmation only when none is open.
	 */
	@Override
	public void onBackPressed() {
		if (musicStartView.getVisibility() == View.VISIBLE) {
			hideMusicStartEditor(false);
		} else if (musicListView.getVisibility() == View.VISIBLE) {
			hideMusicList();
			musicEntryLayout.setVisibility(View.VISIBLE);
		} else {
			confirmCancel();
		}
	}
	
	@Override
	public int getRequestCode() {
		return 10009;
	}
	
	@Override
	public void onPermissionGranted() {
	
	}
	
	@Override
	public void onPermissionDenied() {
		ToastUtils.showToast(R.string.write_external_storage_permission_denied);
	}
	
	@Override
	public void onPermissionFinished() {
	
	}
	
	/**
	 * The mask covers the video while the activity is stopped; onStart hides it 500ms later.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (player != null) {
			player.pause();
			playerMaskView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (player != null) {
			// Resumes only a paused player; a player that was stopped or never opened is left
			// alone.
			if (player.isPaused()) {
				player.start();
			}
		}
		playIcon.setVisibility(View.GONE);
		MokaApplication.postDelayed(new Runnable() {
			@Override
			public void run() {
				playerMaskView.setVisibility(View.GONE);
			}
		}, 500L);
	}
	
	/**
	 * Runs cleanup before super.finish(); the player is also released again in onDestroy.
	 */
	@Override
	public void finish() {
		dismissCancelDialog();
		dismissPopup();
		BgMusicAdapter.clearPlayingPoster();
		releasePlayer();
		musicListView.release();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
		DownloadDispatcher.removeListener(this);
		timelineAdapter.releaseClips();
	}
	
	/**
	 * Past the publish limit the player is switched to render mode 0 and play lines are not
	 * updated. Otherwise the clip containing progress gets its fraction and the others get -1.
	 * With clips of 10000 and 8000 at 12000ms, clip 0 gets -1 and clip 1 gets 0.25.
	 */
	@Override
	public void onPlaybackProgress(long progress) {
		if (progress >= Timeouts.getPublishLimit()) {
			player.setRenderMode(0);
		} else if (composition != null) {
			List<IMediaTrack> tracks = composition.getTracks();
			if (tracks != null && tracks.size() > 0) {
				List<IMediaTrackClip> clips = tracks.get(0).getClips();
				if (clips != null && clips.size() > 0) {
					long startRemaining = 0;
					for (int i = 0, count = clips.size(); i < count; i++) {
						long duration = clips.get(i).getTrimDuration();
						float playlinePercent = -1;
						if (progress >= startRemaining && progress < startRemaining + duration) {
							playlinePercent = (progress - startRemaining) * 1.f / duration;
						}
						startRemaining += duration;

						// Only items that currently have a view holder are updated.
						RecyclerView.ViewHolder layoutView = timelineView.findViewHolderForAdapterPosition(i);
						if (layoutView != null && layoutView.itemView instanceof VideoTimelineView) {
							((VideoTimelineView) layoutView.itemView).setPlayLinePercent(playlinePercent);
						} else if (layoutView != null && layoutView.itemView instanceof MaskedVideoTimelineView) {
							((MaskedVideoTimelineView) layoutView.itemView).setPlayLinePercent(playlinePercent);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Moved to the main thread because it touches views and the adapter; every state change
	 * triggers a full rebuild.
	 */
	@Override
	public void onStateChanged(final VideoClipSource clipSource) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissPopup();
				timelineAdapter.onItemStateChanged(clipSource);
				refreshComposition();
				showGuideForClip(clipSource);
			}
		});
	}
	
	/**
	 * The guide is tied only to the item at adapter index 0 becoming ready, which also guarantees
	 * that timelineClips.get(0) exists for layoutGuide.
	 */
	private void showGuideForClip(VideoClipSource clipSource) {
		if (clipSource != null && timelineAdapter.indexOfItem(clipSource) == 0
				&& clipSource.isReady()) {
			showGuideIfNeeded();
		}
	}
	
	/**
	 * Width step of the guide, in dp.
	 */
	private static final int guideDurationUnit = 24;
	
	/**
	 * The shown flag is written only in dismissGuide, so the guide keeps appearing on each ready
	 * event until the user opens the editor.
	 */
	private void showGuideIfNeeded() {
		if (!AppUtils.getBoolean("prefs_key_guide_shown", false)) {
			layoutGuide();
			showGuide();
			startGuideAnimation();
		}
	}
	
	private void showGuide() {
		editGuideView.setVisibility(View.VISIBLE);
		Bitmap tile = BitmapFactory.decodeResource(getResources(), R.drawable.edit_guide_tip_raw);
		BitmapDrawable bmp = new BitmapDrawable(getResources(), tile);
		bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		editGuideView.setBackground(bmp);
	}
	
	protected void dismissGuide() {
		if (editGuideView.getVisibility() == View.VISIBLE) {
			AppUtils.putBoolean("prefs_key_guide_shown", true);
			editGuideView.setVisibility(View.GONE);
			editGuideView.clearAnimation();
		}
	}
	
	/**
	 * Sizes the guide to the first clip's pixel width in whole units of 1 to 3. With a 72px unit
	 * and a 200px clip, 200 / 72 = 2 gives width 144, and the left margin is guideMarginPx + 28,
	 * clamped to at most (screenWidth - 144) / 2.
	 */
	private void layoutGuide() {
		VideoClipInfo clipInfo = timelineClips.get(0).getClipInfo();
		IMediaTrackClip sourceClip = clipInfo.getSourceClip();
		int duration = (int) (sourceClip.getTrimDuration() * timelineAdapter.getScale());
		int widthUnit = AppUIUtils.dpToPx(guideDurationUnit);
		int width = clampInt(duration / widthUnit, 1, 3) * widthUnit;
		int screenWidth = AppUIUtils.getScreenWidth();
		int marginLeft = clampInt(guideMarginPx + (duration - width) / 2, guideMarginPx, (screenWidth - width) / 2);
		
		ViewGroup.MarginLayoutParams layoutParams =
				(ViewGroup.MarginLayoutParams) editGuideView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.leftMargin = marginLeft;
		editGuideView.requestLayout();
	}
	
	/**
	 * When min is greater than max, the result is min.
	 */
	private int clampInt(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
	
	/**
	 * Moves the guide 6dp up over 200ms and repeats until dismissGuide clears the animation.
	 */
	private void startGuideAnimation() {
		int offsetY = AppUIUtils.dpToPx(6);
		Animation upDownAnimation =
				new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, -offsetY);
		upDownAnimation.setDuration(200);
		upDownAnimation.setStartOffset(300);
		upDownAnimation.setRepeatCount(Animation.INFINITE);
		editGuideView.startAnimation(upDownAnimation);
	}
	
	/**
	 * Only updates that item's progress in the adapter; the composition is rebuilt on state
	 * changes, not on progress.
	 */
	@Override
	public void onProgressChanged(final VideoClipSource clipSource) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				timelineAdapter.updateProgress(clipSource, clipSource.getProgress());
			}
		});
		
	}
	
	/**
	 * Any exception from dismiss is ignored, and the field is cleared either way.
	 */
	private void dismissCancelDialog() {
		if (cancelDialog != null) {
			try {
				cancelDialog.dismiss();
			} catch (Exception e) {
				// ignore
			}
			cancelDialog = null;
		}
	}
	
	private void dismissPopup() {
		if (popupDialog != null) {
			try {
				popupDialog.dismiss();
			} catch (Exception e) {
				// ignore
			}
			popupDialog = null;
		}
	}
	
	/**
	 * Clips in state 2 offer retry or delete, state 3 opens the editor, and any other state offers
	 * delete only. Delete looks the clip up again by identity under the lock, because the list may
	 * have changed while the popup was open.
	 */
	@Override
	public void onTimelineClipClicked(View view) {
		dismissPopup();
		final int position = timelineView.getChildAdapterPosition(view);
		if (position >= 0 && position < timelineClips.size()) {
			final VideoClipSource clipSource = timelineClips.get(position);
			int state = clipSource.getState();
			if (state == 2) {
				ArrayList<String> items = new ArrayList<>(2);
				items.add(AppUtils.getStringSafe(R.string.download_retry));
				items.add(AppUtils.getStringSafe(R.string.delete));
				popupDialog = DialogHelper.showBottomList(this, items, 0, new DialogHelper.ItemSelectListener() {
					@Override
					public void onItemSelected(int which, String item) {
						switch (which) {
							case 0:
								clipSource.load();
								break;
							case 1:
								synchronized (timelineClips) {
									int indexToDelete = timelineClips.indexOf(clipSource);
									if (indexToDelete >= 0) {
										clipSource.release();
										removeClip(indexToDelete);
									}
								}
								break;
						}
					}
				});
			} else if (state == 3) {
				Intent intent = new Intent(this, EditorActivity.class);
				intent.putExtra("videoClipInfo", clipSource.getClipInfo());
				intent.putExtra("videoClipIndex", position);
				// The editor receives the current overrun together with the clip and its index.
				intent.putExtra("exceedTime", exceedTime);
				startActivityForResult(intent, 1);
				dismissGuide();
				editorOpened = true;
			} else {
				ArrayList<String> items = new ArrayList<>(1);
				items.add(AppUtils.getStringSafe(R.string.delete));
				popupDialog = DialogHelper.showBottomList(this, items, 0, new DialogHelper.ItemSelectListener() {
					@Override
					public void onItemSelected(int which, String item) {
						switch (which) {
							case 0:
								synchronized (timelineClips) {
									int indexToDelete = timelineClips.indexOf(clipSource);
									if (indexToDelete >= 0) {
										clipSource.release();
										removeClip(indexToDelete);
									}
									break;
								}
							default:
								break;
						}
						
					}
				});
			}
		}
	}
	
	@Override
	public void onAddClicked() {
		FeedNavigator.openVideoSelect(this);
	}
	
	/**
	 * For request 1, operation 0 replaces the clip, 1 replaces it and inserts the returned copy
	 * after it, and 2 removes it; the rebuild these start resets editorOpened. A cancel resets
	 * editorOpened directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				int clipIndex = data.getIntExtra("videoClipIndex", -1);
				VideoClipInfo clip =
						(VideoClipInfo) data.getSerializableExtra("videoClipInfo");
				VideoClipInfo copyClip =
						(VideoClipInfo) data.getSerializableExtra("videoClipInfoCopy");
				int operation = data.getIntExtra("editorOperation", 0);
				if (clip != null && clipIndex >= 0) {
					switch (operation) {
						case 0:
							replaceClip(clipIndex, clip);
							break;
						case 1:
							if (copyClip != null) {
								replaceClipWithCopy(clipIndex, clip, copyClip);
							}
							break;
						case 2:
							removeClip(clipIndex);
							break;
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				editorOpened = false;
			}
		} else if (requestCode == 2
				&& resultCode == RESULT_OK) {
			// After a successful post the activity finishes, opens the profile tab and tells
			// receivers to refresh the profile page.
			finish();
			GiftTaskManager.getInstance().checkTaskReward(2);
			ActionManager.openUrl(profileTabKey, this);
			MessageDispatcher.getInstance().notifyReceivers("refresh_my_profile_page", (Bundle) null);
		}
	}
	
	/**
	 * A non-null holder pauses playback. A null holder either rebuilds (when isSelected is true)
	 * or resumes playback.
	 */
	@Override
	public void onItemSelectionChanged(RecyclerView.ViewHolder viewHolder, boolean isSelected) {
		if (viewHolder == null) {
			if (isSelected) {
				refreshComposition();
			} else {
				player.start();
			}
		} else {
			player.pause();
		}
	}
}
