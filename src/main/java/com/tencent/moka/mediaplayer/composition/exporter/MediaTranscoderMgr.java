/*
 * Drives one export job: it hands a source URL to a player created through PlayerFactory,
 * configures that player's encoder to write the output file, and reports progress to an
 * ExportCallback and to a PluginManager event listener. Callers first set the output settings with
 * initTranscoder, setExportType and setExtraParams, then call setDataSource. That call opens the
 * first player in the try list. Player messages arrive on a private HandlerThread, where
 * TranscoderHandler moves the shared state through PREPARING, PREPARED, RUNNING and COMPLETE. A
 * player error switches to the next player type, or reports failure when none is left. Every
 * finish, cancel, stop or error path goes through resetState, which stops the player and returns
 * the state to IDEL.
 */
package com.tencent.moka.mediaplayer.composition.exporter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.composition.MediaCompositionHelper;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.logic.MediaPlayerManager;
import com.tencent.moka.mediaplayer.logic.PlayerCodeTable;
import com.tencent.moka.mediaplayer.logic.PlayerSwitchHelper;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.player.PlayerFactory;
import com.tencent.moka.mediaplayer.plugin.PluginManager;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频输出管理器，主要实现对媒体文件的解码
 */
public class MediaTranscoderMgr
{
    private static final String FILE_NAME = "MediaTranscoderMgr.java";
    private static final String TAG = "MediaPlayerMgr";

    // 日志级别
    private static final int LEVEL_ERROR = 10;
    private static final int LEVEL_WARN = 20;
    private static final int LEVEL_INFO = 40;

    /**
     * Holds one of the State constants. It is read on caller threads and on the handler thread,
     * and it always returns to IDEL after resetState.
     */
    private AtomicInteger state = new AtomicInteger(State.IDEL);
    private String videoUrl;
    /**
     * Set by switchPlayer and cleared by handlePrepared, so a re-prepare after a player switch
     * skips event 6003 and onExportStart and goes straight to start.
     */
    private boolean switchingPlayer = false;
    private Map<String, String> extraParams;
    private volatile int stateBeforeSwitch = State.IDEL;
    private String outputFile;

    // 核心数据
    private VideoRenderer displayView;
    private HandlerThread handlerThread;
    /**
     * Passed to PlayerFactory when each player is created, so the player's messages are handled on
     * handlerThread.
     */
    private TranscoderHandler handler;
    /**
     * Player types still to try, consumed from the head. It stays null until the first
     * nextPlayerType call and is dropped again by resetState.
     */
    private ArrayList<Integer> playerTryList;
    private PlayerCodeTable playerInfo;
    /**
     * Null before the first createPlayer and after every stop or reset, which is why callers
     * null-check it.
     */
    private IPlayerBase player;
    private PluginManager eventListener;

    // 上下文数据
    private Context context;

    // 业务相关
    private ExportCallback listener;
    private int exportType = 0; // 导出类型
    private int videoWidth;
    private int videoHeight;
    /**
     * Replaced by createPlayer each time a player is built; 1 picks the primary player and 3 the
     * software-mode fallback.
     */
    private int playerType = 2;
    /**
     * Used until initTranscoder overwrites it; sent as option 506 and reported as video_pts.
     */
    private int videoPts = 25;


    // 状态消息
    private Map<Integer, String> stateNames;
    /**
     * Carries a numeric code and detail text; createPlayer throws it with code 106 when the
     * factory fails.
     */
    public class InternException extends RuntimeException
    {
        private int code = 0;
        private String detail;

        public InternException(int code, String info)
        {
            this.code = code;
            this.detail = info;
        }
    }

    /**
     * Normal order is IDEL, PREPARING, PREPARED, RUNNING, COMPLETE, after which resetState sets
     * IDEL again.
     */
    private class State {
        public static final int IDEL = 0;
        public static final int PREPARING = 1;
        public static final int PREPARED = 2;
        public static final int RUNNING = 3;
        public static final int COMPLETE = 4;
    }

