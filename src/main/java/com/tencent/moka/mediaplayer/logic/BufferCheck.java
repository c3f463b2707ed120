/*
 * Samples the player's position to tell two kinds of stall apart and reports them through
 * Callback. Events 103 or 105 start a 500 ms poll on the main looper, and 104, 113 or 1000 stop
 * it. Each poll compares the position with the last one and reports buffering once it stops
 * moving. Events 109 and 110 bracket a seek, which is reported on its own. The poll and onEvent
 * share the playing, seeking, buffering, lastPosition and stillCount fields.
 */
package com.tencent.moka.mediaplayer.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;

/**
 * Tells buffering from the player's events and position: after a seek (event 109) until the seek
 * is done (110) is seek buffering; while playing (from 103 or 105 to 104, 113 or 1000), a
 * position that stands still for a second is buffering until it moves again.
 */
public class BufferCheck implements PlayerEventListener {

    public interface Callback {
        void onSecondBufferStart(long startTime, long position);

        void onSecondBufferStop(long time);

        void onSeekBufferStart(long time);

        void onSeekBufferStop(long time);

        long getCurrentPosition();
    }

    /**
     * With the threshold of two repeats, a stall is reported once the position has been equal on
     * three samples, which span 1000 ms.
     */
    private static final long POLL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private boolean playing;
    private boolean seeking;
    private boolean buffering;
    private long lastPosition = -1;
    private int stillCount;

    /**
     * The poll posts itself again only while playing, so a stop event that clears playing and
     * removes it ends the loop.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            check();
            if (playing) {
                handler.postDelayed(this, POLL_MS);
            }
        }
    };

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void check() {
        Callback cb = callback;
        // While seeking, the position is not sampled and lastPosition is left as it is, so jumps
        // during a seek are not taken as a stall.
        if (cb == null || seeking) {
            return;
        }
        long position = cb.getCurrentPosition();
        if (position == lastPosition) {
            stillCount++;
            // Example: a sample at 0 ms moves, an equal one at 500 ms gives 1, and an equal one at
            // 1000 ms gives 2 and fires. The buffering flag keeps it from firing again until the
            // position moves.
            if (!buffering && stillCount >= 2) {
                buffering = true;
                cb.onSecondBufferStart(SystemClock.elapsedRealtime(), position);
            }
        } else {
            stillCount = 0;
            if (buffering) {
                buffering = false;
                cb.onSecondBufferStop(SystemClock.elapsedRealtime());
            }
        }
        lastPosition = position;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, String msg, Object obj) {
        Callback cb = callback;
        switch (what) {
            case 103:
            case 105:
                // This guard keeps a second start event from starting a second poll chain.
                if (!playing) {
                    playing = true;
                    // Setting -1 makes the first poll count as movement, unless the position
                    // really is -1, so a position from before the start is not compared. The same
                    // reset follows a finished seek.
                    lastPosition = -1;
                    stillCount = 0;
                    handler.postDelayed(poll, POLL_MS);
                }
                break;
            case 104:
            case 113:
            case 1000:
                playing = false;
                handler.removeCallbacks(poll);
                // An open stall is closed on stop, so each onSecondBufferStart is paired with a
                // stop.
                if (buffering && cb != null) {
                    buffering = false;
                    cb.onSecondBufferStop(SystemClock.elapsedRealtime());
                }
                break;
            case 109:
                // With no callback the seek is not tracked, so a later 110 is ignored as well.
                if (!seeking && cb != null) {
                    seeking = true;
                    cb.onSeekBufferStart(SystemClock.elapsedRealtime());
                }
                break;
            case 110:
                if (seeking && cb != null) {
                    seeking = false;
                    lastPosition = -1;
                    cb.onSeekBufferStop(SystemClock.elapsedRealtime());
                }
                break;
            default:
                break;
        }
    }
}
