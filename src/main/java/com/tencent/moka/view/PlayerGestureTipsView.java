/*
 * Inflates a non-clickable overlay holding a drag-time label and a seek bar. A main-looper handler
 * hides the drag-time layout when it receives message 1. getCurrentTime reads the buffer position
 * from the playback state when one is set, and the seek bar callbacks and the listener interface
 * carry no behaviour.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.tencent.moka.R;
import com.tencent.moka.player.PlaybackState;

public class PlayerGestureTipsView extends RelativeLayout
        implements SeekBar.OnSeekBarChangeListener {

    private boolean portrait = true;
    private View dragTimeLayout;
    private TimeTextView dragTimeView;
    private SeekBar seekBar;
    private GestureListener listener;
    private long currentTime = 0;
    private PlaybackState player;
    private Handler handler;

    public PlayerGestureTipsView(Context context) {
        super(context);
        initViews(context);
    }

    public PlayerGestureTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PlayerGestureTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_player_gesture_tips_view, this);
        setClickable(false);
        dragTimeLayout = view.findViewById(R.id.drag_time_layout);
        seekBar = (SeekBar) view.findViewById(R.id.player_progress_seekbar);
        dragTimeView = (TimeTextView) view.findViewById(R.id.drag_time);
        seekBar.setOnSeekBarChangeListener(this);
        // Bound to the main looper, so messages may be sent from any thread while the visibility
        // change still runs on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 1 hides the drag-time layout; the visibility check skips a redundant
                    // set when it is already GONE, and any other what value is ignored.
                    case 1: {
                        if (dragTimeLayout.getVisibility() != View.GONE) {
                            dragTimeLayout.setVisibility(View.GONE);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }


    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    /**
     * Refreshes the cached time from the player's buffer position when a player is set; otherwise
     * returns the last cached value, which starts at 0.
     */
    public long getCurrentTime() {
        if (null != player) {
            this.currentTime = player.getBufferPosition();
        }
        return currentTime;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface GestureListener {

    }

}
