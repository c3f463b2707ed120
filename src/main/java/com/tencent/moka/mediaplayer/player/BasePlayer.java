/*
 * Runs a decoder player on top of the native player it shares with the self player, addressing
 * every native call by the player id. The constructor fills each group of alias fields with one
 * value. init registers this object as the native decoder callback after the subclass has taken
 * the view. start either runs the native player at once or, before the decoder is ready, only
 * records a pending start. Controls and measures pass straight to the native wrapper. Native
 * callbacks go on to the DecoderCallback, and the external-decoder requests are refused until a
 * subclass overrides them.
 */
package com.tencent.moka.mediaplayer.player;

import android.content.Context;
import android.util.SparseArray;

import com.tencent.moka.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.moka.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.moka.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.moka.mediaplayer.playernative.VideoFrameParams;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

import java.util.HashSet;
import java.util.Set;

/**
 * The common part of the decoder players: the native player they run under (by id), playback
 * control through it, and the native callbacks, which a decoder player overrides as it needs.
 * The three decoder players name the shared state each their own way, so each name is kept:
 * nativeWrapper/mNativeWrapper/mDecPlayer, playerId/mPlayerId/mNativeCallback,
 * playerListener/mPlayerListener/listener, playerState/mPlayerState, videoRenderer/mVideoRenderer,
 * videoWidth/mVideoWidth and videoHeight/mVideoHeight.
 */
public abstract class BasePlayer implements DecoderPlayer, IPlayerNativeCallBack {

    /** Notified when a decoder player has stopped. */
    public interface StopHandler {
        void notifyStop();
    }

    protected Context context;
    /**
     * The constructor puts the same wrapper in all three fields, so a subclass that later
     * reassigns one of them leaves the other two on the old wrapper.
     */
    protected PlayerNativeWrapper nativeWrapper;
    protected PlayerNativeWrapper mNativeWrapper;
    protected PlayerNativeWrapper mDecPlayer;
    /**
     * The id that every nativeWrapper call in this class passes; the three int fields get the same
     * value.
     */
    protected int playerId;
    protected int mPlayerId;
    protected int mNativeCallback;
    /**
     * Only playerListener is read by the callbacks here; the other two names hold the same object
     * from the constructor.
     */
    protected DecoderCallback playerListener;
    protected DecoderCallback mPlayerListener;
    protected DecoderCallback listener;
    /**
     * setState writes both fields together, and seekTo reads playerState to tell a paused seek
     * from a playing one.
     */
    protected PlayerState playerState = PlayerState.IDLE;
    protected PlayerState mPlayerState = PlayerState.IDLE;
    protected VideoRenderer videoRenderer;
    protected VideoRenderer mVideoRenderer;
    /**
     * getVideoWidth and getVideoHeight prefer this pair and fall back to the m-prefixed pair when
     * it is 0 or below.
     */
    protected int videoWidth;
    protected int videoHeight;
    protected int mVideoWidth;
    protected int mVideoHeight;
    protected long startPosition;
    protected long endPosition;

    /** Whether initDecoder has finished, under each decoder player's name. */
    protected boolean decoderReady;
    /**
     * start treats the decoder as ready when any one of the three flags is true, so a subclass
     * need set only its own name.
     */
    protected boolean mInitialized;
    protected boolean decoderInitialized;
    /** Whether start came before initDecoder finished, under each decoder player's name. */
    protected boolean startPending;
    /**
     * start sets all three flags together and startDecoder clears all three, so they stay equal
     * unless a subclass writes one alone.
     */
    protected boolean mStartOnInit;
    protected boolean startWhenReady;
    protected boolean needSeek;
    protected int maxInputTimeoutCount = 10;
    protected int maxOutputTimeoutCount = 10;
    protected StopHandler stopHandler;
    /** MIME types by the native codec id: 1 AVC, 3 HEVC. */
    protected SparseArray<String> decoderNames = new SparseArray<String>();
    /**
     * Codec ids this device can decode: 1 always, and 3 only when CodecCapability finds some HEVC
     * decoder of any size.
     */
    protected Set<Integer> supportedFormats = new HashSet<Integer>();

    /**
     * True from a successful startDecoder until the next pause, stop, stopDecoder or release step;
     * read only through isDecoderRunning.
     */
    private boolean decoderRunning;

