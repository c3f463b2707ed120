/*
 * Shows a music clip's title and start time above a waveform with a draggable handle, so the user
 * can pick where a 15-second window begins. setMusicInfo stores the clip and converts that window
 * into a pixel width, rightLimit. The touch listener moves the handle, resizes the shaded wave to
 * its left and turns the handle's left edge into a start time. On release it writes the time into
 * editInfo and hands it to DownloadDispatcher. The view is a dispatcher listener, and
 * onStateChanged can replace editInfo with the dispatcher's task; setPlayProgress moves the same
 * handle from playback progress.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.gesture.DownloadDispatcher;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.DateUtils;
import com.tencent.moka.utils.MokaLog;

public class EditMusicStartView extends LinearLayout implements DownloadDispatcher.DownloadListener2 {
    private View backView;
    private View waveShadow;
    private View handShank;
    private TextView titleView;
    private TextView startTimeView;
    /**
     * Created up front so ACTION_UP has a task to fill even if the dispatcher has not reported one
     * yet.
     */
    private DownloadDispatcher.DownloadTask editInfo = new DownloadDispatcher.DownloadTask();
    private LHMediaInfo mediaInfo;
    /**
     * Pixel width of the selectable window on the track; the drag keeps right + rightLimit -
     * handWidth within screenWidth so the window's end stays on screen.
     */
    int rightLimit;

    private FrameLayout.LayoutParams handLayoutParams;
    private FrameLayout.LayoutParams shadowLayoutParams;

    /**
     * Clips no longer than this cannot be dragged (see onTouch), and setMusicInfo scales it to
     * pixels as rightLimit.
     */
    final long maxDuration = 15 * 1000;//毫秒

    int handWidth = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);
    int screenWidth = AppUIUtils.getScreenWidth();
    /**
     * Track width that maps 0..length of the clip: screen minus 8dp minus one handle, e.g. 1080 -
     * 24 - 96 = 960 px at density 3 with a 96 px handle.
     */
    float usableWidth = screenWidth - AppUIUtils.dpToPx(8f) - handWidth;

    public EditMusicStartView(Context context) {
        super(context);
        initView(context);
    }

    public EditMusicStartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditMusicStartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_music_start_view, this);
        setOrientation(VERTICAL);
        backView = findViewById(R.id.edit_music_start_back);
        handShank = findViewById(R.id.hand_shank);
        handShank.setOnTouchListener(touchListener);
        waveShadow = findViewById(R.id.wave_shadow);
        initWaveBackground();
        handLayoutParams = (FrameLayout.LayoutParams) handShank.getLayoutParams();
        shadowLayoutParams = (FrameLayout.LayoutParams) waveShadow.getLayoutParams();
        titleView = (TextView) findViewById(R.id.music_title);
        startTimeView = (TextView) findViewById(R.id.start_time);
        setOnClickListener(null);
        DownloadDispatcher.addListener(this);
    }

    private void initWaveBackground() {
        Drawable bkg = getContext().getResources().getDrawable(R.drawable.editer_musice_wave_repeat);
        bkg.mutate().setColorFilter(ColorUtils.getColorRes(R.color.color_disable), PorterDuff.Mode.SRC_ATOP);
        waveShadow.setBackground(bkg);
    }

    /**
     * A null argument only clears mediaInfo, which turns dragging off; labels and rightLimit keep
     * their old values.
     */
    public void setMusicInfo(LHMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        if (mediaInfo != null) {
            titleView.setText(mediaInfo.title);
            AppUIUtils.setFontRegular(startTimeView);
            startTimeView.setText(DateUtils.formatClock(mediaInfo.startTime));
            editInfo.length = mediaInfo.length;
            requestLayout();
            // Window width in pixels, e.g. 960 * 15000 / 60000 = 240 for a length of 60000.
            rightLimit = (int) (usableWidth * maxDuration / mediaInfo.length);
        }
    }

    /**
     * Done via post so the layout params change on the UI thread; progress/duration is a fraction
     * of usableWidth, e.g. 30000 of 60000 on 960 px puts the handle at 480.
     */
    public void setPlayProgress(final long progress, final long duration) {
        post(new Runnable() {
            @Override
            public void run() {
                float ftemp = (progress * 1f / duration) * usableWidth;
                handLayoutParams.leftMargin = (int) ftemp;
                // Shadow runs up to the handle's centre, shifted back by handWidth: 480 - 96 +
                // 96/2 = 432 px.
                shadowLayoutParams.width = handLayoutParams.leftMargin - handWidth + handShank.getWidth() / 2;
                requestLayout();
            }
        });
    }

    public void setBackClickListener(OnClickListener clickListener) {
        backView.setOnClickListener(clickListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers on attach and unregisters on detach, so the dispatcher does not keep calling a
        // view that has left the window.
        DownloadDispatcher.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadDispatcher.removeListener(this);
    }


    @Override
    public void onStateChanged(DownloadDispatcher.DownloadTask task) {
        // From here on, ACTION_UP writes startTime into the task the dispatcher supplied.
        this.editInfo = task;
    }

    @Override
    public void onProgressChanged(DownloadDispatcher.DownloadTask task) {
    }

    @Override
    public void onStartAll() {
    }

    @Override
    public void onStopAll() {
    }

    /**
     * lastX and progressTime live in the listener and carry over between events of a gesture.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        int lastX;
        float progressTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dragging only works when a clip is set and is longer than the window; true is
            // returned either way, so the handle takes every event.
            if (mediaInfo != null && mediaInfo.length > maxDuration) {
                int ea = (int) event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = ea;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // lastX is set only on ACTION_DOWN, and x is measured in the handle's own
                        // coordinates, which shift as the handle moves.
                        int off_X = ea - lastX;
                        MokaLog.debug("MusicEdit", "view.getLeft()=" + v.getLeft() + " view.getRight()=" + v.getRight() + " x=" + ea + " preX=" + lastX + " off_X=" + off_X + " left=" + v.getLeft() + " right=" + v.getRight() + " rightLimit=" + rightLimit);

                        // Clamps the step so the left edge stays at or above 0 and the window end
                        // stays on screen; e.g. screen 1080, right 900, rightLimit 240, handWidth
                        // 96 limits off_X to 36.
                        if (v.getLeft() + off_X < 0) {
                            off_X = -v.getLeft();
                        } else if (v.getRight() + off_X + rightLimit - handWidth > screenWidth) {
                            off_X = screenWidth - v.getRight() - rightLimit + handWidth;
                        }


                        // Uses the handle's left edge before this step is applied, e.g. 480 / 960
                        // * 60000 = 30000.
                        progressTime = (v.getLeft() / usableWidth * mediaInfo.length);
                        final String timeText = DateUtils.formatClock((long) progressTime);


                        handLayoutParams.leftMargin += off_X;
                        shadowLayoutParams.width = handShank.getLeft() - handWidth + handShank.getWidth() / 2;
                        requestLayout();
                        startTimeView.setText(timeText);

                        break;
                    case MotionEvent.ACTION_UP:
                        // If no ACTION_MOVE came in this gesture, progressTime still holds the
                        // previous drag's value, or 0 before any drag.
                        editInfo.startTime = (long) progressTime;
                        DownloadDispatcher.dispatchTaskAdded(editInfo);
                        EventReporter.trackEventWithParams("edit_btn_click", "btn_type", "music_start");
                        break;
                }
            }
            return true;
        }
    };


}