    /**
     * A null context ends construction after the log, before the state names, code table or
     * handler thread exist.
     */
    public MediaTranscoderMgr(Context c, VideoRenderer view)
    {
        if (c == null)
        {
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "Failed to Create MediaDecoderMgr - context is null");
            return;
        }
        this.context = c;
        this.displayView = view;
        playerInfo = new PlayerCodeTable();
        initStateNames();
        // Must run before any player is created, because createPlayer hands this handler to
        // PlayerFactory.
        startHandlerThread();
        setState(State.IDEL);
    }

    /**
     * Call before setDataSource: createPlayer reads the path, size and pts while configuring the
     * player. A null callback or an empty path returns false and keeps the earlier settings. The
     * current state is not checked.
     */
    public boolean initTranscoder(ExportCallback callback, String outputFile, int videoWidth, int videoHeight, int videoPts)
    {
        boolean ret = false;

        if (callback == null || TextUtils.isEmpty(outputFile)) {
            return ret;
        }

        // 删除存在的目标文件
        if (new File(outputFile).exists()) {
            // Removes any earlier file at the path so the encoder starts from an empty target.
            new File(outputFile).delete();
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "initTranscoder, the outputFile is exist and delete it!");
        }

        this.outputFile = outputFile;
        this.listener = callback;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoPts = videoPts;
        ret = true;

        return ret;
    }

    /**
     * Read only while a player is being created (configurePlayer and reportTranscodeParams), so it
     * must be set before setDataSource to take effect.
     */
    public void setExportType(int type) {
        this.exportType = type;
    }

    /**
     * Read in createPlayer, where only the ENCODER_VIDEO_ALL_I_FRAME key is used; set it before
     * setDataSource.
     */
    public void setExtraParams(Map<String, String> params)
    {
        this.extraParams = params;
    }

    /**
     * Checks run in order and each failure goes to handleOnError with model 123: a bad context or
     * URL gives 101, an unsupported device gives 106, and a state other than IDEL gives 102. On
     * success the export moves to PREPARING, and the rest continues when the player sends message
     * 2.
     */
    public void setDataSource(Context c, String url)
    {
        if (!checkDataSource(c, url))
        {
            handleOnError(123, 101, 0);
        }
        else
        {
            if (!isSupported(c))
            {
                handleOnError(123, 106, 0);
                return;
            }

            // Example: a second call while RUNNING reports 102, and handleOnError's resetState
            // then stops the running export and sets IDEL.
            if (state.get() != State.IDEL)
            {
                handleOnError(123, 102, 0);
            }
            else
            {
                context = c;
                videoUrl = url;
                setState(State.PREPARING);
                openVideo();
            }
        }
    }

    /**
     * Normally reached from handlePrepared on the handler thread. RUNNING is set before
     * player.start so that setEncoderVideoData accepts frames immediately. Event 6004 is sent only
     * if start did not throw; a throw stops the player and reports what 100, which resets to IDEL.
     */
    public void start()
    {
        if (state.get() == State.PREPARED || state.get() == State.RUNNING)
        {
            if (player == null)
            {
                Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "start, mediaPlayer is null now !");
                return;
            }

            Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "Start , state :" + stateNames.get(state.get()));

            setState(State.RUNNING);
            try
            {
                player.start();
                dispatchEvent(6004, 0, 0, "", null);
            }
            catch (Exception e)
            {
                Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "start, exception happened: " + e.toString());
                try
                {
                    player.stop();
                }
                catch (Exception e2)
                {
                    Logger.logException(TAG, e2);
                }
                handleOnError(123, 100, 0);
            }
        }
        else
        {
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "start, error state: " + stateNames.get(state.get()));
        }
    }

    public void stop()
    {
        handleStop();
    }

    public void release()
    {
        handleRelease();
    }

    /**
     * Frames are forwarded only in RUNNING; in any other state they are logged and dropped. The
     * local copy keeps the null check and the call on the same reference even if the handler
     * thread clears the field in between.
     */
    public void setEncoderVideoData(byte[] data, int offset, int length, int flags, long ts, int width, int height, int rotation) {
        if (state.get() == State.RUNNING) {
            IPlayerBase p = player;
            if (p != null) {
                p.setEncoderVideoData(data, offset, length, flags, ts, width, height, rotation);
            }
        } else {
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "setEncoderVideoData, error state: " + stateNames.get(state.get()));
        }
    }

    /**
     * Returns 0 with no player, in IDEL or PREPARING, or when the player throws, so 0 also means
     * "unknown".
     */
    public long getCurrentPosition()
    {
        if (player != null && state.get() != State.IDEL && state.get() != State.PREPARING)
        {
            try
            {
                return player.getCurrentPosition();
            }
            catch (Exception e)
            {
                Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "getCurrentPosition, exception happened: " + e.toString());
                return 0;
            }
        }
        return 0;
    }

    /**
     * Same guards and fallback to 0 as getCurrentPosition, applied to the duration.
     */
    public long getDuration()
    {
        if (player != null && state.get() != State.IDEL && state.get() != State.PREPARING)
        {
            try
            {
                return player.getDuration();
            }
            catch (Exception e)
            {
                Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "getCurrentPosition, exception happened: " + e.toString());
                return 0;
            }
        }
        return 0;
    }

    /**
     * Receives the numeric events sent by dispatchEvent; while this is null, those events are
     * dropped.
     */
    public void setEventListener(PluginManager listener)
    {
        this.eventListener = listener;
    }

    /**
     * Takes the head of the try list, builds that player and opens videoUrl. A
     * MediaPlayerManager.InternException keeps its own code; any other exception, including an
     * empty try list, is reported as 102, both with model 123.
     */
    private void openVideo()
    {
        try
        {
            int useplayerType = nextPlayerType();
            createPlayer(useplayerType);
            player.openPlayer(videoUrl, null, 0L, 0L);
        }
        catch (MediaPlayerManager.InternException e)
        {
            Logger.logException(TAG, e);
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "OpenVideo error: " + e.getErrorMessage());
            handleOnError(123, e.getErrorCode(), 0);
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "OpenVideo, open error: " + e.toString());
            handleOnError(123, 102, 0);
        }
    }

    /**
     * Loads the list from PlayerUtils on first use after a reset, then removes and returns the
     * first entry. Example: [1, 2] returns 1 and leaves [2]. An empty list throws.
     */
    private int nextPlayerType() throws Exception
    {
        if (playerTryList == null)
        {
            playerTryList = PlayerUtils.getPlayerTryList(context);
        }

        if (playerTryList.size() <= 0)
        {
            throw new Exception("choosePlayer, playerTryList size error: " + playerTryList.size());
        }

        int type = playerTryList.get(0);
        playerTryList.remove(0);
        return type;
    }

    /**
     * Sends 6001 before building the player: type 1 uses createPlayer and every other type uses
     * createFallbackPlayer. Config options follow, then configurePlayer, then 6002 and 6008.
     * Option 45 gets max_play_timeout times 1000 (10 gives "10000") along with max_retry_times. A
     * factory failure sends 6002 with an error code and throws before any option is set.
     */
    private void createPlayer(int type)
    {
        playerType = type;
        dispatchEvent(6001, 0, 0, "", null);

        // allocate player
        try
        {
            player = type == 1 ? PlayerFactory.createPlayer(context, handler, displayView)
                    : PlayerFactory.createFallbackPlayer(context, handler, displayView);
        }
        catch (Exception e)
        {
            reportPlayerCreated(playerType, 106); // 创建播放器失败,反馈到业务层
            throw new InternException(106, e.toString());
        }

        // Type 3 gets the fallback player with software mode enabled on top.
        if (3 == type)
        {
            player.setSoftwareMode(true);
        }

        // timeout
        player.setPlayerOptionWithValues(45, String.valueOf(MediaPlayerConfig.PlayerConfig.max_play_timeout * 1000), String.valueOf(MediaPlayerConfig.PlayerConfig.max_retry_times), null);
        player.setPlayerOption(3, String.valueOf(9));

        // adjust buffering time
        player.setPlayerOption(1, String.valueOf(MediaPlayerConfig.PlayerConfig.min_buffering_time));
        player.setPlayerOption(2, String.valueOf(MediaPlayerConfig.PlayerConfig.max_buffering_time));
        player.setPlayerOption(6, String.valueOf(MediaPlayerConfig.PlayerConfig.primary_url_retry_times));
        player.setPlayerOption(7, String.valueOf(MediaPlayerConfig.PlayerConfig.bak_url_retry_times));
        player.setPlayerOption(8, String.valueOf(MediaPlayerConfig.PlayerConfig.max_retry_times_once));

        // Option 21 is sent only for a positive configured size; zero or a negative value leaves
        // the player's own setting.
        if (MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking > 0) {
            player.setPlayerOption(21, String.valueOf(MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking));
        }

        // calculate diff of sample
        if (MediaPlayerConfig.PlayerConfig.is_calculate_sample_diff)
        {
            player.setPlayerOption(40, String.valueOf(1));
        }

        // enable multiThread
        if (MediaPlayerConfig.PlayerConfig.enable_multi_decode_thread) {
            player.setPlayerOption(18, String.valueOf(1));
        }

        // 配置导出类型. 视频全关键帧编码
        if (extraParams != null) {
            // Compared case-insensitively, so "TRUE" also sets option 516; a missing key gives
            // null, which does not match, and the option stays unset.
            String value = extraParams.get("ENCODER_VIDEO_ALL_I_FRAME");
            if ("true".equalsIgnoreCase(value)) {
                player.setPlayerOption(516, String.valueOf("1"));
            }
        }

        // 设置输出文件名称
        configurePlayer();

        Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "create player -  " + playerInfo.getCodeName(3, type) + " success .");

        reportPlayerCreated(playerType, 0);
        reportTranscodeParams();
    }

    /**
     * Needs a created player and the values from initTranscoder. Width and height go to 504 and
     * 505, and the bitrate comes from MediaCompositionHelper.getVideoBitrate for that same size.
     * The other encoder values are fixed.
     */
    private void configurePlayer() {
        player.setOutputFile(outputFile);

        // 配置编码器参数
        player.setPlayerOption(504, String.valueOf(videoWidth));
        player.setPlayerOption(505, String.valueOf(videoHeight));
        player.setPlayerOption(500, String.valueOf(28));
        player.setPlayerOption(501, String.valueOf(77));
        player.setPlayerOption(502, String.valueOf(30));
        player.setPlayerOption(503, String.valueOf(MediaCompositionHelper.getVideoBitrate(videoWidth, videoHeight)));
        player.setPlayerOption(506, String.valueOf(videoPts));
        player.setPlayerOption(507, String.valueOf(86018));
        player.setPlayerOption(508, String.valueOf(1));
        // 32116 here, together with 2 at option 510 and 48000 at option 512, are the same numbers
        // reportTranscodeParams sends as audio_bitrate, audio_channelnum and audio_samplerate;
        // change both places together.
        player.setPlayerOption(509, String.valueOf(32116));
        player.setPlayerOption(510, String.valueOf(2));
        player.setPlayerOption(511, String.valueOf(3));
        player.setPlayerOption(512, String.valueOf(48000));
        
        // 设置是否需要动态调整分辨率
        int enableDynamicScale = MediaPlayerConfig.PlayerConfig.need_dynamic_adjust_scale_strategy ? 1 : 0;
        player.setPlayerOption(530, String.valueOf(enableDynamicScale));
        
        // 配置导出类型
        if (exportType == 1) {
            player.setPlayerOption(62, String.valueOf(104));
        } else {
            player.setPlayerOption(62, String.valueOf(103));
        }
        player.setPlayerOption(57, String.valueOf(4));
    }

    /**
     * The event reports playertype 0 for type 1 and 1 for any other type. On error it adds a code
     * built by string concatenation: "200" + "111006" gives "200111006". A success sends
     * playertype alone.
     */
    private void reportPlayerCreated(int type, int error)
    {
        HashMap<String, Object> dict = new HashMap<String, Object>();
        int apiType = type == 1 ? 0 : 1;
        dict.put("playertype", apiType);

        if (error != 0)
        {
            dict.put("code", String.valueOf(200) + String.valueOf(111006));
        }
        dispatchEvent(6002, 0, 0, "", dict);
    }

    /**
     * Mirrors the configured settings; the bitrate is recomputed with the same helper and inputs,
     * so it matches option 503.
     */
    private void reportTranscodeParams() {
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.put("export_type", exportType);
        dict.put("encode_mode", 1);
        dict.put("video_width", videoWidth);
        dict.put("video_height", videoHeight);
        dict.put("video_codec", "h264");
        dict.put("video_pts", videoPts);
        dict.put("video_bitrate", MediaCompositionHelper.getVideoBitrate(videoWidth, videoHeight));
        dict.put("audio_codec", "aac");
        dict.put("audio_bitrate", 32116);
        dict.put("audio_channelnum", 2);
        dict.put("audio_samplerate", 48000);

        dispatchEvent(6008, 0, 0, "", dict);

    }

    /**
     * Runs from handlePlayerError on the handler thread. Setting PREPARING lets the new player's
     * message 2 pass handlePrepared's check. The old player is stopped with errors ignored, then
     * the same URL is reopened with the new type. Failures are reported the same way as in
     * openVideo.
     */
    private void switchPlayer(int newType)
    {
        switchingPlayer = true;
        stateBeforeSwitch = state.get();
        try
        {
            Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "Try to switchPlayer. Player: " + newType);
            setState(State.PREPARING);
            if (player != null)
            {
                try
                {
                    player.stop();
                }
                catch (Exception e)
                {
                    Logger.logException(TAG, e);
                }
                player = null;
            }
            createPlayer(newType);
            player.openPlayer(videoUrl, null, 0L, 0L);
        }
        catch (MediaPlayerManager.InternException e)
        {
            Logger.logException(TAG, e);
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "playRetry error: " + e.getErrorMessage());
            handleOnError(123, e.getErrorCode(), 0);
        }
        catch (Exception e)
        {
            Logger.logException(TAG, e);
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "playRetry, open error: " + e.toString());
            handleOnError(123, 102, 0);
        }
    }

    /**
     * The names are used only in log text; a value with no entry prints as null.
     */
    private void initStateNames()
    {
        stateNames = new HashMap<Integer, String>();
        stateNames.put(State.IDEL, "IDEL");
        stateNames.put(State.PREPARING, "PREPARING");
        stateNames.put(State.PREPARED, "PREPARED");
        stateNames.put(State.RUNNING, "RUNNING");
        stateNames.put(State.COMPLETE, "COMPLETE");
    }

    /**
     * The handler is bound to this thread's looper, so every handleMessage call runs there, one at
     * a time.
     */
    private void startHandlerThread()
    {
        handlerThread = new HandlerThread("MediaDecoderMgr");
        handlerThread.start();
        handler = new TranscoderHandler(handlerThread.getLooper());
    }

    /**
     * Pending messages and callbacks are dropped first (a null token matches all of them), so no
     * queued player message runs after release. A second call finds both fields null and does
     * nothing.
     */
    private void stopHandlerThread()
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            if (handlerThread.getLooper() != null)
            {
                handler.getLooper().quit();
            }
            handler = null;
        }
        if (handlerThread != null)
        {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Runs on handlerThread and maps each player message code to a handling method.
     */
    private class TranscoderHandler extends Handler {
        public TranscoderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Player message codes: 0 and 81 finish the export, and 2 marks it prepared. 24 is
            // forwarded as event 5300 with arg1, and 82 (encoder cancelled) cancels it. The listed
            // 2xxx and 3xxx codes make handlePlayerError try the next player. 1000001 and 1000002
            // run stop and release on this thread. All other codes are ignored.
            switch (message.what) {
                case 0:
                case 81:
                    handleComplete();
                    break;
                case 2:
                    handlePrepared();
                    break;
                case 24:
                    // arg1 travels as the event's extra object, while the event's own arg1 and
                    // arg2 are 0.
                    dispatchEvent(5300, 0, 0, null, message.arg1);
                    break;
                case 82:
                    notifyPlaybackStarted();
                    break;
                case 2000:
                case 2001:
                case 2005:
                case 2006:
                case 2007:
                case 2011:
                case 2012:
                case 2013:
                case 2041:
                case 2042:
                case 3000:
                case 3001:
                case 3002:
                case 3003:
                case 3004:
                case 3005:
                case 3006:
                case 3007:
                case 3008:
                case 3009:
                    // The whole message is passed along: its what and arg2 become the reported
                    // error if no other player type remains.
                    handlePlayerError(message);
                    break;
                case 1000001:
                    handleStop();
                    break;
                case 1000002:
                    handleRelease();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The context is checked first, so a null context with an empty URL logs only the context
     * message; either failure makes setDataSource report 101.
     */
    private boolean checkDataSource(Context ctx, String url) {
        boolean isOk = false;
        if (ctx == null)
        {
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "decoder video failed - context is null !");
        }
        else if (TextUtils.isEmpty(url))
        {
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "decoder video failed - url is null !");
        }
        else
        {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Public so callers can test support before setDataSource, which makes the same check.
     */
    public boolean isSupported(Context context)
    {
        return PlayerUtils.isSupported(context);
    }

    /**
     * Only PREPARING is accepted, so a late or repeated message 2 after start is logged and
     * ignored. A first prepare sends 6003 with the read-header time as a string, calls
     * onExportStart and then starts; a prepare after a switch only starts.
     */
    private void handlePrepared() {
        if (state.get() != State.PREPARING)  {
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "handlePrepared, state error: " + stateNames.get(state.get()));
            return;
        }

        Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "handle prepared ,mIsSwitchPlayer: " + switchingPlayer);
        setState(State.PREPARED);

        if (switchingPlayer) {
            switchingPlayer = false;
            start();
            return;
        }

        HashMap<String, Object> dic = new HashMap<String, Object>();
        dic.put("readheadertime", String.valueOf(player.getReadHeaderTime()));
        dispatchEvent(6003, 0, 0, "", dic);

        if (listener != null) {
            listener.onExportStart();
        }

        start();
    }

    /**
     * Ignored in IDEL or COMPLETE. After the first completion resetState leaves IDEL, so a second
     * completion code cannot call onExportFinish again. Exceptions from the reset or the listener
     * are logged.
     */
    private void handleComplete() {
        if (state.get() == State.IDEL || state.get() == State.COMPLETE)
        {
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "handleComplete, state error: " + stateNames.get(state.get()));
        }
        else
        {
            Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "handle complete .");

            setState(State.COMPLETE);

            // The encoder's completion (81, or the player's end 0) finishes the export; the
            // encoder's cancel (82) is the one that cancels it.
            try {
                // The player is stopped and the state is back to IDEL before the listener hears of
                // it, so onExportFinish sees an idle manager.
                resetState();
                if (listener != null) {
                    listener.onExportFinish();
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
    }

    /**
     * Model 123 marks setup, open and start failures, and 122 marks a player error with no type
     * left to try. In IDEL, resetState only logs, but the listener is still told.
     */
    private void handleOnError(int model, int what, int detail)
    {
        Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "handleOnError , current mState: " + stateNames.get(state.get()) + ", model:" + model + ", what:" + what + ", detail:" + detail);

        resetState();
        notifyError(model, what, detail);
    }

    /**
     * 处理播放器错误，尝试切换到下一个播放器
     */
    private synchronized void handlePlayerError(Message msg)
    {
        // Errors arriving in IDEL or COMPLETE, or with no player, are logged and dropped.
        // Otherwise a result of 0 or more from pollPlayerDescId is used as the next player type,
        // and a negative result reports the error.
        if (state.get() == State.IDEL || state.get() == State.COMPLETE)
        {
            Logger.log(FILE_NAME, 0, LEVEL_WARN, TAG, "handlePlayerError, state error: " + stateNames.get(state.get()));
        }
        else
        {
            Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "handlePlayerError, Current mState: " + stateNames.get(state.get()));
            if (player == null)
            {
                Logger.log(FILE_NAME, 0, LEVEL_WARN, TAG, "handlePlayerError , player is null , mState:" + stateNames.get(state.get()));
            }
            else
            {
                if (msg != null)
                {
                    // This local holds a player type, not an export state.
                    int state = PlayerSwitchHelper.pollPlayerDescId(playerTryList);
                    if (state >= 0)
                    {
                        switchPlayer(state);
                    }
                    else
                    {
                        handleOnError(122, msg.what, msg.arg2);
                    }

                }
            }
        }
    }

    /**
     * The public stop runs this on the caller's thread; message 1000001 runs it on the handler
     * thread. Every path that passes the guard ends in resetState, even after an exception. No
     * listener callback is made.
     */
    private void handleStop()
    {
        if (state.get() == State.IDEL || state.get() == State.COMPLETE)
        {
            Logger.log(FILE_NAME, 0, LEVEL_WARN, TAG, "handle stop, error state: " + stateNames.get(state.get()));
            return;
        }

        try
        {
            if (player == null)
            {
                Logger.log(FILE_NAME, 0, LEVEL_WARN, TAG, "handle stop, mediaPlayer is null !!");
                resetState();
            }
            else
            {
                Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "handle stop , current state :" + stateNames.get(state.get()));
                player.stop();
                player = null;
                resetState();
            }
        }
        catch (Exception e)
        {
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "handle stop, exception happened :" + e.toString());
            Logger.logException(TAG, e);
            resetState();
        }
    }

    /**
     * Quits the handler thread and clears the listener, so no later export callbacks reach the
     * caller. The event listener is kept.
     */
    private void handleRelease() {
        Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "handleRelease, ");
        stopHandlerThread();
        displayView = null;
        context = null;
        videoUrl = null;
        playerInfo = null;
        listener = null;
    }


    /**
     * 向外部通知播放事件
     */
    private void notifyError(int model, int what, int detail) {
        // With no listener set, the error is only logged by the caller.
        if (listener != null) {
            listener.onExportError(model, what, detail);
        }
    }

    /**
     * Reached by message 82. Unless the export is already IDEL or COMPLETE, it resets and calls
     * onExportCancel.
     */
    private void notifyPlaybackStarted() {
        if (state.get() == State.IDEL || state.get() == State.COMPLETE) {
            return;
        }
        resetState();
        if (listener != null) {
            listener.onExportCancel();
        }
    }

    /**
     * 清场
     */
    private void resetState() {
        // In IDEL it only logs, so repeated resets do nothing. Otherwise it stops the player with
        // errors ignored, turns off rendering, drops the try list and sets IDEL last.
        Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "Reset, game over, state :" + stateNames.get(state.get()));
        if (state.get() == State.IDEL)
        {
            Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "Reset, state error  : " + stateNames.get(state.get()));
            return;
        }

        if (player != null)
        {
            try
            {
                player.stop();
            }
            catch (Exception e)
            {
                Logger.log(FILE_NAME, 0, LEVEL_ERROR, TAG, "Reset , exception happened : " + e.toString());
            }

            player = null;
        }

        if (displayView != null) {
            displayView.setRenderEnabled(false);
        }

        // With the list gone, the next setDataSource makes nextPlayerType fetch a fresh list.
        clearPlayerTryList();
        setState(State.IDEL);
    }

    private void clearPlayerTryList()
    {

        if (playerTryList != null)
        {
            Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "clear player list .");
            playerTryList.clear();
            playerTryList = null;
        }
    }

    /**
     * getAndSet returns the previous value for the transition log, for example "PREPARING | ---->
     * | PREPARED".
     */
    private void setState(int newState)
    {
        if (state == null)
        {
            state = new AtomicInteger(newState);
        }

        int old = state.getAndSet(newState);
        Logger.log(FILE_NAME, 0, LEVEL_INFO, TAG, "Set video transcoder state " + stateNames.get(old) + " | ----> | " + stateNames.get(state.get()));
    }

    /**
     * Runs synchronously on the calling thread. Listener exceptions are logged and swallowed so
     * that reporting cannot abort player creation or start.
     */
    private void dispatchEvent(final int event, final int arg1, final int arg2, final String content, final Object extra)
    {
        {
            try
            {
                if (eventListener != null)
                {
                    eventListener.onEvent(event, arg1, arg2, content, extra);
                }
            }
            catch (Exception e)
            {
                Logger.logException(TAG, e);
            }
        }
    }
}
