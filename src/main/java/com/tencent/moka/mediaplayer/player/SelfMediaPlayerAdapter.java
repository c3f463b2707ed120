/*
 * Wraps a native player instance from PlayerNativeWrapper behind the IPlayerBase interface, and
 * puts a separately created DecoderPlayer on top of it for actual playback. openUrl creates a
 * native player id, replays stored extra parameters and headers, sets the data source and calls
 * prepareAsync. The native callback reports preparation to the private EventHandler on its own
 * HandlerThread, which checks the decoder list and sends message 2 to the caller's handler. start
 * then walks the ordered decoder try list, consuming entries until one decoder initialises; after
 * that, playback calls go to that decoder if present and otherwise to the native wrapper. Decoder
 * failure events make the event handler reopen the native player at the reported position and try
 * the remaining decoders, while fatal events set STOPPED, forward a numbered message to the caller
 * and call reset.
 */
package com.tencent.moka.mediaplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.moka.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.moka.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.moka.mediaplayer.playernative.VideoFrameParams;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SelfMediaPlayerAdapter implements IPlayerBase {
    /**
     * Render surface used to decide whether starting must wait. reset removes this adapter's
     * listener from it and sets it to null, so after reset neither start nor a retry can wait on a
     * surface.
     */
    private VideoRenderer mSurfaceProvider;
    /**
     * URL and backup URLs are kept because reOpenPlayer sets them again on the new native id.
     * switchDefForUrl replaces them, so a later reopen uses the switched definition.
     */
    private String mUrl;
    private String[] mBackupUrls;
    private Context mContext;
    private EventHandler mEventHandler;
    /**
     * Assigned once in the constructor, which throws if GetPlayerInstance returns null. Nothing in
     * this class sets it back to null.
     */
    private PlayerNativeWrapper mNativeWrapper = null;
    /**
     * Id returned by InitPlayer. It is 0 before the first open, and a negative value is treated as
     * a failed creation. setExtraParameters and setPlaySpeed forward only when it is above 0;
     * setEncoderOutputPath checks only that it is not -1.
     */
    private int mPlayerId = 0;
    /**
     * Lifecycle state. start compares enum ordinals, so the declaration order of PlayerState
     * matters: every state ordered at or before PREPARING is rejected there.
     */
    private PlayerState mPlayerState;

    /**
     * Remembered so that reOpenPlayer passes the same custom-IO flag to setDataSource on the new
     * native id.
     */
    private boolean mUseCustomIo;

    /**
     * Active decoder player. It is null until tryCreateDecoder succeeds, and becomes null again
     * after reset or reOpenPlayer. Most playback and query methods choose between it and the
     * native wrapper by testing it for null.
     */
    private DecoderPlayer mDecPlayer = null;
    /**
     * Receiver for time updates, frame data and decrypt-IO calls. reset clears it, and after that
     * the decrypt callbacks return -1.
     */
    private PlayerListener mPlayerListener;

    /**
     * Ordered decoder types still to try. tryCreateDecoder removes each entry as soon as it takes
     * it, so after a failure the list holds only untried types. The event handler gives up with
     * message 2006 when the list is empty.
     */
    private ArrayList<Integer> mDecoderTryList;
    /**
     * Caller's handler that receives every numbered notification. A null handler passed to the
     * constructor is only logged, and each send checks for null. reset sets it to null, so nothing
     * is reported after a reset.
     */
    private Handler mCallbackHandler = null;
    private Map<String, String> mHeaders = null;
    /**
     * Kept so that reOpenPlayer can send the original end position together with the new start
     * position.
     */
    private long mEndPosition;

    /**
     * Loop, mute, volume and speed settings are stored even when no decoder exists, so that
     * tryCreateDecoder can apply them to each newly created decoder.
     */
    private boolean mLoopback = false;
    private long mLoopStart;
    private long mLoopEnd;

    private boolean mMuted = false;
    private float mVolume = 1.0f;

    /**
     * Pause flag reported by isPaused. retryDecoderOnPrepared reads it to decide whether a rebuilt
     * decoder should start playing.
     */
    private boolean mPaused = true;
    /**
     * Set by reOpenPlayer and cleared only after retryDecoderOnPrepared builds a decoder. While it
     * is set, a prepared stream with mNeedFallback is forced to the software decoder.
     */
    private boolean mReopening = false;
    /**
     * A value of -1 means no speed has been set. tryCreateDecoder applies the stored value to a
     * new decoder only when it is above 0.
     */
    private float mPlaySpeed = -1.0f;

    /**
     * Once this is positive, getDuration returns it without asking again, and getCurrentPosition
     * uses it as an upper bound. reset leaves it unchanged.
     */
    private long mCachedDuration = 0;
    /**
     * Holds the requested start position at first, and later the last valid position seen by
     * getCurrentPosition. It is passed to each new decoder and reported while the native player is
     * preparing or stopped.
     */
    private long mStartPosition = -1;

    /**
     * Size taken from the prepared event, or updated by a size-change event. It is used for the
     * pixel-count limits and the codec capability checks made when choosing a decoder.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Set by the event handler when a decoder failure triggers a reopen. While it is set, a
     * prepared event goes to retryDecoderOnPrepared instead of notifying the caller, and an open
     * failure is reported as 2041 instead of 2012.
     */
    private boolean mSwitchingDecoder = false;

    /**
     * Makes render start (id 12) be reported only once. reset does not clear it, so a reopen does
     * not report it again.
     */
    private boolean mRenderStarted = false;

    /**
     * Deferred actions that wait for the surface. onPlayerReady runs at most one of them per
     * callback, checked in the order start, reopen, update.
     */
    private boolean mWaitSurfaceStart = false;
    private boolean mWaitSurfaceReopen = false;
    private boolean mWaitSurfaceUpdate = false;
    /**
     * Read by applyExtraParameters: true sends key 32 with value 3, false sends it with value 2. A
     * change takes effect at the next open or reopen.
     */
    private boolean mHardwareMode = false;

    /**
     * Created lazily in openUrl, and quit and set to null in reset. Each open after a reset
     * therefore gets a fresh thread and EventHandler.
     */
    private HandlerThread mDecodeThread = null;
    /**
     * Maps decoder type ids to display names, used only in log text.
     */
    private SparseArray<String> mDecoderNames = new SparseArray<String>();
    /**
     * Extra parameters stored by key, created on first use. They are replayed onto every new
     * native id by applyExtraParameters. getIntOption reads them, for example key 3 chooses which
     * native player type to create.
     */
    private SparseArray<ExtraParameter> mExtraParams;

    /**
     * Head of the try list at open time, recorded before any entry is consumed.
     */
    private int mFirstDecoderType = 0;
    private int mCurrentDecoderType = 0;
    /**
     * Stays 0 unless createDecoderTryList takes the forced-software path, which sets it to 6.
     */
    private int mStrategyCode = 0;

    /**
     * Set to 10 when a decoder init returns -2, to 2 for any other negative init result, or to
     * msg.arg2 by the event handler on decoder failure events 55, 57 and 58.
     */
    private int mLastErrorCode = 0;
    /**
     * Counts event-57 retries over the adapter's whole life, because reset does not clear it. It
     * is compared against PlayerConfig.mediacodec_retry_times.
     */
    private int mRetryCount = 0;

    /**
     * When true, createDecoderTryList returns only type 1. The prepared handling also sets it when
     * it decides the stream must use software decoding.
     */
    private boolean mForceSoftware = false;
    /**
     * Set during prepared handling when native int param 9 equals 3, and cleared by reset. It
     * enables the resolution and SDK checks that may end playback with message 2008 instead of
     * switching decoders.
     */
    private boolean mNeedFallback = false;

    /**
     * Stored so that openUrl can pass it to a native player created for option value 9, even when
     * it was set before open.
     */
    private String mEncoderOutputPath = null;

    /**
     * Holder for up to three raw string values per key. They are parsed to numbers, with 0 as the
     * default, when sent to the native side. getIntOption reads only the first value.
     */
    private class ExtraParameter {
        public String first;
        public String second;
        public String third;

        public ExtraParameter(String f, String s, String t) {
            first = f;
            second = s;
            third = t;
        }
    }

    /**
     * Gets the native instance and starts in IDLE. It creates no native player id and no thread;
     * openUrl does that.
     */
    public SelfMediaPlayerAdapter(Context context, Handler handler, VideoRenderer surfaceProvider) throws Exception {
        if (null == handler) {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                    "SelfDevelopedMediaPlayer handler is null");
        }

        // Filled before anything else so that every later log line can name decoder types.
        initDecoderNames();

        mNativeWrapper = PlayerNativeWrapper.GetPlayerInstance(context);
        if (mNativeWrapper == null) {
            // Failing here leaves the adapter unusable, because every later native call goes
            // through mNativeWrapper.
            throw new Exception("SelfDevelopedMediaPlayer, get player instance failed");
        }

        this.mSurfaceProvider = surfaceProvider;
        mContext = context;
        mCallbackHandler = handler;
        mDecoderTryList = new ArrayList<Integer>();

        mPlayerState = PlayerState.IDLE;
        mPaused = false;
    }

    /**
     * Stores only the first value; the other two stay null and are sent as 0.
     */
    @Override
    public void setExtraParameter(int key, String value) {
        setExtraParameters(key, value, null, null);
    }

    /**
     * Replaces any earlier entry for the same key. For example, setExtraParameters(3, "9", null,
     * null) before open makes getIntOption(3, 0) return 9, which selects native type 5.
     */
    @Override
    public void setExtraParameters(int key, String value1, String value2, String value3) {
        if (mExtraParams == null) {
            mExtraParams = new SparseArray<ExtraParameter>();
        }
        ExtraParameter ep = new ExtraParameter(value1, value2, value3);
        mExtraParams.put(key, ep);

        // Before open mPlayerId is 0, so the value is only stored. applyExtraParameters sends it
        // once a native id exists. After open it is also sent straight to the live id.
        if (mNativeWrapper != null && mPlayerId > 0) {
            mNativeWrapper.setExtraParameters(mPlayerId, key, NumberParser.parseNumber(value1, 0),
                    NumberParser.parseNumber(value2, 0), NumberParser.parseNumber(value3, 0));
        }
    }

    /**
     * Takes effect only the next time applyExtraParameters runs, that is, in openUrl or
     * reOpenPlayer.
     */
    @Override
    public void setHardwareMode(boolean isHardwareMode) {
        mHardwareMode = isHardwareMode;
    }

    /**
     * Same as openUrl with custom IO turned off.
     */
    @Override
    public void open(String url, String[] backupUrls, long startPosition, long endPosition) throws Exception {
        openUrl(url, backupUrls, startPosition, endPosition, false);
    }

    /**
     * Requires state IDLE or STOPPED. Each failure path calls reset before throwing, which
     * releases the native id, quits the thread and clears the caller handler, surface and
     * listener. A failed open therefore cannot report later events to the caller.
     */
    public void openUrl(String url, String[] backupUrls, long startPosition, long endPosition, boolean useCustomIo)
            throws Exception {

        if (mPlayerState != PlayerState.IDLE && mPlayerState != PlayerState.STOPPED) {
            reset();
            throw new Exception("player error state: " + mPlayerState);
        }

        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(url)) {
            reset();
            throw new Exception("url is null");
        }

        // The thread and its handler are built once per open cycle. The EventHandler must exist
        // before prepareAsync, because the prepared callback posts message 0 to it.
        if (mDecodeThread == null) {
            try {
                mDecodeThread = new HandlerThread("TVK_SelfMediaPlayerAdapter");
                mDecodeThread.start();
                mEventHandler = new EventHandler(mDecodeThread.getLooper());
            } catch (Throwable e) {
                reset();
                throw new Exception("thread start failed");
            }
        }

        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "OpenPlayerByURL enter");

        // INITIALIZED makes getCurrentPosition report mStartPosition while the native player is
        // being set up.
        mPlayerState = PlayerState.INITIALIZED;
        this.mUseCustomIo = useCustomIo;
        mUrl = url;
        mBackupUrls = backupUrls;
        mEndPosition = endPosition;
        mStartPosition = startPosition;

        // The list comes from PlayerUtils, or is just [1] when software is forced. If it is empty
        // and a caller handler exists, message 2005 is sent and the method returns normally
        // without throwing.
        mDecoderTryList = createDecoderTryList();
        if (mDecoderTryList == null || mDecoderTryList.isEmpty()) {
            if (mCallbackHandler == null) {
                reset();
                throw new Exception("decoder list empty!!");
            } else {
                mCallbackHandler.sendEmptyMessage(2005);
                reset();
                return;
            }
        } else {
            // the player type option (key 3) selects which native player to create
            if (getIntOption(3, 0) == 9) {
                // Option value 9 creates native type 5 and passes a previously stored encoder
                // output path to it. Otherwise a URL starting with the XML declaration gets type
                // 2, option value 5 gets type 4, and anything else gets type 1. reOpenPlayer
                // repeats the same order.
                mPlayerId = mNativeWrapper.InitPlayer(mNativeCallback, 5);
                if (mPlayerId >= 0 && !TextUtils.isEmpty(mEncoderOutputPath)) {
                    mNativeWrapper.setEncoderOutputPath(mPlayerId, mEncoderOutputPath);
                }
            } else if (mUrl.startsWith("<?xml")) {
                mPlayerId = mNativeWrapper.InitPlayer(mNativeCallback, 2);
            } else if (getIntOption(3, 0) == 5) {
                mPlayerId = mNativeWrapper.InitPlayer(mNativeCallback, 4);
            } else {
                mPlayerId = mNativeWrapper.InitPlayer(mNativeCallback, 1);
            }

            // A negative id means the native side could not create a player, so everything is
            // released before throwing.
            if (mPlayerId < 0) {
                reset();
                throw new Exception("apply player id failed, may be so error !!");
            }

            // Parameters and headers are sent before setDataSource and prepareAsync, so they are
            // in place when the native player opens the stream.
            applyExtraParameters();

            mNativeWrapper.setDataSource(mPlayerId, url, backupUrls, mUseCustomIo);
            // Positions are sent only when one of them is positive. For example, start 0 and end 0
            // skip the call, while start 30000 with end 0 sends both values.
            if (startPosition > 0 || endPosition > 0) {
                mNativeWrapper.setStartAndEndPosition(mPlayerId, startPosition, endPosition);
            }

            // PREPARING must be set before prepareAsync, because the native prepared callback
            // checks for PREPARING. A prepared event arriving in any other state is logged and
            // dropped.
            mPlayerState = PlayerState.PREPARING;
            if (0 != mNativeWrapper.prepareAsync(mPlayerId)) {
                reset();
                throw new Exception("prepareAsync failed!!");
            }

            // The list is known to be non-empty here, so the first entry is recorded before
            // tryCreateDecoder starts removing entries.
            if (mDecoderTryList != null && !mDecoderTryList.isEmpty()) {
                mFirstDecoderType = mDecoderTryList.get(0).intValue();
            }

            // Capabilities are loaded only when the list contains type 4 or 5. CodecCapability is
            // queried later by tryCreateDecoder and by the prepared handling.
            if (isHardwareDecoder(mDecoderTryList)) {
                CodecCapability.initCapabilities();
            }
        }
    }

    @Override
    public void switchDefForUrl(String url, String[] backupUrls) {
        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "switchDefForURL, state: " + mPlayerState);
        this.mUrl = url;
        this.mBackupUrls = backupUrls;
        if (mDecPlayer != null) {
            mDecPlayer.switchDefinition(url, backupUrls);
        } else if (mNativeWrapper != null) {
            mNativeWrapper.switchDefDataSource(mPlayerId, url, backupUrls);
        }
    }

    /**
     * True only if the list contains type 4 or 5, named DecoderType_MediaCodec and
     * DecoderType_MediaCodec_GLRender in the names table.
     */
    private boolean isHardwareDecoder(ArrayList<Integer> list) {
        if (null == list || list.isEmpty()) {
            return false;
        }
        return list.contains(4) || list.contains(5);

    }

    /**
     * Replays the stored extra parameters onto the current native id, then sends the parameters
     * this class derives itself, and finally the headers. It runs for every new id, so settings
     * survive a reopen.
     */
    private void applyExtraParameters() {
        if (mExtraParams != null && mExtraParams.size() > 0) {
            // SparseArray iterates in ascending key order, so stored parameters reach the native
            // side sorted by key, not in the order they were set.
            for (int i = 0; i < mExtraParams.size(); ++i) {
                int key = mExtraParams.keyAt(i);
                ExtraParameter ep = mExtraParams.get(key);
                if (ep != null) {
                    mNativeWrapper.setExtraParameters(mPlayerId, key, NumberParser.parseNumber(ep.first, 0),
                            NumberParser.parseNumber(ep.second, 0), NumberParser.parseNumber(ep.third, 0));
                }
            }
        }

        // Key 32 is always sent, after the stored parameters, with 3 in hardware mode and 2
        // otherwise.
        if (mHardwareMode) {
            mNativeWrapper.setExtraParameters(mPlayerId, 32, 3, 0, 0);
        } else {
            mNativeWrapper.setExtraParameters(mPlayerId, 32, 2, 0, 0);
        }

        if (PlayerConfig.enable_multi_decode_thread) {
            // The decode thread count comes from NetworkUtil and is sent only when multi-thread
            // decoding is enabled in PlayerConfig.
            mNativeWrapper.setExtraParameters(mPlayerId, 18, NetworkUtil.getDecodeThreadCount(), 0, 0);
        }

        // Both frame-skip settings must be positive. The interval is multiplied by 1000 before
        // sending, so a configured 2 becomes 2000, and the frame limit goes out unchanged under
        // key 63.
        if (PlayerConfig.skip_max_frame > 0 && PlayerConfig.skip_internal_time > 0) {
            mNativeWrapper.setExtraParameters(mPlayerId, 64, 0, PlayerConfig.skip_internal_time * 1000, 0);
            mNativeWrapper.setExtraParameters(mPlayerId, 63, PlayerConfig.skip_max_frame, 0, 0);
        }

        // getIntOption returns 0 both when key 57 was never set and when it was set to "0", so the
        // render type from config is sent only in those cases. A non-zero stored value was already
        // sent by the loop above.
        if (getIntOption(57, 0) == 0) {
            mNativeWrapper.setExtraParameters(mPlayerId, 57, getAudioRenderType(), 0, 0);
        }
        if (getIntOption(62, 0) == 0) {
            // Key 62 gets 101 only when native OpenGL is enabled and the first remaining decoder
            // is type 6; in every other case it gets 100. This too is skipped when the caller
            // stored a non-zero value.
            if (PlayerConfig.is_use_native_opengl && mDecoderTryList != null && !mDecoderTryList.isEmpty()
                    && mDecoderTryList.get(0).intValue() == 6) {
                mNativeWrapper.setExtraParameters(mPlayerId, 62, 101, 0, 0);
            } else {
                mNativeWrapper.setExtraParameters(mPlayerId, 62, 100, 0, 0);
            }
        }

        applyHeaders();
    }

    /**
     * Maps the configured audio render name to a number: "java_audiotrack" gives 1, "opensl" 2,
     * "native_audiotrack" 3, and any other string 0.
     */
    private int getAudioRenderType() {
        int mAudioRenderType = 1;
        String config = PlayerConfig.player_audio_render_type;
        switch (config) {
            case "java_audiotrack":
                mAudioRenderType = 1;
                break;
            case "opensl":
                mAudioRenderType = 2;
                break;
            case "native_audiotrack":
                mAudioRenderType = 3;
                break;
            default:
                mAudioRenderType = 0;
                break;
        }
        return mAudioRenderType;
    }

    /**
     * Tears down the current decoder and native id, then builds a new native player at
     * startPosition with the same URL, options and end position. The try list is not rebuilt, so
     * the next tryCreateDecoder continues with the decoders still left in it. On an InitPlayer
     * failure it throws without calling reset; the event-handler callers catch the exception and
     * reset.
     */
    public void reOpenPlayer(long startPosition) throws Exception {

        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "reOpenPlayer , position: " + startPosition);

        // Marks the reopen so that prepared handling can force software and retryDecoderOnPrepared
        // can clear the flag after success.
        mReopening = true;

        if (mDecPlayer != null) {
            try {
                // Stop failures are only logged, so the old native id is still released.
                mDecPlayer.stop();
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        }
        // The old id is released before a new one is requested. From here the adapter has no valid
        // id until InitPlayer returns.
        mNativeWrapper.unInitPlayer(mPlayerId);

        mDecPlayer = null;

        if (getIntOption(3, 0) == 9) {
            mPlayerId = mNativeWrapper.InitPlayer(mNativeCallback, 5);
        } else if (mUrl.startsWith("<?xml")) {
            mPlayerId = mNativeWrapper.InitPlayer(mNativeCallback, 2);
        } else if (getIntOption(3, 0) == 5) {
            mPlayerId = mNativeWrapper.InitPlayer(mNativeCallback, 4);
        } else {
            mPlayerId = mNativeWrapper.InitPlayer(mNativeCallback, 1);
        }
        if (mPlayerId < 0) {
            throw new Exception("reOpenPlayer, apply player id failed, may be so error !!");
        }

        applyExtraParameters();

        mNativeWrapper.setDataSource(mPlayerId, mUrl, mBackupUrls, mUseCustomIo);
        // mEndPosition is kept from the original open. For example, a reopen at 45000 with end 0
        // still sends (45000, 0), because the start is positive.
        if (startPosition > 0 || mEndPosition > 0) {
            mNativeWrapper.setStartAndEndPosition(mPlayerId, startPosition, mEndPosition);
        }
        // While the native player prepares, getCurrentPosition reports this reopen position
        // instead of a stale one.
        mStartPosition = startPosition;

        // Set before prepareAsync for the same reason as in openUrl: the native prepared callback
        // accepts only PREPARING.
        mPlayerState = PlayerState.PREPARING;

        if (0 != mNativeWrapper.prepareAsync(mPlayerId)) {
            reset();
            throw new Exception("prepareAsync failed!!");
        }
    }

    /**
     * Surface changes need no action here; surface readiness is tracked through mSurfaceCallback
     * instead.
     */
    @Override
    public void onSurfaceChanged(Object object) {

    }

    /**
     * Needs a state ordered after PREPARING, in practice the PREPARED reached through the native
     * prepared event. If the surface is not ready and no decoder exists yet, it registers for the
     * surface callback and returns without error. onPlayerReady then calls startDecoder.
     */
    @Override
    public void start() throws Exception {

        if (mPlayerState.ordinal() <= PlayerState.PREPARING.ordinal()) {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                    "Start failed, state error: " + mPlayerState);
            throw new Exception("Start failed, state error: " + mPlayerState);
        }

        if (mSurfaceProvider != null && !mSurfaceProvider.isSurfaceReady() && mDecPlayer == null) {
            mWaitSurfaceStart = true;
            Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                    "start, surface not ready, so wait, : " + mPlayerState);

            mSurfaceProvider.setPlayerEventListener(mSurfaceCallback);
            return;
        }

        startDecoder();
    }

    /**
     * Synchronized with retryDecoderOnPrepared, so a surface callback and a caller thread cannot
     * build two decoders at once. When no decoder can be created, the native player is stopped at
     * its current position and 2005 is sent, but the state is left unchanged. On success the
     * decoder is started and the state becomes STARTED.
     */
    private synchronized void startDecoder() throws Exception {
        if (mDecPlayer == null) {
            if (false == tryCreateDecoder()) {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "choosePlayerDec failed");
                // The position is read before stopping, so the caller's 2005 message carries where
                // playback was.
                int position = (int) mNativeWrapper.getCurrentPosition(mPlayerId);
                mNativeWrapper.stop(mPlayerId);
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 2005, position, 0, null);
                }
                return;
            }
        }
        if (mDecPlayer != null) {

            mDecPlayer.start();
            mPlayerState = PlayerState.STARTED;
            mPaused = false;
        }
    }

    /**
     * A fresh list comes from PlayerUtils for this context unless software is forced. In that case
     * the list is just [1] and the strategy code becomes 6. Otherwise mStrategyCode keeps whatever
     * value it already had.
     */
    private ArrayList<Integer> createDecoderTryList() {
        ArrayList<Integer> tryList = new ArrayList<Integer>();
        if (!mForceSoftware) {
            tryList = PlayerUtils.getDecoderTryList(mContext);
        } else {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                    "Forced to init decoder as DecoderType_Software");
            tryList.add(1);
            mStrategyCode = 6;
        }
        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "Strategy code is:" + mStrategyCode);
        return tryList;
    }

    /**
     * True when native int param 10 is 103 or 104. tryCreateDecoder uses it to skip type 6 for
     * such streams.
     */
    private boolean isNativeCodecRequired(int playerId) {
        if (null != mNativeWrapper) {
            int curVideoCodecType = mNativeWrapper.getIntParam(playerId, 10);
            switch (curVideoCodecType) {
            case 103:
            case 104:
                return true;
            default:
                break;
            }
        }
        return false;
    }

    /**
     * Consumes the try list in order until one decoder is created and initialised, then applies
     * the stored loop, mute, volume and speed settings to it. A fallback counter read from
     * PlayerUtils goes up for each hardware init failure and down for a hardware success, and is
     * written back. For example, with list [4, 1] and counter 2: type 4 init returns -3, so the
     * counter becomes 3; type 1 succeeds with no change; 3 is saved. If an exception is thrown,
     * the method returns false and the counter is not saved.
     */
    private boolean tryCreateDecoder() {
        boolean isSuccFinally = false;
        try {
            if (mDecoderTryList != null) {

                int fbCount = PlayerUtils.getFallbackCount(mContext);
                for (Iterator<Integer> iterator = mDecoderTryList.iterator(); iterator.hasNext();) {
                    int val = iterator.next().intValue();
                    // The entry is removed before it is tried, so a skipped or failed decoder is
                    // never tried again by later retries in this open cycle.
                    iterator.remove();

                    // Read on every iteration. The log text treats -1 as a stream with no video,
                    // for which only type 1 may proceed.
                    int videoCodecId = mNativeWrapper.getIntParam(mPlayerId, 9);
                    if (-1 == videoCodecId && val != 1) {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr",
                                "createDecPlayer skip " + getDecoderName(mDecoderNames, val) + " for no video!!!");
                        continue;
                    } else {
                        // getCurrentDecoderType and getPlayerType report the last type reaching
                        // this point, even one that the checks below then skip.
                        mCurrentDecoderType = val;
                    }

                    // Type 5 is skipped above 942080 pixels. For example, 1280x720 is 921600 and
                    // may use it, while 1920x1080 is 2073600 and cannot.
                    if (val == 5 && mVideoWidth * mVideoHeight > 942080) {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr",
                                "createDecPlayer disard DECODER_TYPE_MEDIACODEC_GLRENDER_DEC decoder!!!");
                        continue;
                    }

                    // For types 4 and 5, codec id 1 is checked as "video/avc" and id 3 as
                    // "video/hevc" at the current size. Any other codec id has no mime type and
                    // skips the check.
                    if (val == 4 || val == 5) {

                        String mimeType = null;
                        switch (videoCodecId) {
                            case 1:
                                mimeType = "video/avc";
                                break;
                            case 3:
                                mimeType = "video/hevc";
                                break;
                            default:
                                break;
                        }
                        if (mimeType != null
                                && !CodecCapability.isSupported(mimeType, true, mVideoWidth, mVideoHeight)) {
                            Logger.log("SelfMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr",
                                    "This device is not support " + mimeType + " " + mVideoWidth + "x"
                                    + mVideoHeight + " !");
                            continue;
                        }
                    }

                    // Type 6 is skipped when isNativeCodecRequired reports codec param 103 or 104.
                    if (val == 6 && isNativeCodecRequired(mPlayerId)) {
                        continue;
                    }

                    // A null result means the player could not be built for this type, so the loop
                    // moves on to the next entry.
                    mDecPlayer = BasePlayer.createDecoderPlayer(mContext, val, mPlayerId, mSurfaceProvider,
                            mDecoderCallback, mVideoWidth, mVideoHeight, mStartPosition);
                    if (mDecPlayer == null) {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                                "createDecPlayer failed continue");
                        continue;
                    }

                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "createDecPlayer, Try to init decoder as val=" + getDecoderName(mDecoderNames, val));
                    // Three kinds of result are handled: -10 is still accepted as success, any
                    // other negative value means failure and the next type is tried, and zero or
                    // more means success and is reported as message 24.
                    int result = mDecPlayer.init();

                    // The decoder is kept and counts as success, but message 59 is posted to the
                    // event handler, whose handling stops the decoder, sends 21 and 2007, and
                    // resets.
                    if (-10 == result) {

                        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                                "Failed init Dolby_HW_Decoder, use AAC streaming...");
                        if (mEventHandler != null) {
                            NumberParser.sendMessage(mEventHandler, 59, (int) getCurrentPosition(), 0, null);
                        }

                        isSuccFinally = true;
                        break;

                    } else if (result < 0) {

                        Logger.log("SelfMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr",
                                "Failed to init decoder as val=" + getDecoderName(mDecoderNames, val) + ", ret: "
                                        + result);

                        if (-2 == result) {
                            mLastErrorCode = 10;
                        } else {
                            mLastErrorCode = 2;
                        }

                        // Failures of type 1, and results -7 and -9, leave the fallback counter
                        // unchanged.
                        if (val != 1 && result != -7 && result != -9) {
                            ++fbCount;
                        }

                        // The failed decoder is released and cleared, so that the next iteration
                        // starts clean and a loop ending on failures leaves mDecPlayer null.
                        mDecPlayer.release();
                        mDecPlayer = null;
                        continue;
                    } else {
                        if (mCallbackHandler != null) {
                            NumberParser.sendMessage(mCallbackHandler, 24, result, 0, null);
                        }
                    }

                    isSuccFinally = true;

                    // Only a hardware success lowers the counter, and never below 0.
                    if (val != 1 && fbCount > 0) {
                        --fbCount;
                    }

                    break;
                }

                // The stored settings are applied only to a decoder that survived the loop. A new
                // decoder would otherwise start with its own defaults after a reopen.
                if (mLoopback && mDecPlayer != null) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "createDecPlayer, isLoopback: " + mLoopback + ", loopStartPosition: "
                            + mLoopStart + ", loopEndPosition: " + mLoopEnd);
                    mDecPlayer.setLoopback(mLoopback, mLoopStart, mLoopEnd);
                }

                if (mMuted && mDecPlayer != null) {
                    mDecPlayer.setMuted(mMuted);
                }
                if (mVolume != 1.0f && mDecPlayer != null) {
                    mDecPlayer.setVolume(mVolume);
                }

                if (mPlaySpeed > 0 && mDecPlayer != null) {
                    mDecPlayer.setPlaySpeed(mPlaySpeed);
                }

                // Saved even when every type failed, so the increments above persist through
                // PlayerUtils.
                PlayerUtils.setFallbackCount(mContext, fbCount);
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "isSuccFinally == " + isSuccFinally);
                return isSuccFinally;
            } else {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "mDecoderTryList == null");
                isSuccFinally = false;
            }

        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
        return isSuccFinally;
    }

    /**
     * Without a decoder it marks the player paused and throws. If a decoder switch is in progress,
     * it first sends 22 with the last known position. An IllegalAccessException from the decoder
     * is only logged, and the state still becomes PAUSED. The other two exception types are
     * rethrown before the state changes.
     */
    @Override
    public void pause() {

        if (false == (mDecPlayer != null)) {
            mPaused = true;
            if (mSwitchingDecoder && mCallbackHandler != null) {
                NumberParser.sendMessage(mCallbackHandler, 22, (int) mStartPosition, 0, null);
            }
            throw new IllegalStateException("player have not start or have been release");
        }

        try {
            mDecPlayer.pause();
        } catch (IllegalAccessException e) {
            Logger.logException("MediaPlayerMgr", e);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        }
        mPlayerState = PlayerState.PAUSED;
        mPaused = true;
    }

    @Override
    public void stop() {
        stopPlayback();
    }

    @Override
    public boolean isPlaying() {
        return mPlayerState == PlayerState.STARTED || mPlayerState == PlayerState.STARTED_SEEKING;
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Runs stopPlayback on the decode thread. Before open, or after reset has cleared the handler,
     * it does nothing.
     */
    @Override
    public void stopAsync() {
        if (mEventHandler != null) {
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopPlayback();
                }
            });
        }
    }

    /**
     * Stops whichever component is active, then always resets. A decoder stop failure is logged
     * and the reset still happens.
     */
    private void stopPlayback() {
        if (mDecPlayer != null) {
            try {
                mDecPlayer.stop();
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        } else if (mNativeWrapper != null) {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "Stop, native stop");
            mNativeWrapper.stop(mPlayerId);
        }

        reset();
    }

    /**
     * With a decoder, the duration is cached before the first seek, and an IllegalAccessException
     * is only logged. Without one, the native player seeks and a negative result is logged. In
     * neither case is the caller told of a failure.
     */
    @Override
    public void seekTo(int msec, int type) {
        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                "In selfplayer SeekTo, value= " + msec + " mode= " + type + ", mState = " + mPlayerState);

        if (mDecPlayer != null) {
            if (mCachedDuration == 0) {
                mCachedDuration = mDecPlayer.getDuration();
            }

            try {
                mDecPlayer.seekTo(msec, type);
            } catch (IllegalAccessException e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        } else if (mNativeWrapper != null) {
            int seekRet = mNativeWrapper.seekTo(mPlayerId, msec, type);
            if (seekRet < 0) {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "seekTo, fail, ret= " + seekRet);
            }

        }
    }

    /**
     * Follows the same routing and error handling as seekTo.
     */
    @Override
    public void seekToNextClip() {
        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                "In selfplayer seekToNextClip, mState = " + mPlayerState);
        if (mDecPlayer != null) {
            if (mCachedDuration == 0) {
                mCachedDuration = mDecPlayer.getDuration();
            }

            try {
                mDecPlayer.seekToNextClip();
            } catch (IllegalAccessException e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        } else if (mNativeWrapper != null) {
            int seekRet = mNativeWrapper.seekToNextClip(mPlayerId);
            if (seekRet < 0) {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "seekToNextClip, fail, ret= " + seekRet);
            }

        }
    }

    /**
     * The speed is stored first so that a decoder created later gets it. The result comes from the
     * decoder if one exists, else from the native player when the id is above 0, else -1.
     */
    @Override
    public int setPlaySpeed(float speed) {
        mPlaySpeed = speed;
        if (mDecPlayer != null) {
            return mDecPlayer.setPlaySpeed(speed);
        }
        if (mNativeWrapper != null && mPlayerId > 0) {
            return mNativeWrapper.setPlaySpeedRatio(mPlayerId, speed);
        }
        return -1;
    }

    /**
     * Once positive, the cached value is returned without a query. Without a decoder, the native
     * player is asked only in states after PREPARING other than STOPPED; IDLE, INITIALIZED,
     * PREPARING and STOPPED set the cache to 0.
     */
    @Override
    public long getDuration() {
        if (mCachedDuration > 0) {
            return mCachedDuration;
        }

        if (mDecPlayer != null) {
            mCachedDuration = mDecPlayer.getDuration();
        } else if (mPlayerState != PlayerState.IDLE && mPlayerState != PlayerState.INITIALIZED
                && mPlayerState != PlayerState.PREPARING && mPlayerState != PlayerState.STOPPED) {
            if (mNativeWrapper != null) {
                mCachedDuration = mNativeWrapper.getDuration(mPlayerId);
            }
        } else {
            mCachedDuration = 0;
        }

        return mCachedDuration;
    }

    /**
     * Picks a source by state. STOPPED and the states before playback report mStartPosition, a
     * decoder reports its own position, and otherwise the native player is asked. Any Throwable
     * leaves the position at -1.
     */
    @Override
    public long getCurrentPosition() {
        long position = -1;

        try {
            if (mPlayerState == PlayerState.STOPPED) {
                position = mStartPosition;
            } else if (mDecPlayer != null && mPlayerState != PlayerState.IDLE) {
                position = mDecPlayer.getCurrentPosition();
            } else if (mPlayerState == PlayerState.INITIALIZED || mPlayerState == PlayerState.PREPARING
                    || mPlayerState == PlayerState.PREPARED) {
                position = mStartPosition;
            } else {
                position = mNativeWrapper.getCurrentPosition(mPlayerId);
            }
        } catch (Throwable tr) {

        }

        // A position beyond a known duration is ignored. For example, with duration 60000 and
        // reported 61000, the previous mStartPosition is returned unchanged.
        if (position > mCachedDuration && mCachedDuration > 0) {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                    "getCurrentPostion, postion Error=" + position + ", use lastpostion: " + mStartPosition
                            + ", duration: " + mCachedDuration);
            return mStartPosition;
        }

        // Only a position of 0 or more is stored. A failed read returns the last stored value
        // instead of -1.
        if (position >= 0) {
            mStartPosition = position;
        }

        return mStartPosition;
    }

    @Override
    public long getBufferedTime() {
        // These three report 0 until a decoder exists.
        return mDecPlayer != null ? mDecPlayer.getBufferedTime() : 0;
    }

    @Override
    public int getBufferSize() {
        return mDecPlayer != null ? mDecPlayer.getBufferSize() : 0;
    }

    @Override
    public int getBitrate() {
        return mDecPlayer != null ? mDecPlayer.getBitrate() : 0;
    }

    @Override
    public int getVideoWidth() {
        // Width and height fall back to the values cached from the prepared or size-change event.
        return mDecPlayer != null ? mDecPlayer.getVideoWidth() : mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mDecPlayer != null ? mDecPlayer.getVideoHeight() : mVideoHeight;
    }

    @Override
    public boolean isBufferingNow() {
        // Exceptions from the decoder are swallowed and reported as false.
        boolean isBuffering = false;
        if (mDecPlayer != null) {
            try {
                isBuffering = mDecPlayer.isBuffering();
            } catch (Exception e) {
            }
        }

        return isBuffering;
    }

    @Override
    public boolean isEndOfStream() {
        boolean isEos = false;
        if (mDecPlayer != null) {
            try {
                isEos = mDecPlayer.isEndOfStream();
            } catch (Exception e) {

            }
        }

        return isEos;
    }

    @Override
    public int getPlayerType() {
        return (mCurrentDecoderType == 1 ? 3 : 2);
    }

    @Override
    public void setListener(PlayerListener listener) {
        mPlayerListener = listener;
    }

    /**
     * Returns to IDLE, releases the native id and drops the decoder reference, the listener, the
     * thread, the pending handler messages, the surface listener and the caller handler. It leaves
     * the try list, cached duration, switch flag, retry count and extra parameters unchanged.
     * Because the caller handler is cleared, nothing is reported after it runs.
     */
    private void reset() {
        Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "Reset ");

        mPlayerState = PlayerState.IDLE;
        mPaused = false;

        mNeedFallback = false;

        if (mNativeWrapper != null) {
            mNativeWrapper.unInitPlayer(mPlayerId);
        }

        mDecPlayer = null;
        mPlayerListener = null;

        mWaitSurfaceStart = false;
        mWaitSurfaceReopen = false;

        // Teardown errors are swallowed so that the caller handler is still cleared below.
        try {
            if (mDecodeThread != null) {
                mDecodeThread.quit();
                mDecodeThread = null;
            }

            if (mEventHandler != null) {
                // Pending messages are removed so that queued decoder retries or timeouts cannot
                // run after the reset.
                mEventHandler.removeCallbacksAndMessages(null);
                mEventHandler = null;
            }

            if (mSurfaceProvider != null) {
                mSurfaceProvider.removePlayerEventListener(mSurfaceCallback);
                mSurfaceProvider = null;
            }

        } catch (Throwable tr) {

        }

        mCallbackHandler = null;
    }

    /**
     * Called by the render surface. Only onPlayerReady acts, carrying out the one action that was
     * deferred while the surface was not ready.
     */
    private VideoRenderer.PlayerEventListener mSurfaceCallback = new VideoRenderer.PlayerEventListener() {

        @Override
        public void onPlayerRelease(Object object) {

        }

        @Override
        public void onPlayerReady(Object object) {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                    "onSurfaceCreated, mIsNeedStart: " + mWaitSurfaceStart + ", misNeedReopen: "
                    + mWaitSurfaceReopen + ", isNeedUpdateView: " + mWaitSurfaceUpdate);
            if (mWaitSurfaceStart) {
                mWaitSurfaceStart = false;
                // Errors from a deferred start are only logged, because this callback has no
                // caller to throw to.
                try {
                    startDecoder();
                } catch (Exception e) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr", e.toString());
                }
            } else if (mWaitSurfaceReopen) {
                mWaitSurfaceReopen = false;
                // Resumes the decoder rebuild that was postponed because the surface was not
                // ready.
                retryDecoderOnPrepared();
            } else if (mWaitSurfaceUpdate) {
                mWaitSurfaceUpdate = false;
                if (mDecPlayer != null) {
                    // Hands the now-ready surface to the existing decoder.
                    mDecPlayer.setVideoView(mSurfaceProvider);
                }
            }
        }

        @Override
        public void onPlayerError(Object object) {

        }

        @Override
        public void onPlayerStatusChanged(int width, int height, int format, int usagee) {

        }
    };

    /**
     * Builds a replacement decoder after a reopen has prepared, synchronized with startDecoder. If
     * the surface is not ready it defers and is called again from onPlayerReady. On failure the
     * native player is stopped and 2005 is sent. On success 22 is sent with the position, and the
     * decoder starts unless the player was paused, in which case it stays created but idle.
     */
    private synchronized void retryDecoderOnPrepared() {
        try {
            if (mSurfaceProvider != null && !mSurfaceProvider.isSurfaceReady()) {
                mWaitSurfaceReopen = true;
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "dealDecFailed_OnPrepared, surface not ready, so wait, : " + mPlayerState);
                mSurfaceProvider.setPlayerEventListener(mSurfaceCallback);
            } else {
                // The position is read before creating the decoder, so every message below carries
                // the same position.
                int position = (int) mNativeWrapper.getCurrentPosition(mPlayerId);
                if (false == tryCreateDecoder()) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "create player failed");
                    mNativeWrapper.stop(mPlayerId);

                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 2005, position, 0, null);
                    }
                } else {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "dealDecFailed_OnPrepared, isPaused: " + mPaused);
                    try {
                        if (mCallbackHandler != null) {
                            NumberParser.sendMessage(mCallbackHandler, 22, position, 0, null);
                        }
                        // A pause made during the switch is respected: the new decoder is not
                        // started.
                        if (!mPaused) {
                            mDecPlayer.start();
                            mPaused = false;
                        }
                    } catch (Exception e) {
                        Logger.logException("MediaPlayerMgr", e);
                        // A start failure after a successful build is reported as 2041, and
                        // mReopening is still cleared below.
                        if (mCallbackHandler != null) {
                            NumberParser.sendMessage(mCallbackHandler, 2041, position, 0, null);
                        }
                    }
                    mReopening = false;
                }
            }
        } catch (Throwable tr) {
            Logger.logException("MediaPlayerMgr", tr);
        }
    }

    /**
     * Receives events from the active DecoderPlayer. Time, frame and decrypt calls pass through to
     * the listener. Numbered events are translated into caller messages or posted to the
     * EventHandler, and the final ones set STOPPED and call reset.
     */
    DecoderPlayer.DecoderCallback mDecoderCallback = new DecoderPlayer.DecoderCallback() {

        @Override
        public void onTimeUpdate(long time) {
            if (mPlayerListener != null) {
                mPlayerListener.onTimeUpdate(time);
            }
        }

        @Override
        public void onFrameData(byte[] data, int length, int width, int height, long pts) {
            if (mPlayerListener != null) {
                // The length argument is not passed on, and 0 is sent in its place.
                mPlayerListener.onFrameData(data, width, height, 0, pts);
            }
        }

        @Override
        public long decryptIOOpen(String streamURL) {
            // These three decrypt hooks return -1 when no listener is set, including after reset.
            return mPlayerListener != null ? mPlayerListener.decryptIOOpen(streamURL) : -1;
        }

        @Override
        public long decryptIORead(String streamURL, byte[] buffer, int length, long position) {
            return mPlayerListener != null ? mPlayerListener.decryptIORead(streamURL, buffer, length, position) : -1;
        }

        @Override
        public long decryptIOClose(String streamURL) {
            return mPlayerListener != null ? mPlayerListener.decryptIOClose(streamURL) : -1;
        }

        @Override
        public void onEvent(int id, byte[] data, long param1, long param2) {
            // Ids 12 and 9 are left out of the general log line; every other id is logged with its
            // parameters.
            if (id != 12 && id != 9) {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "mselfMediaPlayerCallback, id: " + id + ", param1: " + param1 + ", param2: " + param2);
            }
            switch (id) {
            case 0:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_PREPARED");
                break;
            case 1:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
                // Guarded so that a repeated completion does nothing. The caller gets message 0
                // once, before reset clears the handler.
                if (PlayerState.STOPPED != mPlayerState) {
                    mPlayerState = PlayerState.STOPPED;
                    try {
                        if (mCallbackHandler != null) {
                            NumberParser.sendMessage(mCallbackHandler, 0, (int) param1, (int) param2, null);
                        }
                    } catch (Exception e) {
                    }
                    reset();
                }
                break;
            case 2:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_SEEK_COMPLETED");
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 1, (int) param1, (int) param2, null);
                }
                break;
            case 3: {
                // The size is read back through getVideoWidth and getVideoHeight, which prefer the
                // decoder's values, and then cached for the capability checks.
                mVideoWidth = getVideoWidth();
                mVideoHeight = getVideoHeight();
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_SIZE_CHANGE, width: " + mVideoWidth
                        + ", height: " + mVideoHeight);
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3, mVideoWidth, mVideoHeight, null);
                }
                // The surface is resized only once playback has begun, that is, in STARTED, PAUSED
                // or the other states after PREPARED except STOPPED.
                if (mSurfaceProvider != null && mPlayerState != PlayerState.IDLE
                        && mPlayerState != PlayerState.INITIALIZED
                        && mPlayerState != PlayerState.PREPARING
                        && mPlayerState != PlayerState.PREPARED
                        && mPlayerState != PlayerState.STOPPED) {
                    mSurfaceProvider.setVideoSize(mVideoWidth, mVideoHeight);
                }
                break;
            }
            case 6:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_START_BUFFERING ");
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 21, (int) param1, (int) param2, null);
                }
                break;
            case 7:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_ENDOF_BUFFERING ");
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 22, (int) param1, (int) param2, null);
                }
                // Message 61 is handled by EventHandler as a buffering timeout that stops playback
                // with 2060.
                if (PlayerConfig.buffer_timeout_1080 > 0 && mEventHandler != null) {
                    // buffering ended, drop the pending buffering timeout
                    mEventHandler.removeMessages(61);
                }
                break;
            case 8:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_NOMORE_DATA ");
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 26, (int) param1, (int) param2, null);
                }
                break;
            case 9:
                if (mCallbackHandler != null) {
                    try {
                        // The event payload is decoded as UTF-8 and sent as the message object
                        // with message 27.
                        String info = new String(data, "UTF-8");
                        NumberParser.sendMessage(mCallbackHandler, 27, (int) param1, (int) param2, info);
                    } catch (UnsupportedEncodingException e) {
                        Logger.logException("MediaPlayerMgr", e);
                    }
                }
                break;
            case 10:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
                // Same guard as id 1, but reported to the caller as message 4.
                if (PlayerState.STOPPED != mPlayerState) {
                    mPlayerState = PlayerState.STOPPED;
                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 4, (int) param1, (int) param2, null);
                    }
                    reset();
                }
                break;
            case 11:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_SWITCH_URL ");
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 28, (int) param1, (int) param2, null);
                }
                break;
            case 12:
                // reported only once
                if (!mRenderStarted) {
                    // The flag survives reset and reopen, so a decoder switch does not report
                    // render start again.
                    mRenderStarted = true;
                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 29, (int) param1, (int) param2, null);
                    }
                }
                break;
            case 13:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_FINISH param1:" + param1 + ",param2:" + param2);
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 5, (int) param1, (int) param2, null);
                }
                break;
            case 14:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_ERROR param1:" + param1 + ",param2:" + param2);
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 6, (int) param1, (int) param2, null);
                }
                break;
            case 15:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_SKIP_LOTS_OF_FRAMES param1:" + param1 + ",param2:"
                        + param2);
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 7, (int) param1, (int) param2, null);
                }
                break;
            case 16:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_READY_SWITCH_DEF param1:" + param1 + ",param2:"
                        + param2);
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 8, (int) param1, (int) param2, null);
                }
                break;
            case 17:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_CHANGED_SWITCH_DEF param1:" + param1 + ",param2:"
                        + param2);
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 9, (int) param1, (int) param2, null);
                }
                break;
            case 18:
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 30, (int) param1, (int) param2, null);
                }
                break;
            case 19:
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 31, (int) param1, (int) param2, null);
                }
                break;
            case 20:
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 32, (int) param1, (int) param2, null);
                }
                break;
            case 21:
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 34, (int) param1, (int) param2, null);
                }
                break;
            case 23:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_LOOPBACK_CHANGED ");
                if (mCallbackHandler != null) {
                    // Only param2 is passed on here, as arg1 of message 10; ids 30 and 62 do the
                    // same.
                    NumberParser.sendMessage(mCallbackHandler, 10, (int) param2, 0, null);
                }
                break;
            case 24:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_ONE_LOOP_COMPLETE ");
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 11, (int) param1, (int) param2, null);
                }
                break;
            case 25:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_LOOPBACK_START_ONE_LOOP ");
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 12, (int) param1, (int) param2, null);
                }
                break;
            case 30:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_VIDEO_DEC_MODE_CHANGE param1:" + param1
                        + ",param2:" + param2);
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 35, (int) param2, 0, null);
                }
                break;
            case 50: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_UNKNOW ");
                // Terminal errors all follow one order: set STOPPED, send the mapped code with
                // both parameters, then reset. Reset must come last, because it clears the caller
                // handler.
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 2000, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 51: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR ");
                // A URL error is acted on only while preparing; in any other state it is logged
                // and ignored.
                if (mPlayerState != PlayerState.PREPARING) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR state error : " + mPlayerState);
                    break;
                }
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 2011, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 52: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_NET_ERROR ");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 2041, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 53: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBackhandle EV_PLAYER_OPEN_FAILED ");
                // Like id 51, an open failure is acted on only during PREPARING.
                if (mPlayerState != PlayerState.PREPARING) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "ISelfMediaPlayerCallBack handle EV_PLAYER_OPEN_FAILED state error : " + mPlayerState);
                    break;
                }
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 2012, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 54: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_TIMEOUT ");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 2042, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 55:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_HW_DEC_FAIL ");
                // Ids 55 and 57 to 60 move to the decode thread, where EventHandler reopens or
                // fails the player. There they are dropped if the state has already become IDLE or
                // STOPPED.
                if (mEventHandler != null) {
                    NumberParser.sendMessage(mEventHandler, 55, (int) param1, (int) param2, null);
                }
                break;
            case 56: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_STREAM_ERR ");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 2001, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 57:
            case 58:
            case 59:
                if (mEventHandler != null) {
                    // The decoder id is reused unchanged as the EventHandler message code.
                    NumberParser.sendMessage(mEventHandler, id, (int) param1, (int) param2, null);
                }
                break;
            case 60:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_DECODER_FAIL_OPEN ");
                if (mEventHandler != null) {
                    NumberParser.sendMessage(mEventHandler, 60, (int) param1, (int) param2, null);
                }
                break;
            case 62:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle EV_PLAYER_SkipTooManyFramesInTime param1:" + param1
                        + ",param2:" + param2);
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 36, (int) param2, 0, null);
                }
                break;
            case 81:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle Encoder_MSG_Completed");
                // Encoder completion and cancel use the same one-time STOPPED guard as playback
                // completion.
                if (PlayerState.STOPPED != mPlayerState) {
                    mPlayerState = PlayerState.STOPPED;
                    try {
                        if (mCallbackHandler != null) {
                            NumberParser.sendMessage(mCallbackHandler, 81, (int) param1, (int) param2, null);
                        }
                    } catch (Exception e) {
                    }
                    reset();
                }
                break;
            case 82:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle Encoder_MSG_Cancelled");
                if (PlayerState.STOPPED != mPlayerState) {
                    mPlayerState = PlayerState.STOPPED;
                    try {
                        if (mCallbackHandler != null) {
                            NumberParser.sendMessage(mCallbackHandler, 82, (int) param1, (int) param2, null);
                        }
                    } catch (Exception e) {
                    }
                    reset();
                }
                break;
            case 83:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle Encoder_MSG_OnPrepared");
                break;
            case 101:
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 23, (int) param1, (int) param2, null);
                }
                break;
            case 130: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack Encoder_MSG_ERR_Unknown");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3000, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 131: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack Encoder_MSG_ERR_FailedInit");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3001, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 132: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack Encoder_MSG_ERR_Input");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3002, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 133: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack Encoder_MSG_ERR_Encode");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3003, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 150: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack Decoder_MSG_NoRetry_UnKnown");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3004, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 151: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack Decoder_MSG_NoRetry_Decode_Failed");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3005, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 152: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack Decoder_MSG_NoRetry_No_Codec");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3006, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 153: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack Decoder_MSG_NoRetry_Stream_Err");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3007, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 154: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack Decoder_MSG_NoRetry_Network_Err");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3008, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 155: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack Decoder_MSG_NoRetry_No_Inited");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3009, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            default:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "ISelfMediaPlayerCallBack handle unknow msg: " + id);
                break;
            }
        }
    };

    /**
     * Receives events from the native player itself, mainly before a decoder exists. It handles
     * preparation, open and stream failures, and hardware decode failure, and relays informational
     * ids. Its data and decoder hooks do nothing here, because frames go through the
     * DecoderPlayer.
     */
    IPlayerNativeCallBack mNativeCallback = new IPlayerNativeCallBack() {

        @Override
        public void onEvent(int id, byte[] data, long param1, long param2) {

            Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                    "mNativeCallback, id: " + id + ", param1: " + param1 + ", param2: " + param2);
            switch (id) {
            case 0: {

                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "mNativeCallback handle EV_PLAYER_PREPARED, width: " + param1 + ", height: " + param2);

                // Preparation is accepted only while PREPARING, which both openUrl and
                // reOpenPlayer set before prepareAsync.
                if (PlayerState.PREPARING != mPlayerState) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "mNativeCallback handle EV_PLAYER_PREPARED state error : " + mPlayerState);

                    break;
                }

                mPlayerState = PlayerState.PREPARED;
                // For this event the two parameters carry the video width and height.
                mVideoWidth = (int) param1;
                mVideoHeight = (int) param2;
                // Called now that the state is PREPARED, so the native duration is read and
                // cached.
                getDuration();

                if (mEventHandler != null) {
                    // The decision about which decoder to use runs on the decode thread, in
                    // EventHandler case 0.
                    mEventHandler.sendEmptyMessage(0);
                }
            }
                break;

            // These ids are expected only from the decoder callback; arriving here they are just
            // logged.
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 81:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "mNativeCallback should not be here, handle msg: " + id);
                break;

            case 9: {

                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_REDIRECT_ADDR ");
                if (mCallbackHandler != null) {
                    try {
                        String info = new String(data, "UTF-8");
                        NumberParser.sendMessage(mCallbackHandler, 27, (int) param1, (int) param2, info);
                    } catch (UnsupportedEncodingException e) {
                        Logger.logException("MediaPlayerMgr", e);
                    }
                }
                break;
            }

            case 10:
            case 52:
            case 53:
            case 54:
            case 56: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "mNativeCallback handle EV_PLAYER_OPEN_FAILED ");

                // Acted on only during PREPARING. A failure during a decoder switch is reported as
                // 2041, otherwise as 2012.
                if (mPlayerState != PlayerState.PREPARING) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "mNativeCallback handle EV_PLAYER_OPEN_FAILED state error : " + mPlayerState);

                    break;
                }

                mPlayerState = PlayerState.STOPPED;

                if (mCallbackHandler != null) {
                    int eventId = mSwitchingDecoder ? 2041 : 2012;
                    NumberParser.sendMessage(mCallbackHandler, eventId, (int) param1, (int) param2, null);
                }

                reset();
                break;
            }

            case 11: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_SWITCH_URL ");
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 28, (int) param1, (int) param2, null);
                }
                break;
            }

            case 12: {
                // reported only once
                if (!mRenderStarted) {
                    mRenderStarted = true;
                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 29, (int) param1, (int) param2, null);
                    }
                }
                break;
            }

            case 18:
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 30, (int) param1, (int) param2, null);
                }
                break;
            case 19:
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 31, (int) param1, (int) param2, null);
                }
                break;
            case 20:
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 32, (int) param1, (int) param2, null);
                }
                break;
            case 21:
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 34, (int) param1, (int) param2, null);
                }
                break;

            case 50: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "mNativeCallback handle EV_PLAYER_ERR_UNKNOW ");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 2000, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }

            case 51: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "mNativeCallback handle EV_PLAYER_URL_ERROR ");
                if (mPlayerState != PlayerState.PREPARING) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "mNativeCallback handle EV_PLAYER_URL_ERROR state error : " + mPlayerState);
                    break;
                }
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 2011, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }

            case 55: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "mNativeCallback handle EV_PLAYER_HW_DEC_FAIL ");
                // Hands the hardware decode failure to the decode thread, as the decoder-side
                // handling of id 55 does.
                NumberParser.sendMessage(mEventHandler, 55, (int) param1, (int) param2, null);

                break;
            }

            case 82: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "mNativeCallback Encoder_MSG_Cancelled");
                break;
            }
            case 83:
                break;
            case 130: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "mNativeCallback Encoder_MSG_ERR_Unknown");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3000, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 131: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "mNativeCallback Encoder_MSG_ERR_FailedInit");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3001, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }
            case 132: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "mNativeCallback Encoder_MSG_ERR_Input");
                mPlayerState = PlayerState.STOPPED;
                if (mCallbackHandler != null) {
                    NumberParser.sendMessage(mCallbackHandler, 3002, (int) param1, (int) param2, null);
                }
                reset();
                break;
            }

            default:
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "mNativeCallback handle unknow msg: " + id);
                break;
            }

        }

        // The native data callbacks below are empty. The decoder-creation and decode hooks return
        // -1, and the stream hooks return 0.
        @Override
        public void onVideoData(byte[] yuvData, int yuvDataLen, int width, int height, int format, long pts) {

        }

        @Override
        public void onVideoData(byte[] yData, byte[] uData, byte[] vData, int yDataStride, int uDataStride,
                int vDataStride, int width, int heighth, long cts, int refCount) {

        }

        @Override
        public void onVideoData(VideoFrameParams[] videoFramesParams, long cts, int frameNum) {

        }

        @Override
        public void onExtraVideoData(byte[] yData, byte[] uData, byte[] vData, int yDataStride, int uDataStride,
                int vDataStride, int refCount) {

        }

        @Override
        public void onAudioData(byte[] data, int length, int bytesPerFrame, long pts) {

        }

        @Override
        public void onSubtitleData(byte[] data, int datasize, int type, byte[] extraData, int extralen) {

        }

        @Override
        public void onUserData(int dataType, byte[] userData, int userDataLen) {

        }

        @Override
        public int createAVCDecoder(int width, int height, byte[] csdData0, byte[] csdData1) {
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

        @Override
        public int onAudioStreamData(byte[] data, int size, int dataType, long pts, int offset, long timeout) {

            return 0;
        }

        @Override
        public int onVideoStreamDataV2(byte[] nalu, int naluSize, int nalType, long pts,
                                       long dts, int naluType, long timeout) {
            return 0;
        }

        @Override
        public void setParam(int tcaType, int codecId, long channelCount, byte[] sps, int samplerate) {

        }

        // Decrypt IO is forwarded to the listener, and -1 is returned once reset has cleared it.
        @Override
        public long decryptIOOpen(String streamURL) {
            return mPlayerListener != null ? mPlayerListener.decryptIOOpen(streamURL) : -1;
        }

        @Override
        public long decryptIORead(String streamURL, byte[] buffer, int length, long position) {
            return mPlayerListener != null ? mPlayerListener.decryptIORead(streamURL, buffer, length, position) : -1;
        }

        @Override
        public long decryptIOClose(String streamURL) {
            return mPlayerListener != null ? mPlayerListener.decryptIOClose(streamURL) : -1;
        }
    };

    /**
     * Buffer duration is accepted but has no effect in this adapter.
     */
    @Override
    public void setBufferDuration(long duration) {

    }

    /**
     * Applied to a live decoder at once. A new decoder gets the stored value only when it differs
     * from 1.0f.
     */
    @Override
    public void setVolume(float volume) {
        mVolume = volume;
        try {
            if (mDecPlayer != null) {
                mDecPlayer.setVolume(mVolume);
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
    }

    @Override
    public boolean setMuted(boolean muted) {
        mMuted = muted;
        try {
            if (mDecPlayer != null) {
                mDecPlayer.setMuted(muted);
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
        return true;
    }

    /**
     * Stored for later decoders and applied to the current one if it exists. Without a decoder the
     * call is only logged.
     */
    @Override
    public void setLoopback(boolean bLoopback, long loopStartPosition, long loopEndPosition) {

        mLoopback = bLoopback;
        mLoopStart = loopStartPosition;
        mLoopEnd = loopEndPosition;
        try {
            if (mDecPlayer != null) {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "setLoopback, isLoopback: " + bLoopback + ", loopStartPosition: "
                        + mLoopStart + ", loopEndPosition: " + mLoopEnd);
                mDecPlayer.setLoopback(bLoopback, mLoopStart, mLoopEnd);
            } else {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                        "setLoopback, player null, isLoopback: " + bLoopback + ", loopStartPosition: "
                        + mLoopStart + ", loopEndPosition: " + mLoopEnd);
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
    }

    /**
     * Returns the native dump decoded as UTF-8 and trimmed. It returns null when the wrapper gives
     * null bytes or anything throws. An empty string is returned as-is, just not logged.
     */
    @Override
    public String getStreamDumpInfo2() {
        if (null != mNativeWrapper) {
            try {
                byte[] utf8Bytes = mNativeWrapper.getStreamDumpInfo(mPlayerId);
                if (null != utf8Bytes) {
                    String str = new String(utf8Bytes, "UTF-8").trim();
                    if (!TextUtils.isEmpty(str)) {
                        Logger.log("SelfMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr",
                                "getStreamDumpInfo()=" + str);
                    }
                    return str;
                }
            } catch (Throwable e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        }

        return null;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {

        mHeaders = headers;
    }

    /**
     * Each header becomes one native string parameter under key 33, with the key, the value and
     * two empty strings. Only the header names are logged.
     */
    private void applyHeaders() {
        if (null != mNativeWrapper) {
            if (mHeaders != null && mHeaders.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = mHeaders.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr",
                            "header : key ==" + entry.getKey().toString());

                    mNativeWrapper.setExtraStringParam(mPlayerId, 33, entry.getKey().toString(),
                            entry.getValue().toString(), "", "");
                }
            }
        }
    }

    /**
     * Parses the first stored value for the key. For example, "9" gives 9, while a missing key, an
     * empty value or an unparsable string such as "abc" gives the default, and the last case is
     * logged.
     */
    private int getIntOption(int key, int defaultValue) {
        if (mExtraParams == null) {
            return defaultValue;
        }
        ExtraParameter ep = mExtraParams.get(key);
        if (null != ep) {
            String value = ep.first;
            if (!TextUtils.isEmpty(value)) {
                try {
                    defaultValue = Integer.valueOf(value);
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
            }
        }

        return defaultValue;
    }

    private void initDecoderNames() {
        mDecoderNames.put(1, "DecoderType_Software");
        mDecoderNames.put(2, "DecoderType_OMX");
        mDecoderNames.put(3, "DecoderType_StageFright");
        mDecoderNames.put(4, "DecoderType_MediaCodec");
        mDecoderNames.put(5, "DecoderType_MediaCodec_GLRender");
        mDecoderNames.put(6, "DecoderType_MediaCodec_Native");
    }

    /**
     * Falls back to "Unknown(id=7)" for an id such as 7 that has no entry.
     */
    private String getDecoderName(SparseArray<String> list, int id) {
        if (list.indexOfKey(id) >= 0) {
            return list.get(id);
        }
        return "Unknown(id=" + id + ")";
    }

    @Override
    public int getFirstDecoderType() {
        // Set in openUrl from the head of the try list. Later switches do not change it.
        return mFirstDecoderType;
    }

    @Override
    public int getCurrentDecoderType() {
        return mCurrentDecoderType;
    }

    @Override
    public int getStrategyCode() {
        return mStrategyCode;
    }

    @Override
    public int getLastErrorCode() {
        return mLastErrorCode;
    }

    @Override
    public void setForceSoftware(boolean isForce) {
        mForceSoftware = isForce;
    }

    /**
     * Adds buffered time to the current position and takes a percentage of the duration. For
     * example, buffered 5000 plus position 25000 over duration 100000 gives 30. A zero duration
     * gives 0.
     */
    @Override
    public int getProgressPercent() {
        long currentPos = getBufferedTime() + getCurrentPosition();
        long duration = getDuration();
        if (duration != 0) {
            return (int) (currentPos * 100 / (double) duration);
        }
        return 0;
    }

    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (mPlayerState == PlayerState.IDLE || mPlayerState == PlayerState.STOPPED) {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr",
                        "eventHandler, state error, msg: " + msg.what);
                return;
            }

            switch (msg.what) {

            // A hardware decode failure moves to the next decoder by reopening at msg.arg1. If
            // nothing is left to try, or an exception occurs, the caller gets 2006 and the player
            // is reset.
            case 55: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "eventHandler EV_PLAYER_HW_DEC_FAIL, switch player, position: " + msg.arg1);
                if (mDecoderTryList.isEmpty()) {
                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 2006, msg.arg1, 0, null);
                    }
                    reset();
                    break;
                }

                mLastErrorCode = msg.arg2;

                mSwitchingDecoder = true;

                try {
                    if (mCallbackHandler != null) {

                        // Message 21 is sent before the reopen so that the caller sees buffering
                        // while the switch happens.
                        NumberParser.sendMessage(mCallbackHandler, 21, msg.arg1, 0, null);
                    }

                    // When fallback is needed and the video's resolution level is above the
                    // highest level software can decode, the switch is abandoned with 2008.
                    if (mNeedFallback && NetworkUtil.getMaxSoftwareDecodeLevel()
                            < NetworkUtil.getResolutionLevel(mVideoWidth, mVideoHeight)) {
                        if (mCallbackHandler != null) {
                            NumberParser.sendMessage(mCallbackHandler, 2008, msg.arg1, 0, null);
                        }
                        reset();
                        break;
                    }

                    reOpenPlayer(msg.arg1);

                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 2006, msg.arg1, 0, null);
                    }
                    reset();
                }
                break;
            }

            case 57: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "eventHandler EV_PLAYER_MEDIACODEC_RETRY, retry MediaCodec player!!, position: " + msg.arg1);
                // Below the configured limit, type 4 is put back at the front of the list so the
                // same decoder is tried again. Above it, only the reported type changes and the
                // remaining entries are used. With a limit of 2, the first and second retry re-add
                // 4 and the third does not.
                mRetryCount++;
                if (mRetryCount > PlayerConfig.mediacodec_retry_times) {
                    Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                            "Has reach max retry count! switch to software player!!");
                    mCurrentDecoderType = 1;
                } else {
                    mCurrentDecoderType = 4;
                    mDecoderTryList.add(0, 4);
                }
                if (mDecoderTryList.isEmpty()) {
                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 2006, msg.arg1, 0, null);
                    }
                    reset();
                    break;
                }

                mLastErrorCode = msg.arg2;

                mSwitchingDecoder = true;

                try {
                    if (mCallbackHandler != null) {

                        NumberParser.sendMessage(mCallbackHandler, 21, msg.arg1, 0, null);
                    }

                    // This fallback check uses the same 942080-pixel limit as tryCreateDecoder, or
                    // an SDK below 21, instead of the resolution levels used for id 55.
                    if (mNeedFallback && (mVideoWidth * mVideoHeight > 942080
                            || NetworkUtil.getSdkVersion() < 21)) {

                        if (mCallbackHandler != null) {
                            NumberParser.sendMessage(mCallbackHandler, 2008, msg.arg1, 0, null);
                        }
                        reset();
                        break;
                    }

                    reOpenPlayer(msg.arg1);

                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                    if (mCallbackHandler != null) {
                        // Reopen failures in this case, and in case 58, are reported as 2041,
                        // while cases 55 and 60 report 2006.
                        NumberParser.sendMessage(mCallbackHandler, 2041, msg.arg1, 0, null);
                    }
                    reset();
                }
                break;
            }

            // Behaves like case 57 without putting type 4 back, so only the remaining entries are
            // tried.
            case 58: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "eventHandler EV_PLAYER_MEDIACODEC_FATAL, switch to software player!!, position: " + msg.arg1);

                if (mDecoderTryList.isEmpty()) {

                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 2006, msg.arg1, 0, null);
                    }
                    reset();
                    break;
                }

                mLastErrorCode = msg.arg2;

                mSwitchingDecoder = true;
                try {
                    if (mCallbackHandler != null) {

                        NumberParser.sendMessage(mCallbackHandler, 21, msg.arg1, 0, null);
                    }

                    if (mNeedFallback && (mVideoWidth * mVideoHeight > 942080
                            || NetworkUtil.getSdkVersion() < 21)) {

                        if (mCallbackHandler != null) {
                            NumberParser.sendMessage(mCallbackHandler, 2008, msg.arg1, 0, null);
                        }
                        reset();
                        break;
                    }

                    reOpenPlayer(msg.arg1);

                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 2041, msg.arg1, 0, null);
                    }
                    reset();
                }
                break;
            }

            // An audio failure is not retried. The decoder is stopped, 21 and then 2007 are sent,
            // and the player is reset.
            case 59: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "eventHandler EV_PLAYER_AUDIO_HW_FATAL, position: " + msg.arg1);

                try {
                    if (mDecPlayer != null) {
                        mDecPlayer.stop();
                    }

                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 21, msg.arg1, 0, null);

                        NumberParser.sendMessage(mCallbackHandler, 2007, msg.arg1, 0, null);
                    }
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }

                reset();
                break;
            }

            // Same switching as case 55, except that mLastErrorCode is not updated and the
            // fallback check is the pixel and SDK test.
            case 60: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr",
                        "eventHandler EV_PLAYER_DECODER_FAIL_OPEN, switch player, position: " + msg.arg1);

                if (mDecoderTryList.isEmpty()) {
                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 2006, msg.arg1, 0, null);
                    }
                    reset();
                    break;
                }

                mSwitchingDecoder = true;

                try {
                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 21, msg.arg1, 0, null);
                    }

                    if (mNeedFallback && (mVideoWidth * mVideoHeight > 942080
                            || NetworkUtil.getSdkVersion() < 21)) {
                        if (mCallbackHandler != null) {
                            NumberParser.sendMessage(mCallbackHandler, 2008, msg.arg1, 0, null);
                        }
                        reset();
                        break;
                    }

                    reOpenPlayer(msg.arg1);

                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                    if (mCallbackHandler != null) {
                        NumberParser.sendMessage(mCallbackHandler, 2006, msg.arg1, 0, null);
                    }
                    reset();
                }
                break;
            }

            // Buffering timed out, so playback stops, the caller gets 2060 with no arguments, and
            // the player resets.
            case 61: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "eventHandler buffering timeout.");
                try {
                    if (mDecPlayer != null) {
                        mDecPlayer.stop();
                    }
                    if (mCallbackHandler != null) {
                        Message bufippmsg = Message.obtain();
                        bufippmsg.what = 2060;
                        mCallbackHandler.sendMessage(bufippmsg);
                    }
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
                reset();
                break;
            }

            // Prepared. During a decoder switch, the replacement decoder is built right away.
            // Otherwise the try list is adjusted for this stream, and the caller gets message 2
            // and is expected to call start.
            case 0: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "eventHandler EV_PLAYER_PREPARED");
                if (mSwitchingDecoder) {
                    retryDecoderOnPrepared();
                    break;
                }

                // Under the is_shouq configuration, a positive native int param 39 restricts
                // decoding to the software type.
                if (PlayerConfig.is_shouq) {
                    try {
                        int useJpgBgMusic = mNativeWrapper.getIntParam(mPlayerId, 39);
                        if (useJpgBgMusic > 0) {
                            mForceSoftware = true;
                            mDecoderTryList.clear();
                            mDecoderTryList.add(1);
                        }
                    } catch (Throwable tr) {
                    }
                }

                try {
                    // Codec id 3 is the id that tryCreateDecoder checks as "video/hevc". Only that
                    // id enables the fallback checks below.
                    int videoCodecId = mNativeWrapper.getIntParam(mPlayerId, 9);
                    if (videoCodecId == 3) {
                        mNeedFallback = true;
                    } else {
                        mNeedFallback = false;
                    }
                } catch (Throwable t) {
                    Logger.logException("MediaPlayerMgr", t);
                }

                // A resolution level above the hardware maximum switches to software when software
                // can reach that level. Otherwise playback is refused with 2008 and the player is
                // reset.
                if (mNeedFallback && mDecoderTryList.get(0).intValue() != 6) {

                    if (NetworkUtil.getResolutionLevel(mVideoWidth, mVideoHeight)
                            > CodecCapability.getMaxSupportedLevel()) {
                        if (NetworkUtil.getResolutionLevel(mVideoWidth, mVideoHeight)
                                <= NetworkUtil.getMaxSoftwareDecodeLevel()) {
                            mForceSoftware = true;
                            mDecoderTryList.clear();
                            mDecoderTryList.add(1);
                        } else {
                            if (mCallbackHandler != null) {
                                NumberParser.sendMessage(mCallbackHandler, 2008, msg.arg1, 0, null);
                            }
                            reset();
                        }
                    }
                }

                // Read as (fallback and first type not 6 and hardware HEVC unsupported at this
                // size) or (fallback and reopening). In either case only the software decoder
                // remains.
                if (mNeedFallback && (mDecoderTryList.get(0).intValue() != 6
                          && !CodecCapability.isSupported("video/hevc", true, mVideoWidth, mVideoHeight))
                        || (mNeedFallback && mReopening)) {

                    mForceSoftware = true;
                    mDecoderTryList.clear();
                    mDecoderTryList.add(1);
                }

                try {
                    // Tells the caller that preparation is finished. An exception here, for
                    // example with no handler, is only logged.
                    mCallbackHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
                break;
            }

            case 83: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "eventHandler Encoder_MSG_OnPrepared");
                try {
                    // Encoder preparation is forwarded to the caller as message 83.
                    mCallbackHandler.sendEmptyMessage(83);
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
                break;
            }

            default: {
                Logger.log("SelfMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "eventHandler unknow msg");
            }
                break;
            }
        }
    }

    @Override
    public int setEncoderOutputPath(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.log("SelfMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr", "setEncoderOutputPath path is invalid");
        } else {
            this.mEncoderOutputPath = path;
            if (mNativeWrapper != null && (mPlayerId != -1)) {
                mNativeWrapper.setEncoderOutputPath(mPlayerId, path);
            }
        }
        return 0;
    }

    @Override
    public int setEncoderVideoFrame(byte[] frame, int dataLength, int dataSize, int errCode, long pts, int videoWidth,
            int videoHeight, int frameFormat) {
        if (mNativeWrapper != null) {
            mNativeWrapper.setEncoderVideoFrame(mPlayerId, frame, dataLength, dataSize, errCode, pts, videoWidth,
                    videoHeight, frameFormat);
        }
        return 0;
    }

    @Override
    public long getFileSize() {
        try {
            long filesize = mNativeWrapper.getLongParam(mPlayerId, 65);
            if (filesize > 0) {
                return filesize;
            }
        } catch (Throwable t) {
        }
    return 0;
    }
}
