/*
 * Full-screen editor for one video clip that trims it, changes its playback speed and toggles its
 * sound, then hands the clip back to the caller. The clip arrives as an intent extra; its command
 * list is read to restore the last cut, scale and mute, and each later user change appends a new
 * command to that same list and is also pushed to the composition player. Trim positions are kept
 * in source coordinates and become clip-relative by subtracting sourceStart before they reach the
 * player, and player progress is mapped back the same way. onCreate needs its order: clip extras
 * before view binding, because the video height uses the clip's aspect ratio, and player creation
 * before setupFromClip, because opening playback needs the player.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.base.FrameCaptureManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.commands.CommandUtils;
import com.tencent.moka.commands.CutCommand;
import com.tencent.moka.commands.ScaleCommand;
import com.tencent.moka.data.BitmapInfo;
import com.tencent.moka.data.VideoClipInfo;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi2;
import com.tencent.moka.mediaplayer.api.VideoPlayer;
import com.tencent.moka.mediaplayer.composition.api.CompositionPlayer;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.render.MediaCompositionPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.player.PlayerUtils;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.view.ScaleSpeedSeekBar;
import com.tencent.moka.view.timeline.VideoEditTimelineSlideView;
import com.tencent.moka.view.timeline.VideoTimelineView;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListener;

import java.io.Serializable;

/**
 * Video Length, Scale/Speed, Mute Editor
 *
 */