    /**
     * @param id        the native player's id
     * @param start     where playback starts, ms
     * @param end       where it ends, ms (0 for the end)
     * @param extra     the decoder player's own setting
     */
    protected BasePlayer(Context context, int id, DecoderCallback callback, int start, int end, long extra) {
        this.context = context;
        // Chained assignments give each alias group a single shared value: one wrapper here, then
        // one id and one listener.
        this.nativeWrapper = this.mNativeWrapper = this.mDecPlayer = PlayerNativeWrapper.GetPlayerInstance(context);
        this.playerId = this.mPlayerId = this.mNativeCallback = id;
        this.playerListener = this.mPlayerListener = this.listener = callback;
        // end of 0 means play to the end; both int arguments widen into the long fields.
        this.startPosition = start;
        this.endPosition = end;
        decoderNames.put(1, "video/avc");
        decoderNames.put(3, "video/hevc");
        supportedFormats.add(1);
        // A 0x0 size asks only whether any HEVC decoder exists. This call also runs
        // CodecCapability's one-time codec scan if it has not run yet.
        if (CodecCapability.isCodecSupported("video/hevc", false, 0, 0)) {
            supportedFormats.add(3);
        }
    }

    /** Makes the decoder player of type: 1 software, 4 MediaCodec, 5 MediaCodec to buffers, 6 native codec. */
    public static DecoderPlayer createDecoderPlayer(Context context, int type, int playerId, VideoRenderer view,
            DecoderCallback callback, int width, int height, long startPosition) {
        // A constructor that throws is logged and becomes null, so null covers both an unknown
        // type and a failed construction. type is passed on to the constructors that take it.
        try {
            switch (type) {
                case 1:
                    return new SoftwareDecodeMediaPlayer(context, type, view, callback, width, height, playerId);
                case 4:
                    // Types 4 and 5 build the same class and differ only in the boolean.
                    // startPosition is cast to int, so only positions up to Integer.MAX_VALUE ms,
                    // about 24.8 days, keep their value.
                    return new MediaCodecDWDecMediaPlayer(context, playerId, view, callback, (int) startPosition, 0, false, type);
                case 5:
                    return new MediaCodecDWDecMediaPlayer(context, playerId, view, callback, (int) startPosition, 0, true, type);
                case 6:
                    return new NativeMediaCodecDecMediaPlayer(context, playerId, view, callback, (int) startPosition, 0, 0, 0);
                default:
                    return null;
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
            return null;
        }
    }

    /**
     * An id that was never put into the map, such as 2, gives null.
     */
    protected static String findDecoderName(SparseArray<String> names, int codecId) {
        return names.get(codecId);
    }

    /**
     * Every state change in this class goes through here, which keeps playerState and mPlayerState
     * equal.
     */
    private void setState(PlayerState state) {
        playerState = state;
        mPlayerState = state;
    }

    /**
     * Reads one integer option of this player id from the native player.
     */
    protected int getIntProperty(int key) {
        return nativeWrapper.getIntParam(playerId, key);
    }

    protected int getOptionValue(int key) {
        return getIntProperty(key);
    }

    @Override
    public int init() throws Exception {
        return initDecoder();
    }

    /** Hands this decoder the native player's stream; 0 on success, below 0 on failure. */
    public int initDecoder() {
        // The subclass gets the view before registration, videoRenderer first and mVideoRenderer
        // if it is null; both may be null. init returns setDecoderCallback's result.
        updateVideoView(videoRenderer != null ? videoRenderer : mVideoRenderer);
        return nativeWrapper.setDecoderCallback(playerId, this);
    }

    public abstract void updateVideoView(VideoRenderer view);

    @Override
    public void setVideoView(VideoRenderer view) {
        updateVideoView(view);
    }

    @Override
    public void start() throws Exception {
        // Before any ready flag is set, nothing reaches the native player; the request waits in
        // the three pending flags for a subclass to act on once its decoder is set up.
        if (decoderReady || mInitialized || decoderInitialized) {
            startDecoding();
        } else {
            startPending = mStartOnInit = startWhenReady = true;
        }
    }

    /**
     * startDecoding calls startPlayback, which calls startDecoder, so a subclass can override the
     * start under whichever name it uses.
     */
    public void startDecoding() throws Exception {
        startPlayback();
    }

    public void startPlayback() throws Exception {
        startDecoder();
    }

    /** Starts (or resumes) the native player. */
    protected void startDecoder() throws Exception {
        // A negative native result throws before anything is written, so decoderRunning, the
        // pending flags and the state stay as they were.
        if (nativeWrapper.start(playerId) < 0) {
            throw new IllegalStateException("native start failed");
        }
        decoderRunning = true;
        // Clearing the flags here means a start that was asked for before init is used up by the
        // first successful start.
        startPending = mStartOnInit = startWhenReady = false;
        setState(PlayerState.STARTED);
    }

    protected boolean isDecoderRunning() {
        return decoderRunning;
    }

    /**
     * Unlike pause, this leaves the state as it is, so decoding can halt while the player is still
     * reported as started.
     */
    protected void stopDecoder() {
        nativeWrapper.pause(playerId);
        decoderRunning = false;
    }

    @Override
    public void pause() throws IllegalAccessException {
        nativeWrapper.pause(playerId);
        decoderRunning = false;
        setState(PlayerState.PAUSED);
    }

    @Override
    public void stop() throws IllegalAccessException {
        // The native player is stopped first and the decoder is detached after that; the state
        // becomes STOPPED whatever the native call returns.
        nativeWrapper.stop(playerId);
        decoderRunning = false;
        setState(PlayerState.STOPPED);
        releaseDecoder();
    }

    @Override
    public void release() {
        releaseDecoder();
    }

    /** Detaches this decoder from the native player. */
    protected void releaseDecoder() {
        // Registers null in place of this object, which undoes the registration that initDecoder
        // made.
        nativeWrapper.setDecoderCallback(playerId, null);
        decoderRunning = false;
    }

    protected void releaseEncoder() {
        // Passing null clears the native encoder output path.
        nativeWrapper.setEncoderOutputPath(playerId, null);
    }

    protected void stopAudioDecoder() {
        // Stopping the audio decoder only mutes native audio, and releaseAudioDecoder does the
        // same.
        nativeWrapper.setAudioMute(playerId, true);
    }

    protected void releaseAudioDecoder() {
        stopAudioDecoder();
    }

    protected void releaseDataSource() {
        releaseDecoder();
    }

    protected void releaseStreamBuffers() {
        decoderRunning = false;
    }

    protected void onPlaybackCompleted() {
        decoderRunning = false;
    }

    @Override
    public void seekTo(int msec, int mode) throws IllegalAccessException {
        // A paused player goes to PAUSED_SEEKING; any other state, IDLE and STOPPED included, goes
        // to STARTED_SEEKING. The state is set before the native seek is issued.
        setState(playerState == PlayerState.PAUSED ? PlayerState.PAUSED_SEEKING : PlayerState.STARTED_SEEKING);
        nativeWrapper.seekTo(playerId, msec, mode);
    }

    @Override
    public void seekToNextClip() throws IllegalAccessException {
        nativeWrapper.seekToNextClip(playerId);
    }

    @Override
    public void switchDefinition(String url, String[] backupUrls) {
        nativeWrapper.switchDefDataSource(playerId, url, backupUrls);
    }

    @Override
    public long getDuration() {
        return nativeWrapper.getDuration(playerId);
    }

    @Override
    public long getCurrentPosition() {
        return nativeWrapper.getCurrentPosition(playerId);
    }

    @Override
    public long getBufferedTime() {
        return nativeWrapper.getBufferedTime(playerId);
    }

    @Override
    public int getBufferSize() {
        // The native size is cast to int, so only sizes up to Integer.MAX_VALUE bytes keep their
        // value.
        return (int) nativeWrapper.getBufferedSize(playerId);
    }

    @Override
    public int getBitrate() {
        return nativeWrapper.getBitrate(playerId);
    }

    @Override
    public int getVideoWidth() {
        // For example, videoWidth 0 and mVideoWidth 1280 give 1280.
        return videoWidth > 0 ? videoWidth : mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight > 0 ? videoHeight : mVideoHeight;
    }

    @Override
    public boolean isBuffering() {
        return nativeWrapper.isBuffering(playerId);
    }

    @Override
    public boolean isEndOfStream() {
        // End of stream is judged by position alone: position 60000 against a duration of 60000
        // gives true, and so do 0 against 0.
        return nativeWrapper.getCurrentPosition(playerId) >= nativeWrapper.getDuration(playerId);
    }

    @Override
    public void setLoopback(boolean loopback, long start, long end) {
        nativeWrapper.setLoopback(playerId, loopback, start, end);
    }

    @Override
    public boolean setMuted(boolean muted) {
        // A native result of 0 or above counts as success.
        return nativeWrapper.setAudioMute(playerId, muted) >= 0;
    }

    @Override
    public void setVolume(float volume) {
        nativeWrapper.setAudioVolume(playerId, volume);
    }

    @Override
    public int setPlaySpeed(float speed) {
        return nativeWrapper.setPlaySpeedRatio(playerId, speed);
    }

    /** Native events: passed on to the self player. */
    @Override
    public void onEvent(int id, byte[] data, long param1, long param2) {
        // Every callback checks playerListener, so with no callback the native events are dropped
        // and the decrypt calls return -1.
        if (playerListener != null) {
            playerListener.onEvent(id, data, param1, param2);
        }
    }

    @Override
    public void onVideoData(byte[] yuvData, int yuvDataLen, int width, int height, int format, long pts) {
        if (playerListener != null) {
            // The format argument is not passed on; the listener receives the buffer, its length,
            // the size and the time.
            playerListener.onFrameData(yuvData, yuvDataLen, width, height, pts);
        }
    }

    @Override
    public void onVideoData(byte[] yData, byte[] uData, byte[] vData, int yDataStride, int uDataStride, int vDataStride, int width, int height, long cts, int refCount) {
        if (playerListener != null) {
            // The planar and multi-frame callbacks report only the frame time through
            // onVideoFrame; no pixel data is passed on.
            playerListener.onVideoFrame(cts);
        }
    }

    @Override
    public void onVideoData(VideoFrameParams[] videoFramesParams, long cts, int frameNum) {
        if (playerListener != null) {
            playerListener.onVideoFrame(cts);
        }
    }

    /**
     * Extra frames, subtitles and user data are ignored here until a subclass overrides these
     * methods.
     */
    @Override
    public void onExtraVideoData(byte[] yData, byte[] uData, byte[] vData, int yDataStride, int uDataStride, int vDataStride, int refCount) {
    }

    @Override
    public void onAudioData(byte[] data, int length, int bytesPerFrame, long pts) {
        if (playerListener != null) {
            playerListener.onTimeUpdate(pts);
        }
    }

    @Override
    public void onSubtitleData(byte[] data, int datasize, int type, byte[] extraData, int extralen) {
    }

    @Override
    public void onUserData(int dataType, byte[] userData, int userDataLen) {
    }

    /** Decoder requests of the native player: this decoder player has no external decoder. */
    @Override
    public int createAVCDecoder(int width, int height, byte[] csdData0, byte[] csdData1) {
        // Every request returns -1, and the stream-data callbacks below accept data and return 0.
        // A decoder player that has its own decoder overrides them.
        return -1;
    }

    @Override
    public int createHEVCDecoder(int width, int height, byte[] csdData0, byte[] csdData1, byte[] csdData2) {
        return -1;
    }

    @Override
    public void updateDecoder(int index) {
    }

    @Override
    public void releaseDecoder(int index) {
    }

    @Override
    public long tryDecodeByExternalID(int codecId, byte[] nalu, int offset, long pts, int flags, long timeout) {
        return -1;
    }

    /**
     * The data is dropped and 0 is returned.
     */
    @Override
    public int onAudioStreamData(byte[] data, int size, int dataType, long pts, int offset, long timeout) {
        return 0;
    }

    @Override
    public int onVideoStreamDataV2(byte[] nalu, int naluSize, int nalType, long pts, long dts, int naluType, long timeout) {
        return 0;
    }

    @Override
    public void setParam(int tcaType, int codecId, long channelCount, byte[] sps, int samplerate) {
    }

    @Override
    public long decryptIOOpen(String streamURL) {
        return playerListener != null ? playerListener.decryptIOOpen(streamURL) : -1;
    }

    @Override
    public long decryptIORead(String streamURL, byte[] buffer, int length, long position) {
        return playerListener != null ? playerListener.decryptIORead(streamURL, buffer, length, position) : -1;
    }

    @Override
    public long decryptIOClose(String streamURL) {
        return playerListener != null ? playerListener.decryptIOClose(streamURL) : -1;
    }
}
