/*
 * Wraps Android's MediaPlayer behind IPlayerBase. It turns MediaPlayer's callbacks into handler
 * messages through post(), and keeps its own PlayerState alongside the player. open() builds a
 * fresh MediaPlayer, hooks every listener, sets the data source, attaches the view's surface and
 * starts asynchronous preparation. onPrepared then reapplies mute and speed, seeks to the start
 * position and posts size, then prepared. Volume, mute and speed live in fields, so they can be
 * set before a player exists and still take effect after prepare. release() drops the player and
 * any Surface made here, and switchDefForUrl reopens at the current position.
 */
package com.tencent.moka.mediaplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Player type 1: Android's MediaPlayer. Its callbacks become the handler messages the manager
 * reads (2 prepared, 3 size, 1 seek done, 0 complete, 21/22 buffering, 23 first frame, and
 * 1000 + an error kind). It has no encoder and no frame output.
 */
public class SystemMediaPlayer implements IPlayerBase {

    private static final String TAG = "MediaPlayerMgr";

    private final Context context;
    private final Handler handler;
    private VideoRenderer view;
    private MediaPlayer mediaPlayer;
    /**
     * A Surface this class built around a SurfaceTexture, so it is owned here and released when
     * replaced or on release(). Surfaces handed in directly are never stored or released.
     */
    private Surface textureSurface;
    /**
     * Mirrors MediaPlayer's state, which MediaPlayer doesn't expose. hasMedia(), pause(), seekTo()
     * and setPlaySpeed() decide what is legal from it.
     */
    private PlayerState state = PlayerState.IDLE;
    private String url;
    private Map<String, String> headers;
    private final Map<Integer, String> options = new HashMap<>();
    private PlayerListener listener;
    /**
     * Milliseconds to seek to once prepared; getCurrentPosition() also reports it until media is
     * ready.
     */
    private long startPosition;
    private boolean loopback;
    private long loopStart;
    private long loopEnd;
    private boolean muted;
    private float volume = 1.0f;
    private float speed = 1.0f;
    /**
     * The last buffered percentage of the whole media, 0 to 100, used by getBufferedTime() and
     * getProgressPercent().
     */
    private int bufferPercent;
    private boolean buffering;
    /**
     * Set only when playback ends with loopback off; open() clears it.
     */
    private boolean completed;
    private int lastErrorCode;
    private long bufferDuration;

    public SystemMediaPlayer(Context context, Handler handler, VideoRenderer view) {
        this.context = context;
        this.handler = handler;
        this.view = view;
    }

    /**
     * Every MediaPlayer callback goes through here, so the manager reads events from its handler
     * rather than from the listeners.
     */
    private void post(int what, int arg1, int arg2) {
        NumberParser.sendMessage(handler, what, arg1, arg2, null);
    }