public class EditorActivity extends CommonActivity implements
        View.OnClickListener, FrameCaptureManager.FrameCallback,
        MediaPlayerApi.CompletionListener, MediaPlayerApi.FrameListener,
        VideoEditTimelineSlideView.TimelineSlideListener, VideoTimelineView.BitmapUrlProvider, LoadListener
{
    //================================================================================
    // Member Field:
    //================================================================================

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Views are looked up once in bindViews; panelOk, the video area, copy and delete all finish
     * the screen with a different result code.
     */
    private TextView muteTextView;
    private View panelOk;
    private View invisiblePlaceholder;
    private FrameLayout videoLayout;
    private ImageView captureView;
    private VideoEditTimelineSlideView slideView;
    private ScaleSpeedSeekBar scaleSpeedSeekBar;
    private TextView scaleSpeedTextView;
    /**
     * Shown only while the edited duration plus exceedTime goes past the duration the clip had
     * when the screen opened.
     */
    private TextView overtimeText;
    /**
     * Carried in from the caller (0 if absent) and added to every overtime calculation.
     */
    private long exceedTime;

    /**
     * Cache of captured frames for the source clip; it supplies timeline thumbnails and must have
     * this activity removed as listener in onDestroy.
     */
    private FrameCaptureManager.ClipFrameCache clipFrameCache;

    private VideoPlayer videoPlayer;
    private VideoRenderer videoView;
    private CompositionPlayer player;

    /**
     * Null when the intent carries no clip, in which case setupFromClip and adjustVideoHeight do
     * nothing.
     */
    private VideoClipInfo clipInfo;
    /**
     * Not used for editing; it is only echoed back in the result intent.
     */
    private int clipIndex;
    private boolean muted;
    private float scale;

    /**
     * Start of the clip inside its source; trimStart and trimEnd are absolute source positions and
     * differ from player positions by this offset.
     */
    private long sourceStart;
    private long trimStart;
    private long trimEnd;
    /**
     * Stays -1 until setupFromClip computes it, which keeps updateExceedTime from acting before
     * the clip state is known.
     */
    private float originalDuration = -1;

    /**
     * Makes sure the fade-in runs on the first prepare only, even though the player may prepare
     * again.
     */
    private boolean fadedIn = false;

    //================================================================================
    // Override Method:
    //================================================================================

    @Override
    protected void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);

        // Must run before setContentView, as Android rejects window feature requests after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        disableSlideOut();

        setContentView(R.layout.editor_activity);

        readIntentExtras();
        bindViews();
        initPlayer();
        setupFromClip();
    }

    @Override
    public String getBitmapUrl(long position)
    {
        // Maps a timeline position to the nearest captured frame and returns it as a file URI, or
        // null when no frame path is stored.
        String path = clipFrameCache.getFramePath(clipFrameCache.findNearestFrame(position, 0));
        return path != null ? "file://" + path : null;
    }

    //================================================================================
    // Logic Method:
    //================================================================================

    private void setupFromClip()
    {
        // Without a clip nothing is restored and playback is never opened, so the player stays
        // idle.
        if (null != clipInfo)
        {
            IMediaTrackClip clip = clipInfo.getSourceClip();
            sourceStart = clip.getSourceStart();
            clipFrameCache = FrameCaptureManager.getInstance(this).getClipCache(clip);
            clipFrameCache.addListener(this);

            // The timeline spans the whole source, from sourceStart to the source end, so trimming
            // can widen back to the full clip.
            slideView.setData(this, clipInfo.getMediaInfo().aspectRatio, sourceStart, clip.getSourceEnd(), 0, -1);

            CutCommand cutCommand = CommandUtils.findLastCut(clipInfo.getCommands());
            if (null != cutCommand)
            {
                // Restores the handles to the last cut so the user resumes the earlier selection.
                slideView.updateSelection(cutCommand.getStart(), cutCommand.getEnd());
            }

            // Only the latest mute or unmute command decides the starting state.
            muted = CommandUtils.hasMute(clipInfo.getCommands());

            CutCommand cut = CommandUtils.findLastCut(clipInfo.getCommands());
            if (null != cut)
            {
                trimStart = cut.getStart();
                trimEnd = cut.getEnd();
            }
            else
            {
                // With no cut yet, the trim covers the full source range.
                trimStart = sourceStart;
                trimEnd = clip.getSourceEnd();
            }

            ScaleCommand scaleCommand = CommandUtils.findLastScale(clipInfo.getCommands());
            if (null != scaleCommand)
            {
                scale = scaleCommand.getScale();
            }
            else
            {
                // No scale command means normal speed.
                scale = 1.0f;
            }

            // Baseline for overtime: e.g. trim 2000..8000 at scale 1.5 gives 6000 / 1.5 = 4000;
            // later edits are measured against this value.
            originalDuration = (trimEnd - trimStart)/scale;

            applyInitialSettings();
            openPlayback();
        }
    }

    private void applyInitialSettings()
    {
        scaleSpeedSeekBar.setScaleSpeed(scale);

        // At normal speed the label keeps its layout text; only a non-default speed is written
        // into it.
        if (scale != 1.0f)
        {
            updateScaleText(scale);
        }

        updateMuteIcon(muted);
        // With the initial values this gives duration minus originalDuration equal to 0, so the
        // warning shows only if exceedTime is already above 0.
        updateExceedTime(trimStart, trimEnd, scale);
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        // Each missing extra falls back to 0, or to null for the clip.
        exceedTime = intent.getLongExtra("exceedTime", 0);
        clipIndex = intent.getIntExtra("videoClipIndex", 0);
        Serializable serializable = intent.getSerializableExtra("videoClipInfo");
        clipInfo = (VideoClipInfo) serializable;
    }

    private void bindViews()
    {
        overtimeText = (TextView) findViewById(R.id.overtime_text);
        muteTextView = (TextView) findViewById(R.id.muteTextView);
        muteTextView.setOnClickListener(this);
        panelOk = findViewById(R.id.panel_ok);
        panelOk.setOnClickListener(this);
        findViewById(R.id.deleteTextView).setOnClickListener(this);
        findViewById(R.id.copyTextView).setOnClickListener(this);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        videoLayout.setOnClickListener(this);
        invisiblePlaceholder = findViewById(R.id.invisible_placeholder);
        captureView = (ImageView) findViewById(R.id.capture_view);

        scaleSpeedSeekBar = (ScaleSpeedSeekBar) findViewById(R.id.scaleSpeedSeekBar);
        // The bar is limited to speeds from 0.3 to 1.5.
        scaleSpeedSeekBar.setScaleRange2(0.3f, 1.5f, 1.0f);
        scaleSpeedSeekBar.setOnSeekBarChangeListener(new ScaleSpeedSeekBar.OnScaleSpeedChangeListener() {
            private float startSpeed;

            @Override
            public void onScaleChanged(ScaleSpeedSeekBar seekBar, float speed, boolean fromUser)
            {
                // A programmatic change back to 1.0 leaves the label alone, matching
                // applyInitialSettings; user drags always refresh it.
                if (speed != 1.0f || fromUser)
                {
                    updateScaleText(speed);
                }

                if (fromUser)
                {
                    // During a drag only the overtime preview moves; the speed is committed in
                    // onScaleEnd.
                    updateExceedTime(trimStart, trimEnd, speed);
                }
            }

            @Override
            public void onScaleStart(ScaleSpeedSeekBar seekBar)
            {
                // Remembered so onScaleEnd can skip committing a drag that ends on the speed it
                // began with.
                startSpeed = seekBar.getScaleSpeed();
            }

            @Override
            public void onScaleEnd(ScaleSpeedSeekBar seekBar)
            {
                float speed = seekBar.getScaleSpeed();
                if (speed != startSpeed)
                {
                    // Appends a scale command and changes the player speed, once per finished
                    // drag.
                    setScaleSpeed(speed);
                }
            }
        });

        scaleSpeedTextView = (TextView) findViewById(R.id.scaleSpeedTextView);

        slideView = (VideoEditTimelineSlideView) findViewById(R.id.slideView);
        slideView.setITimelineSlideListener(this);

        // Sizes the video area now, before the first layout pass.
        adjustVideoHeight();
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removes itself at once so the placeholder swap runs after the first layout only.
                videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                removeInvisiblePlaceholder();
            }
        });
    }

    private void updateScaleText(float speed)
    {
        String scaleTextTemplate = getResources().getString(R.string.editor_scale_text);
        String text = String.format(scaleTextTemplate, speed);
        scaleSpeedTextView.setText(text);
    }

    private void updateExceedTime(long start, long end, float speed)
    {
        if (originalDuration >= 0)
        {
            // E.g. originalDuration 4000, exceedTime 1000, trim 2000..8000 at speed 1.0: duration
            // 6000, offset 6000 - 4000 + 1000 = 3000, which is shown divided by 1000.
            float duration = (end - start) / speed;
            float exceedTimeOffset = duration - originalDuration + exceedTime;
            // A result of 0 or below hides the warning.
            if (exceedTimeOffset > 0)
            {
                String template = getResources().getString(R.string.duration_exceed);
                overtimeText.setVisibility(View.VISIBLE);
                overtimeText.setText(String.format(template, exceedTimeOffset / 1000));
            }
            else
            {
                overtimeText.setVisibility(View.GONE);
            }
        }
    }

    private void setScaleSpeed(float s)
    {
        // Unchanged speeds add no command, but the click is still reported below.
        if (scale != s)
        {
            scale = s;
            CommandUtils.addScale(clipInfo.getCommands(), s);

            if (null != player)
            {
                player.setPlaySpeed(s);
            }

            updateExceedTime(trimStart, trimEnd, scale);
        }
        EventReporter.trackEventWithParams("edit_btn_click", "btn_type", "clip_speedgovern");
    }

    private void applyPlayRange()
    {
        if (null != player)
        {
            // Converts source positions to clip offsets: with sourceStart 1000 and trim 3000..7000
            // the player range is 2000..6000.
            player.setPlayRange(true, trimStart - sourceStart, trimEnd - sourceStart);
        }
    }

    private void openPlayback()
    {
        if (null != player)
        {
            IMediaTrackClip source = clipInfo.getSourceClip();
            IMediaTrackClip lastframe = source.withIndex(2);

            player.setHeaders(PlayerUtils.buildReportParams());
            // The source clip is paired with a copy of it taken from withIndex(2), and report
            // headers are set before the pair opens.
            player.openClipPair(this, source, lastframe, null);
        }
    }

    private void updateMuteIcon(boolean isMuted)
    {
        // Text and icon are chosen from the same flag, so they always change together.
        muteTextView.setText(isMuted ? R.string.mute_off : R.string.mute_on);

        Drawable drawable = getResources().getDrawable(
                isMuted ?
                        R.drawable.editer_panel_icon_vol_on :
                        R.drawable.editer_panel_icon_vol_off);
        muteTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void setMuted(boolean m)
    {
        // Repeat calls with the same state add no extra mute command.
        if (m != muted)
        {
            muted = m;
            updateMuteIcon(m);

            CommandUtils.addMute(clipInfo.getCommands(), muted);

            if (null != player)
            {
                // Audio is enabled exactly when the clip is not muted.
                player.enableAudio(!m);
            }
        }
    }

    private void adjustVideoHeight()
    {
        if (null != clipInfo)
        {
            int screenWidth = AppUIUtils.getScreenWidth();
            // Full screen width at the clip's aspect ratio, truncated to int: width 1080 at 16:9
            // (about 1.778) gives 607.
            int desiredHeight = (int) (screenWidth / clipInfo.getMediaInfo().aspectRatio);

            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) videoLayout.getLayoutParams();
            params1.height = desiredHeight;
            videoLayout.setLayoutParams(params1);

            ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) captureView.getLayoutParams();
            // The frame overlay gets the same height so it covers the video exactly.
            params2.height = desiredHeight;
            captureView.setLayoutParams(params2);
        }
    }

    private void removeInvisiblePlaceholder()
    {
        if (null != invisiblePlaceholder)
        {
            // The timeline takes the placeholder's layout params only when the placeholder sits
            // above it after layout.
            if (invisiblePlaceholder.getY() < slideView.getY())
            {
                slideView.setLayoutParams(invisiblePlaceholder.getLayoutParams());
            }
            ViewGroup parent = (ViewGroup) invisiblePlaceholder.getParent();
            parent.removeView(invisiblePlaceholder);
            // Cleared so a second call finds nothing to remove.
            invisiblePlaceholder = null;
        }
    }

    private void initPlayer()
    {
        videoPlayer = MediaPlayerApi2.getInstance();
        videoView = videoPlayer.createVideoView_Scroll(this);
        player = new MediaCompositionPlayer(this, videoView);
        player.setOnInfoListener(this);
        player.setOnProgressListener(this);
        // Looping keeps the trimmed range repeating; onCompletion also restarts playback.
        player.setLooping(true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View view = (View) videoView;
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        videoLayout.addView(view);

        // The prepare callback is registered through this listener, and every prepare reapplies
        // the stored speed, sound and range.
        player.setOnVideoSizeChangedListener(new MediaPlayerApi.InfoListener() {
            @Override
            public void onPrepared(MediaPlayerApi mediaPlayer)
            {
                // apply the current speed, audio and trim settings, then start playing
                player.setPlaySpeed(scale);
                player.enableAudio(!muted);
                applyPlayRange();

                player.start();

                if (!fadedIn)
                {
                    fadedIn = true;
                    // Posted so the 500 ms fade starts after the current callback has returned.
                    MokaApplication.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                            alpha.setDuration(500);
                            videoLayout.startAnimation(alpha);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Tapping the video or the OK panel both confirm the edit with result 0.
            case R.id.video_layout:
            case R.id.panel_ok:
                finishWithResult(0);
                break;
            case R.id.muteTextView:
                setMuted(!muted);
                EventReporter.trackEventWithParams("edit_btn_click", "btn_type", "clip_mute");
                break;
            case R.id.copyTextView:
                finishWithResult(1);
                EventReporter.trackEventWithParams("edit_btn_click", "btn_type", "clip_copy");
                break;
            case R.id.deleteTextView:
                finishWithResult(2);
                EventReporter.trackEventWithParams("edit_btn_click", "btn_type", "clip_delete");
                break;
        }
    }

    private void seekPlayer(long seekPosition)
    {
        if (null != player)
        {
            // Pauses first so playback does not run on while the user drags; the position is
            // converted to a clip offset.
            player.pause();
            player.setAudioTrack((int) (seekPosition - sourceStart));
        }
    }

    @Override
    public void onLeftDown(long position)
    {
        // Touching either trim handle pauses playback until a new range is applied.
        if (null != player)
        {
            player.pause();
        }
    }

    @Override
    public void onRightDown(long position)
    {
        if (null != player)
        {
            player.pause();
        }
    }

    @Override
    public void onLeftMove(long position)
    {
        long diff = position - trimStart;
        // Acts only once the handle is at least 200 away from the committed trimStart; trimStart
        // itself changes only in onSlideStop.
        if (Math.abs(diff) >= 200)
        {
            seekPlayer(position);
            updateExceedTime(position, trimEnd, scale);
        }
    }

    @Override
    public void onRightMove(long position)
    {
        long diff = position - trimEnd;
        if (Math.abs(diff) >= 200)
        {
            seekPlayer(position);
            updateExceedTime(trimStart, position, scale);
        }
    }

    @Override
    public void onSlideStop(long start, long end)
    {
        // The committed range is recorded as a cut command and applied to the player, so the
        // looped range matches the handles.
        trimStart = start;
        trimEnd = end;
        CommandUtils.addCut(clipInfo.getCommands(), start, end);

        applyPlayRange();

        updateExceedTime(trimStart, trimEnd, scale);
        EventReporter.trackEventWithParams("edit_btn_click", "btn_type", "clip_trim");
    }

    @Override
    public void onPlayPositionChanged(long positionOfClip)
    {
        // Reverses the offset from applyPlayRange: clip position 2000 with sourceStart 1000 puts
        // the playhead at 3000.
        long positionOfSource = sourceStart + positionOfClip;
        slideView.setCurrentPosition(positionOfSource);
    }

    private void finishWithResult(int opt)
    {
        // Uses the thumbnail at the trim start as the clip's bitmap when the timeline has one.
        BitmapInfo bitmapInfo = slideView.getBitmapInfoAt(trimStart);
        if (null != bitmapInfo)
        {
            clipInfo.bitmapInfo = bitmapInfo;
        }

        Intent result = new Intent();
        result.putExtra("videoClipIndex", clipIndex);
        result.putExtra("videoClipInfo", clipInfo);
        // 0 confirms, 1 copies and 2 deletes; the caller tells the operations apart by this value.
        result.putExtra("editorOperation", opt);

        if (opt == 1)
        {
            // For a copy the same clip object also goes under a second key.
            result.putExtra("videoClipInfoCopy", clipInfo);
        }
        setResult(RESULT_OK, result);
        // The player is released before finish so it stops at once rather than at destroy.
        releasePlayer();
        finish();
    }

    private void releasePlayer()
    {
        if (null != player)
        {
            player.stop();

            player.release();
            // Set to null so later lifecycle calls and repeat releases skip the player.
            player = null;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (null != player)
        {
            // Paused when the screen is hidden; onStart resumes it.
            player.pause();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (null != player)
        {
            // Only a paused player is restarted, so a player that has not yet prepared is left to
            // start from its prepare callback.
            if (player.isPaused())
            {
                player.start();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        if (null != clipFrameCache)
        {
            // Detached from the shared frame cache so the cache stops calling back into a
            // destroyed screen.
            clipFrameCache.removeListener(this);
        }
        super.onDestroy();

        releasePlayer();
    }

    @Override
    protected void overrideEnterAnimation()
    {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void overrideExitAnimation()
    {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onReady()
    {

    }

    @Override
    public void onFrameSaved(long position, String path)
    {

    }

    @Override
    public void onCompletion(MediaPlayerApi player)
    {
        // Restarts playback explicitly at the end of the range.
        this.player.start();

        if (null != captureView && captureView.getVisibility() == View.VISIBLE)
        {
            // The frame overlay is hidden 20 ms after playback restarts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    captureView.setVisibility(View.GONE);
                }
            }, 20);
        }
    }

    @Override
    public void onSuccess(final ImageResult imageResult)
    {
        // handler runs on the main looper, so the bitmap is shown on the UI thread whatever thread
        // loaded it.
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if (captureView != null)
                {
                    if (captureView.getVisibility() != View.VISIBLE)
                    {
                        captureView.setVisibility(View.VISIBLE);
                    }
                    captureView.setImageBitmap(imageResult.bitmap);
                }
            }
        });
    }

    @Override
    public void onCancel(String s)
    {

    }

    @Override
    public void onFailure(String s)
    {

    }
}
