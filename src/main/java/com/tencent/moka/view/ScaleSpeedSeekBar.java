/*
 * Maps a fixed 0–200 progress range onto a speed range, either linearly or as two straight
 * segments that meet at a middle speed at progress 100. Callers set the range with setScaleRange2,
 * then read or write the value with getScaleSpeed and setScaleSpeed, which convert between speed
 * and progress. The bar registers itself as the framework change listener and passes each change,
 * already converted to a speed, to one OnScaleSpeedChangeListener. The two inner drawables paint
 * the track and the filled part; the filled part reads the bar's progress and speed fields on
 * every draw, so it repeats the same mode test as the conversions.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.qqlive.logger.Logger;

/**
 * 两段折线量量进度条
 */

public class ScaleSpeedSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * activeThumb is shown while the speed differs from midSpeed, and normalThumb when it equals
     * midSpeed exactly.
     */
    private Drawable activeThumb;
    private Drawable normalThumb;
    private OnScaleSpeedChangeListener speedListener;
    /**
     * Set by setScaleRange2. All three start at zero, which the mode test treats as the linear
     * case.
     */
    private float minSpeed;
    private float maxSpeed;
    private float midSpeed;

    public ScaleSpeedSeekBar(Context context) {
        super(context);
        initView(null);
    }

    public ScaleSpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ScaleSpeedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // The bar listens to its own changes so it can swap the thumb and convert progress to
        // speed. Calling the inherited setOnSeekBarChangeListener with a plain listener would
        // replace it and stop the speed callbacks.
        super.setOnSeekBarChangeListener(this);
        Resources res = getResources();
        activeThumb = res.getDrawable(R.drawable.editer_panel_speed_dot_act);
        normalThumb = res.getDrawable(R.drawable.editer_panel_speed_dot_nor);

        // Builds the progress drawable as a two-layer LayerDrawable; the layer ids let SeekBar
        // find the background track and the progress layer.
        Drawable pb_bg = new TrackDrawable(getContext());
        Drawable pb_pro = new ProgressDrawable(getContext(), this);
        Drawable[] pl = {pb_bg, pb_pro};
        LayerDrawable progressLd = new LayerDrawable(pl);
        progressLd.setId(0, android.R.id.background);
        progressLd.setId(1, android.R.id.progress);
        super.setProgressDrawable(progressLd);

        // With 200 steps, the lower segment uses 0–100 and the upper one 100–200. It calls super
        // so this class's warning in setMax is not logged.
        super.setMax(200);
    }

    @Override
    public void setMax(int max) {
        // The value still reaches the base class, but getScaleSpeed, setScaleSpeed and
        // ProgressDrawable all divide by 200.
        Logger.warn("ScaleSpeedSeekBar", "setMax() not supported! Call setScaleRange() instead!");
        super.setMax(max);
    }

    @Override
    public void setProgress(int progress) {
        Logger.warn("ScaleSpeedSeekBar", "setProgress() not supported! Call setScaleSpeed() instead!");
        super.setProgress(progress);
    }

    /**
     * This overload stores only the speed listener; the framework listener slot still holds this
     * bar. Passing null stops the speed callbacks.
     */
    public void setOnSeekBarChangeListener(OnScaleSpeedChangeListener l) {
        speedListener = l;
    }

    //midSpeed not between min and max: this seek bar is degraded to the single scale level
    public void setScaleRange2(float minSpeed, float maxSpeed, float midSpeed) {
        // Only the order of min and max is enforced. The current progress is kept as it is, so the
        // speed it stands for follows the new range.
        if (maxSpeed <= minSpeed) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.midSpeed = midSpeed;
    }

    public float getScaleSpeed() {
        // Linear mode applies whenever midSpeed is not strictly between min and max. Example: min
        // 0.5, max 2, mid 3, progress 100 gives 0.5 + 1.5 * 100 / 200 = 1.25.
        if (minSpeed >= midSpeed || maxSpeed <= midSpeed) {
            return minSpeed + (maxSpeed - minSpeed) * getProgress() / 200.0F;
        }
        // In two-segment mode, progress 100 is exactly midSpeed. Example: min 0.5, mid 1, max 2;
        // progress 150 gives 1 + 1 * 50 / 100 = 1.5, and progress 50 gives 0.5 + 0.5 * 50 / 100 =
        // 0.75.
        if (getProgress() >= 100) {
            return midSpeed + (maxSpeed - midSpeed) * (getProgress() - 100) / 100.0F;
        } else {
            return minSpeed + (midSpeed - minSpeed) * getProgress() / 100.0F;
        }
    }

    public void setScaleSpeed(float speed) {
        // The speed is clamped into [min, max] first, so an out-of-range speed lands on one end of
        // the bar.
        if (speed > maxSpeed) {
            speed = maxSpeed;
        } else if (speed < minSpeed) {
            speed = minSpeed;
        }

        // This is the inverse of getScaleSpeed. The int cast truncates, so a speed between two
        // steps reads back slightly lower. It calls super.setProgress, so no warning is logged and
        // listeners get fromUser false.
        if (minSpeed >= midSpeed || maxSpeed <= midSpeed) {
            super.setProgress((int) (200.0F * (speed - minSpeed) / (maxSpeed - minSpeed)));
        } else {
            if (speed >= midSpeed) {
                // Example: min 0.5, mid 1, max 2; speed 1.5 gives (0.5 / 1 * 100) + 100 = 150.
                super.setProgress((int) ((speed - midSpeed) / (maxSpeed - midSpeed) * 100.0F) + 100);
            } else {
                super.setProgress((int) ((speed - minSpeed) * 100.0F / (midSpeed - minSpeed)));
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for touches and for setScaleSpeed alike; fromUser tells them apart. The thumb
        // test uses exact float equality. In two-segment mode, progress 100 yields midSpeed
        // exactly and shows normalThumb.
        float scaleSpeed = getScaleSpeed();
        setThumb(scaleSpeed == midSpeed ? normalThumb : activeThumb);

        if (speedListener != null) {
            speedListener.onScaleChanged(this, scaleSpeed, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start and end are passed on so listeners can bracket a drag.
        if (speedListener != null) {
            speedListener.onScaleStart(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (speedListener != null) {
            speedListener.onScaleEnd(this);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public interface OnScaleSpeedChangeListener {
        void onScaleChanged(ScaleSpeedSeekBar scaleSb, float scale, boolean fromUser);

        void onScaleStart(ScaleSpeedSeekBar scaleSb);

        void onScaleEnd(ScaleSpeedSeekBar scaleSb);
    }

    /**
     * Paints a full-width line of the h4 thickness, centred vertically in the bounds, with corners
     * of 1 dp radius.
     */
    static class TrackDrawable extends Drawable {
        private Paint paint = new Paint();
        int color;
        private float thickness;
        private RectF rect;
        private float radius;

        public TrackDrawable(Context context) {
            color = context.getResources().getColor(R.color.ce5);
            thickness = context.getResources().getDimension(R.dimen.h4);
            radius = AppUIUtils.dpToPx(1f);
            rect = new RectF();
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(color);
            // The rect is rebuilt on every draw so it follows changes to the bounds.
            rect.set(getBounds().left, getBounds().centerY() - thickness / 2, getBounds().right, getBounds().centerY() + thickness / 2);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Paints the filled part of the track. Linear mode fills from the left edge to the thumb.
     * Two-segment mode fills between the centre and the thumb, so the fill grows left or right
     * away from the middle speed.
     */
    static class ProgressDrawable extends Drawable {
        private RectF rect;
        private float radius;
        private Paint paint = new Paint();
        private float thickness;
        private ScaleSpeedSeekBar seekBar;

        public ProgressDrawable(Context context, ScaleSpeedSeekBar seekBar) {
            paint.setColor(context.getResources().getColor(R.color.c5));
            thickness = context.getResources().getDimension(R.dimen.h4);
            this.seekBar = seekBar;
            radius = AppUIUtils.dpToPx(1f);
            rect = new RectF();
        }

        @Override
        public void draw(Canvas canvas) {
            int progress = seekBar.getProgress();
            int left = 0, right = 0;
            // Same mode test as getScaleSpeed. Example with width 200 px and left 0 in two-segment
            // mode: progress 50 fills 50–100, progress 150 fills 100–150, and progress 100 takes
            // the lower branch and gives an empty rect at 100.
            if (seekBar.minSpeed >= seekBar.midSpeed || seekBar.maxSpeed <= seekBar.midSpeed) {
                left = getBounds().left;
                right = getBounds().left + (int) (1.0f * progress * getBounds().width() / 200.0F);
            } else {
                if (progress > 100) {
                    left = getBounds().left + getBounds().width() / 2;
                    right = getBounds().left + (int) (1.0f * progress * getBounds().width() / 200.0F);
                } else {
                    right = getBounds().left + getBounds().width() / 2;
                    left = getBounds().left + (int) (1.0f * progress * getBounds().width() / 200.0F);
                }
            }
            rect.set(left, getBounds().centerY() - thickness / 2, right, getBounds().centerY() + thickness / 2);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