    @Override
    public void open(String url, String[] backupUrls, long startPosition, long endPosition) throws Exception {
        this.url = url;
        this.startPosition = startPosition;
        completed = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // PREPARED has to be set before applySettings(), because setPlaySpeed() returns
                // early while the state is PREPARING and the stored speed would never reach the
                // player.
                state = PlayerState.PREPARED;
                applySettings();
                if (SystemMediaPlayer.this.startPosition > 0) {
                    mp.seekTo((int) SystemMediaPlayer.this.startPosition);
                }
                // Size (3) is posted before prepared (2), so the manager already has the
                // dimensions when it handles prepared.
                post(3, mp.getVideoWidth(), mp.getVideoHeight());
                post(2, mp.getVideoWidth(), mp.getVideoHeight());
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With loopback on, completion restarts at loopStart and posts nothing, so
                // completed stays false; loopEnd isn't read here.
                if (loopback) {
                    mp.seekTo((int) loopStart);
                    mp.start();
                    return;
                }
                completed = true;
                state = PlayerState.STOPPED;
                post(0, 0, 0);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Only the two seeking states turn back. The start-position seek made from
                // onPrepared finishes in PREPARED and leaves the state alone, but every seek still
                // posts 1 with the new position.
                if (state == PlayerState.STARTED_SEEKING) {
                    state = PlayerState.STARTED;
                } else if (state == PlayerState.PAUSED_SEEKING) {
                    state = PlayerState.PAUSED;
                }
                post(1, mp.getCurrentPosition(), 0);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                post(3, width, height);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The buffering flag is what isBufferingNow() returns. Returning true marks every
                // info callback as handled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                    post(21, 0, 0);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                    post(22, 0, 0);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    post(23, 0, 0);
                }
                return true;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                int code;
                // Server death wins whatever extra says; otherwise extra picks the kind. For
                // example, extra MEDIA_ERROR_IO gives 1006, and anything unmatched gives 1000. The
                // raw what and extra travel as arg1 and arg2. Returning true marks the error
                // handled, so MediaPlayer doesn't follow it with onCompletion.
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    code = 1011;
                } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    code = 1010;
                } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_IO) {
                    code = 1006;
                } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    code = 1007;
                } else {
                    code = 1000;
                }
                lastErrorCode = code;
                state = PlayerState.STOPPED;
                post(code, what, extra);
                return true;
            }
        });
        try {
            // Headers are used only for URLs with a scheme; plain paths take the string overload,
            // which carries no headers.
            if (headers != null && !headers.isEmpty() && url.contains("://")) {
                mediaPlayer.setDataSource(context, Uri.parse(url), headers);
            } else {
                mediaPlayer.setDataSource(url);
            }
            state = PlayerState.INITIALIZED;
            // The surface is attached before prepareAsync() so video has a target when preparation
            // finishes.
            if (view != null) {
                onSurfaceChanged(view.getRenderObject());
            }
            state = PlayerState.PREPARING;
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            lastErrorCode = 1003;
            post(1003, 0, 0);
        } catch (IllegalArgumentException e) {
            lastErrorCode = 1004;
            post(1004, 0, 0);
        } catch (SecurityException e) {
            lastErrorCode = 1005;
            post(1005, 0, 0);
        } catch (java.io.IOException e) {
            lastErrorCode = 1012;
            post(1012, 0, 0);
        }
    }

    /**
     * Mute is always reapplied, and that also pushes the stored volume. Speed is applied only when
     * it differs from 1.0, so normal speed makes no setPlaybackParams call.
     */
    private void applySettings() {
        setMuted(muted);
        if (speed != 1.0f) {
            setPlaySpeed(speed);
        }
    }

    @Override
    public void switchDefForUrl(String url, String[] backupUrls) {
        // The position is read before release(). After release hasMedia() is false, and
        // getCurrentPosition() would return the old start position instead.
        long position = getCurrentPosition();
        release();
        try {
            open(url, backupUrls, position, 0);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onSurfaceChanged(Object surface) {
        if (mediaPlayer == null) {
            return;
        }
        Surface previous = textureSurface;
        textureSurface = null;
        try {
            if (surface instanceof SurfaceHolder) {
                mediaPlayer.setDisplay((SurfaceHolder) surface);
            } else if (surface instanceof SurfaceTexture) {
                textureSurface = new Surface((SurfaceTexture) surface);
                mediaPlayer.setSurface(textureSurface);
            } else if (surface instanceof Surface) {
                mediaPlayer.setSurface((Surface) surface);
            } else if (surface == null) {
                mediaPlayer.setSurface(null);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        if (previous != null) {
            previous.release();
        }
    }

    @Override
    public void start() throws Exception {
        if (mediaPlayer == null) {
            throw new IllegalStateException("player not opened");
        }
        mediaPlayer.start();
        state = PlayerState.STARTED;
    }

    @Override
    public void pause() {
        // Pauses only from a started state. A pause during a seek becomes PAUSED_SEEKING, so
        // onSeekComplete later lands in PAUSED.
        if (mediaPlayer != null && (state == PlayerState.STARTED || state == PlayerState.STARTED_SEEKING)) {
            mediaPlayer.pause();
            state = state == PlayerState.STARTED_SEEKING ? PlayerState.PAUSED_SEEKING : PlayerState.PAUSED;
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in states where MediaPlayer can't stop; that
                // is logged, and the state still becomes STOPPED.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.logException(TAG, e);
            }
            state = PlayerState.STOPPED;
        }
    }

    @Override
    public void stopAsync() {
        stop();
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }
        // IDLE makes hasMedia() false, so the getters fall back to 0 or startPosition.
        state = PlayerState.IDLE;
    }

    @Override
    public void seekTo(int positionMs, int type) {
        if (mediaPlayer == null) {
            return;
        }
        // The type argument plays no part. From PAUSED or PAUSED_SEEKING the seek is paused; any
        // other state, including PREPARED or STOPPED, becomes STARTED_SEEKING. For example,
        // seeking while paused goes PAUSED to PAUSED_SEEKING, then back to PAUSED on completion.
        state = state == PlayerState.PAUSED || state == PlayerState.PAUSED_SEEKING ? PlayerState.PAUSED_SEEKING : PlayerState.STARTED_SEEKING;
        mediaPlayer.seekTo(positionMs);
    }

    @Override
    public void seekToNextClip() {
        if (mediaPlayer != null) {
            // Seeks to the duration, that is the end; before prepare the duration is 0.
            seekTo((int) getDuration(), 0);
        }
    }

    @Override
    public int setPlaySpeed(float speed) {
        // Speed is stored first so applySettings() can apply it after prepare. PlaybackParams
        // needs API 23, and below that the call returns 0 without any effect.
        this.speed = speed;
        if (mediaPlayer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || state == PlayerState.IDLE || state == PlayerState.PREPARING) {
            return 0;
        }
        try {
            // Setting playback params can start a player that isn't playing, so a player that
            // wasn't playing is paused again.
            boolean wasPlaying = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (!wasPlaying && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            return 0;
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return -1;
        }
    }

    private boolean hasMedia() {
        // True from PREPARED onwards, STOPPED included; this guards the getters that MediaPlayer
        // rejects before preparation.
        return mediaPlayer != null && state != PlayerState.IDLE && state != PlayerState.INITIALIZED && state != PlayerState.PREPARING;
    }

    @Override
    public long getDuration() {
        return hasMedia() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return hasMedia() ? mediaPlayer.getCurrentPosition() : startPosition;
    }

    /** How far ahead of the position the media is buffered, in ms. */
    @Override
    public long getBufferedTime() {
        // Multiplies before dividing to keep precision. For example, duration 100000 ms, 30%
        // buffered and position 20000 gives 30000 - 20000 = 10000 ms. A position past the buffered
        // point clamps to 0.
        long buffered = getDuration() * bufferPercent / 100 - getCurrentPosition();
        return Math.max(buffered, 0);
    }

    @Override
    public int getBufferSize() {
        return 0;
    }

    @Override
    public int getBitrate() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return hasMedia() ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return hasMedia() ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public boolean isBufferingNow() {
        return buffering;
    }

    @Override
    public boolean isEndOfStream() {
        return completed;
    }

    @Override
    public int getPlayerType() {
        return 1;
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setBufferDuration(long duration) {
        this.bufferDuration = duration;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        // While muted, the new volume is only stored and waits for setMuted(false) to apply it.
        if (mediaPlayer != null && !muted) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public boolean setMuted(boolean muted) {
        this.muted = muted;
        if (mediaPlayer == null) {
            return false;
        }
        // Muting zeroes both channels but keeps volume for unmuting. With no player it returns
        // false, yet the flag is kept for applySettings().
        float v = muted ? 0f : volume;
        mediaPlayer.setVolume(v, v);
        return true;
    }

    @Override
    public void setLoopback(boolean loopback, long start, long end) {
        this.loopback = loopback;
        this.loopStart = start;
        this.loopEnd = end;
    }

    @Override
    public String getStreamDumpInfo2() {
        return "system player, url: " + url;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void setExtraParameter(int key, String value) {
        options.put(key, value);
    }

    @Override
    public void setExtraParameters(int key, String value1, String value2, String value3) {
        options.put(key, value1);
    }

    @Override
    public void setHardwareMode(boolean isHardwareMode) {
        // MediaPlayer always renders into its surface.
    }

    @Override
    public void setForceSoftware(boolean force) {
        // MediaPlayer picks its own decoder.
    }

    @Override
    public int getFirstDecoderType() {
        return 0;
    }

    @Override
    public int getCurrentDecoderType() {
        return 0;
    }

    @Override
    public int getStrategyCode() {
        return 0;
    }

    @Override
    public int getLastErrorCode() {
        return lastErrorCode;
    }

    @Override
    public int getProgressPercent() {
        return bufferPercent;
    }

    /** MediaPlayer has no encoder. */
    @Override
    public int setEncoderOutputPath(String path) {
        return -1;
    }

    @Override
    public int setEncoderVideoFrame(byte[] frame, int dataLength, int dataSize, int errCode, long pts, int videoWidth, int videoHeight, int rotation) {
        return -1;
    }

    /** The size of a local source file, else 0. */
    @Override
    public long getFileSize() {
        // Nonzero only when url names an existing local file; remote URLs give 0.
        return url != null && new File(url).isFile() ? new File(url).length() : 0;
    }

    @Override
    public boolean isPlaying() {
        // Requires both STARTED and MediaPlayer playing, so a player that is seeking reports
        // false.
        return mediaPlayer != null && state == PlayerState.STARTED && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPaused() {
        // PAUSED_SEEKING doesn't count as paused.
        return state == PlayerState.PAUSED;
    }
}
