/*
 * Decodes a video from a URL with a muted player in capture mode and passes each decoded frame to
 * registered listeners, tracked by an atomic state that moves from IDEL through PREPARING and
 * PREPARED to RUNNING. captureByUrl validates input, starts a dedicated HandlerThread, builds a
 * CaptureRequest and opens the player. Player events arrive as Messages on that thread's
 * WorkHandler, which routes them by their what code to the handle methods. Completion, stop,
 * player failures and info failures go through reset(), which stops the player, releases the
 * request, quits the work thread and returns to IDEL before listeners hear of it. Each listener
 * list is guarded by its own monitor.
 */
package com.tencent.moka.mediaplayer.capture;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.CaptureCallbacks;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.logic.PlayInfoListener;
import com.tencent.moka.mediaplayer.logic.PlayerCodeTable;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.player.PlayerFactory;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频截图实现类
 */
public class VideoFrameCapture implements CaptureCallbacks {
	/**
	 * Private message codes for the work handler. They share one switch with the player event
	 * codes and the info codes 900004 and 900005, so their values must not collide with those.
	 */
	private static final int MSG_STOP = 1000001;
	private static final int MSG_RELEASE = 1000002;

	/**
	 * Values held in the state field and used as keys into stateNames for log text. CGIING and
	 * CGIED gate the info path. The other values gate the player path.
	 */
	private static final int STATE_IDEL = 0;
	private static final int STATE_CGIING = 1;
	private static final int STATE_CGIED = 2;
	private static final int STATE_PREPARING = 3;
	private static final int STATE_PREPARED = 4;
	private static final int STATE_RUNNING = 5;
	private static final int STATE_COMPLETE = 6;
	private static final int STATE_RELEASED = 7;

	/**
	 * Codes passed to handleError. errorNames turns them into the string that
	 * ErrorListener.onError receives.
	 */
	private static final int ERROR_DEVICE_UNSUPPORT = 1;
	private static final int ERROR_PARAM = 2;
	private static final int ERROR_STATE = 3;
	private static final int ERROR_GETINFO_FAIL = 4;
	private static final int ERROR_PLAYER_FAIL = 5;

	/**
	 * Created by captureByUrl through createWorkHandler and quit by reset and handleRelease.
	 * stop() uses a non-null workHandler to choose its asynchronous path.
	 */
	private HandlerThread workThread;
	private WorkHandler workHandler;
	private Context context;
	/**
	 * Set by captureByUrl, then released and nulled by reset. The info handlers treat a null
	 * request as a run that was already stopped or released.
	 */
	private CaptureRequest request;
	private IPlayerBase player;

	/**
	 * Atomic so that public calls on the caller's thread and handlers on the work thread each read
	 * the latest value without locking.
	 */
	private AtomicInteger state = new AtomicInteger(STATE_IDEL);
	private Map<Integer, String> stateNames;
	private Map<Integer, String> errorNames;

	/**
	 * Used only to turn numeric codes into names for log messages. It is nulled by handleRelease.
	 */
	private PlayerCodeTable formatter;

	/**
	 * Each list serves as its own lock. The add methods, clearListeners and the notify methods
	 * synchronize on it, and listener callbacks run while that lock is held.
	 */
	private List<CompletionListener> frameListeners;
	private List<PrepareListener> prepareListeners;
	private List<ErrorListener> captureListeners;
	private List<BufferingListener> bufferingListeners;
	private List<SeekListener> seekListeners;
	private List<PlayerStateListener> completeListeners;

	/** 播放器回调接口 */
	private IPlayerBase.PlayerListener playerListener = new IPlayerBase.PlayerListener() {
		@Override
		public void onPositionUpdate(final long msec) {
			// do nothing
		}

		@Override
		public void onFrameData(final byte[] data, final int width, final int height, final int format, final long timestamp) {
			// Only frame delivery is forwarded. The other player callbacks are ignored or answer
			// 0.
			VideoFrameCapture.this.onFrameData(data, width, height, format, timestamp);
		}

		@Override
		public long onQueryLong(final String iKey) {
			// do nothing
			return 0;
		}

		@Override
		public long onSetLong(final String iKey, final byte[] iBuff, final int iOff, final long iSize) {
			// do nothing
			return 0;
		}

		@Override
		public long onQueryInt(final String iKey) {
			// Any integer the player asks for is answered with 0.
			return 0;
		}
	};

	/**
	 * Moves info results onto the work thread. Data goes as message 900004 (arg1 = playId, obj =
	 * VideoInfo) and errors as 900005 (arg1 = playId, arg2 = errCode, obj = detail). A result
	 * arriving in any state other than CGIING is dropped after a log.
	 */
	private PlayInfoListener infoListener = new PlayInfoListener() {

		@Override
		public void onPlayInfoData(final int playId, final VideoInfo data) {
			// State is checked here and again in handlePlayInfoData, because it can change between
			// posting the message and handling it.
			if (state.get() != STATE_CGIING) {
				Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr",
						"onPlayInfoData , state error :" + stateNames.get(state.get()));
				return;
			}

			if (null == workHandler) {
				Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "onPlayInfoData , work handler is null .");
				return;
			}

			// Posting keeps info handling on the same thread as player events, so the two never
			// run at once.
			final Message msg = workHandler.obtainMessage(900004);
			msg.arg1 = playId;
			msg.obj = data;
			workHandler.sendMessage(msg);
		}

		@Override
		public void onPlayInfoError(final int playId, final int errCode, final String detailInfo) {
			if ((state.get() != STATE_CGIING)) {
				Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr",
						"onPlayInfoError , state error :" + stateNames.get(state.get()));
				return;
			}

			if (null == workHandler) {
				Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "onPlayInfoData , work handler is null .");
				return;
			}

			final Message msg = workHandler.obtainMessage(900005);
			msg.arg1 = playId;
			msg.arg2 = errCode;
			msg.obj = detailInfo;
			workHandler.sendMessage(msg);
		}

		@Override
		public void onPlayError(final int playId, final int errCode, final String detailInfo) {
			// Play errors reported here only reach the log. They do not change state.
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "onPlayError id:" + playId);
		}
	};

	/** 构造函数 */
	public VideoFrameCapture() {
		// Order matters. setState logs through stateNames, so initNames must run first, and
		// initListeners must create the lists before anything synchronizes on them.
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "Create VideoFrameCapture .");
		formatter = new PlayerCodeTable();
		initNames();
		initListeners();
		setState(STATE_IDEL);
	}

	// ///////////////////////////////////////////////////////
	//
	// Public methods
	//
	// ///////////////////////////////////////////////////////
	/**
	 * 截帧
	 * 
	 * @param context
	 *            安卓上下文
	 * @param url
	 *            视频播放地址
	 * @param startPosition
	 *            视频开始截帧位置
	 * @param endPosition
	 *            视频结束位置，小于等于0时按0处理
	 */
	public void captureByUrl(final Context context, final String url, final long startPosition, long endPosition) {
		// 参数检测
		if (!checkCaptureParams(context, url, startPosition)) {
			// checkCaptureParams also requires at least one frame listener, so addFrameListener
			// must be called before captureByUrl. ERROR_PARAM does not touch state.
			handleError(ERROR_PARAM);
			return;
		}

		// 设备不支持，回调错误信息
		if (!isDeviceSupported(context)) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "capture by url , device unsupported !");
			handleError(ERROR_DEVICE_UNSUPPORT);
			return;
		}

		// 截帧状态检测
		if (state.get() != STATE_IDEL) {
			// Only IDEL is accepted, so a new capture must wait until stop, completion or an error
			// has reset the instance. An instance in RELEASED is also rejected here.
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr",
					"capture by url , state error , state :" + stateNames.get(state.get()));
			handleError(ERROR_STATE);
			return;
		}

		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "capture by url | url :" + url
				+ " | start position : " + startPosition + " | skip end position :" + endPosition);

		// This must happen before createPlayer, because the player factory receives workHandler as
		// the target for player events. Any earlier work thread is quit first.
		createWorkHandler();
		this.context = context;
		// 结束位置小于等于0时，统一为0
		endPosition = (endPosition <= 0 ? 0 : endPosition);
		request = new CaptureRequest(url, startPosition, endPosition);
		// The URL path jumps straight to PREPARING and skips the CGIING and CGIED states of the
		// info path. handlePrepared accepts only PREPARING.
		setState(STATE_PREPARING);

		// 创建播放器并打开url
		if (!createPlayer()) {
			// A player that cannot be created is reported with the unsupported-device code, not
			// the player-failure code.
			handleError(ERROR_DEVICE_UNSUPPORT);
			return;
		}
		try {
			Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "open player | url :"
					+ url + " | start position : " + request.getStartPosition() + " | end position :" + request.getEndPosition());

			// No backup URL list is passed here, unlike captureWithVideoInfo. An exception becomes
			// ERROR_PLAYER_FAIL, whose reset takes state from PREPARING back to IDEL and quits the
			// new work thread.
			player.open(request.getUrl(), null, request.getStartPosition(), request.getEndPosition());
		} catch (Exception e) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "capture by url ,open error: " + e.toString());
			handleError(ERROR_PLAYER_FAIL);
			return;
		}
	}

	/**
	 * 开始截帧
	 */
	public void start() {
		// start() is called either by handlePrepared on the work thread, when no prepare listener
		// exists, or by the caller after onPrepared. Calling it again while RUNNING calls
		// player.start once more.
		if (state.get() != STATE_PREPARED && state.get() != STATE_RUNNING) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "start, error state: "
					+ stateNames.get(state.get()));
			return;
		}
		if (player == null) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "start, mediaPlayer is null now !");
			return;
		}
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "Start , state :"
				+ stateNames.get(state.get()));

		// State becomes RUNNING before player.start, so frames delivered straight away already
		// pass the RUNNING check in onFrameData.
		setState(STATE_RUNNING);
		try {
			player.start();
		} catch (Exception e) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "start, exception happened: "
					+ e.toString());
			// Exceptions from this stop are ignored. handleError then runs reset, which stops the
			// player once more before dropping it.
			try {
				player.stop();
			} catch (Exception ex) {
	
			}
			handleError(ERROR_PLAYER_FAIL);
			return;
		}
	}

	/**
	 * 停止截帧
	 */
	public void stop() {
		// There is nothing to stop in these states. A stop from any other state, including
		// PREPARING, is accepted.
		if (state.get() == STATE_IDEL || state.get() == STATE_COMPLETE || state.get() == STATE_RELEASED) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "Stop, error state: "
					+ stateNames.get(state.get()));
			return;
		}
		// With a work thread present, the stop is queued and run by handleStop after any messages
		// already waiting. stop() therefore returns before the player has stopped.
		if (null != workHandler) {
			Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "Stop , async , current state :"
					+ stateNames.get(state.get()));

			final Message msg = workHandler.obtainMessage(MSG_STOP);
			workHandler.sendMessage(msg);
		} else {
			Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "Stop , sync,  current state :"
					+ stateNames.get(state.get()));

			// The synchronous path mirrors handleStop but runs on the caller's thread.
			if (null == player) {
				Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "Stop, mediaPlayer is null !!");
				reset();
				return;
			}
			try {
				player.stop();
			} catch (final Exception e) {
				Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "Stop, exception happened :"
						+ e.toString());
			} finally {
				reset();
			}
		}
	}

	/**
	 * 跳转到指定位置
	 * 
	 * @param position
	 *            指定跳转位置
	 */
	public void seekTo(final int position) {
		// The public seek always uses the non-accurate mode.
		this.seekWithAccuracy(position, false);
	}

	/**
	 * 可配置是否精确seek
	 * 
	 * @param position
	 *            指定跳转位置
	 * @param isAccurate
	 *            是否精确seek
	 */
	private void seekWithAccuracy(final int position, final boolean isAccurate) {
		// Seeking is allowed only after preparation. Its completion arrives later as player event
		// 1 and is handled by handleSeekComplete.
		if (state.get() != STATE_RUNNING && state.get() != STATE_PREPARED) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "SeekTo, state error: "
					+ stateNames.get(state.get()));
			return;
		}
		if (player == null) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "SeekTo, mediaPlayer is null .");
			return;
		}
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "SeekTo | state: "
				+ stateNames.get(state.get()) + " | position : " + position + " | isAccurate: " + isAccurate);
		try {
			// The second argument picks between two player seek modes based on isAccurate. A
			// failed seek is only logged and reaches no error listener.
			player.seekTo(position, isAccurate ? 18 : 2);
		} catch (final Exception exception) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "SeekTo, Exception happened: "
					+ exception.toString());
		}
	}

	// ///////////////////////////////////////////////////////
	//
	// 注册监听
	//
	// ///////////////////////////////////////////////////////
	/**
	 * 注册关键帧监听器
	 * 
	 * @param listener
	 *            关键帧广播接口
	 * @return 是否注册成功
	 */
	public boolean addFrameListener(final CompletionListener listener) {
		// Returns false for null or for a listener already in the list, as judged by contains, so
		// each listener receives each frame once.
		boolean result = false;
		if (null != listener) {
			synchronized (frameListeners) {
				if (!frameListeners.contains(listener)) {
					frameListeners.add(listener);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 注册截帧错误监听器
	 * 
	 * @param listener
	 *            截帧错误广播接口
	 * @return 是否注册成功
	 */
	public boolean addCaptureListener(final ErrorListener listener) {
		boolean result = false;
		if (null != listener) {
			synchronized (captureListeners) {
				if (!captureListeners.contains(listener)) {
					captureListeners.add(listener);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 注册截帧完成监听器
	 * 
	 * @param listener
	 *            截帧完成广播接口
	 * @return 是否注册成功
	 */
	public boolean addCompleteListener(final PlayerStateListener listener) {
		boolean result = false;
		if (null != listener) {
			synchronized (completeListeners) {
				if (!completeListeners.contains(listener)) {
					completeListeners.add(listener);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Each list is cleared under its own lock, one after another. Only handleRelease calls this.
	 */
	private void clearListeners() {
		synchronized (completeListeners) {
			completeListeners.clear();
		}
		synchronized (frameListeners) {
			frameListeners.clear();
		}
		synchronized (prepareListeners) {
			prepareListeners.clear();
		}
		synchronized (seekListeners) {
			seekListeners.clear();
		}
		synchronized (bufferingListeners) {
			bufferingListeners.clear();
		}
		synchronized (captureListeners) {
			captureListeners.clear();
		}
	}

	// ///////////////////////////////////////////////////////
	//
	// 广播回调
	//
	// ///////////////////////////////////////////////////////
	private void notifyPrepared() {
		// onPrepared runs while prepareListeners is locked.
		synchronized (prepareListeners) {
			for (final PrepareListener listener : prepareListeners) {
				listener.onPrepared(this);
			}
		}
	}

	/**
	 * Runs on whatever thread calls the player listener. Any thread calling addFrameListener waits
	 * until the loop ends.
	 */
	private void dispatchFrame(final byte[] imageBuffer, final int width, final int height, final int imageFormat, final int screenRotation,
			final long timeMillis) {
		synchronized (frameListeners) {
			for (final CompletionListener listener : frameListeners) {
				listener.onFrame(imageBuffer, width, height, imageFormat, screenRotation, timeMillis);
			}
		}
	}

	private void notifyBufferingStart() {
		synchronized (bufferingListeners) {
			for (final BufferingListener listener : bufferingListeners) {
				listener.onBufferingStart(this);
			}
		}
	}

	private void notifyBufferingEnd() {
		synchronized (bufferingListeners) {
			for (final BufferingListener listener : bufferingListeners) {
				listener.onBufferingEnd(this);
			}
		}
	}

	private void notifySeekComplete() {
		synchronized (seekListeners) {
			for (final SeekListener listener : seekListeners) {
				listener.onSeekComplete(this);
			}
		}
	}

	private void notifyComplete() {
		synchronized (completeListeners) {
			for (final PlayerStateListener listener : completeListeners) {
				listener.onComplete(this);
			}
		}
	}

	/**
	 * The message string comes from errorNames. A code missing from that map would give a null
	 * string.
	 */
	private void notifyError(final int code) {
		synchronized (captureListeners) {
			for (final ErrorListener listener : captureListeners) {
				listener.onError(this, code, errorNames.get(code));
			}
		}
	}

	// ///////////////////////////////////////////////////////
	//
	// 1.设置状态
	// 2.事件分发方法，两个namemap，回调数组 功能各自独立
	//
	// ///////////////////////////////////////////////////////
	private void setState(final int value) {
		if (null == state) {
			state = new AtomicInteger(value);
		}

		// getAndSet returns the previous value for the log line. For example, moving from 3 to 4
		// logs "PREPARING | ----> | PREPARED".
		final int prevValue = state.getAndSet(value);
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "Set video capture state "
				+ stateNames.get(prevValue) + " | ----> | " + stateNames.get(state.get()));
	}

	private void initListeners() {
		frameListeners = new ArrayList<CompletionListener>();
		prepareListeners = new ArrayList<PrepareListener>();
		captureListeners = new ArrayList<ErrorListener>();
		bufferingListeners = new ArrayList<BufferingListener>();
		seekListeners = new ArrayList<SeekListener>();
		completeListeners = new ArrayList<PlayerStateListener>();
	}

	// ///////////////////////////////////////////////////////
	//
	// 工具方法
	// 1.状态、错误的可读性转换，
	// 2.播放器初始化
	//
	// ///////////////////////////////////////////////////////
	private void initNames() {
		// The names appear only in logs and, for errors, in the onError message.
		stateNames = new HashMap<Integer, String>(7);
		stateNames.put(STATE_IDEL, "IDEL");
		stateNames.put(STATE_CGIING, "CGIING");
		stateNames.put(STATE_CGIED, "CGIED");
		stateNames.put(STATE_PREPARING, "PREPARING");
		stateNames.put(STATE_PREPARED, "PREPARED");
		stateNames.put(STATE_RUNNING, "RUNNING");
		stateNames.put(STATE_COMPLETE, "COMPLETE");
		stateNames.put(STATE_RELEASED, "RELEASED");

		errorNames = new HashMap<Integer, String>();
		errorNames.put(ERROR_DEVICE_UNSUPPORT, "CAPTURE_UNSUPPORT_ERROR");
		errorNames.put(ERROR_PARAM, "CAPTURE_PARAM_ERROR");
		errorNames.put(ERROR_STATE, "CAPTURE_STATE_ERROR");
		errorNames.put(ERROR_GETINFO_FAIL, "CAPTURE_CGI_ERROR");
		errorNames.put(ERROR_PLAYER_FAIL, "CAPTURE_PLAYER_ERROR");
	}

	/**
	 * Returns false only if the factory throws. The settings after that point run unguarded.
	 */
	private boolean createPlayer() {
		try {
			// The player reports its events to workHandler, which is why createWorkHandler must
			// run first.
			player = PlayerFactory.createFallbackPlayer(context, workHandler, null);
		} catch (Exception e) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "create soft self player fail, notify error !");
			return false;
		}
		// Muted, frame-output, capture-mode playback with playerListener receiving each frame.
		// Every capture builds a new player this way.
		player.setOutputMute(true);
		player.setVideoFrameOutput(true);
		player.setPlayerListener(playerListener);
		player.setCaptureMode(true);
		player.setConfig(56, String.valueOf(1));
		// The configured timeout is multiplied by 1000 before being passed as text, so 30 becomes
		// "30000". The numeric keys are passed to the player exactly as they stand.
		player.setConfigValues(45, String.valueOf(MediaPlayerConfig.PlayerConfig.max_play_timeout * 1000),
				String.valueOf(MediaPlayerConfig.PlayerConfig.max_retry_times), null);
		player.setConfig(1, String.valueOf(MediaPlayerConfig.PlayerConfig.min_buffering_time));
		player.setConfig(2, String.valueOf(MediaPlayerConfig.PlayerConfig.max_buffering_time));
		player.setConfig(6, String.valueOf(MediaPlayerConfig.PlayerConfig.primary_url_retry_times));
		player.setConfig(7, String.valueOf(MediaPlayerConfig.PlayerConfig.bak_url_retry_times));
		player.setConfig(8, String.valueOf(MediaPlayerConfig.PlayerConfig.max_retry_times_once));
		// These three keys are sent only when the configuration enables them. Otherwise the player
		// keeps its own values.
		if (MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking > 0) {
			player.setConfig(21, String.valueOf(MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking));
		}

		if (MediaPlayerConfig.PlayerConfig.hls_keep_alive) {
			player.setConfig(31, String.valueOf(1));
		}

		if (MediaPlayerConfig.PlayerConfig.is_calculate_sample_diff) {
			player.setConfig(40, String.valueOf(1));
		}

		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "create soft player success , set all params complete .");
		return true;
	}

	// ///////////////////////////////////////////////////////
	//
	// Work thread methods
	//
	// ///////////////////////////////////////////////////////
	private void createWorkHandler() {
		// Releasing first means a repeated capture never leaves an older thread running.
		// HandlerThread.getLooper blocks until the new thread's looper is ready.
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "create new work handler , first release it");
		releaseWorkHandler();
		workThread = new HandlerThread("TVK_VideoFrameCapture");
		workThread.start();
		workHandler = new WorkHandler(workThread.getLooper());
	}

	private void releaseWorkHandler() {
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "release work handler");
		if (null != workHandler) {
			// Pending messages are removed before quitting, so queued events from the old run are
			// never handled. When reset runs on this thread, the current message still finishes
			// before the loop ends.
			workHandler.removeCallbacksAndMessages(null);
			if (null != workThread.getLooper()) {
				workHandler.getLooper().quit();
			}
		}
		if (null != workThread) {
			workThread.quit();
		}
	}

	/**
	 * Runs every player event, info result and stop or release request on the single work thread,
	 * so their handlers never overlap each other.
	 */
	private class WorkHandler extends Handler {

		public WorkHandler(final Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == MSG_STOP) {
				Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "capture, msg arrives: STOP");
			} else if (msg.what == MSG_RELEASE) {
				Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "capture, msg arrives: RELEASE");
			} else if (msg.what != 27) {
				// Every message except what 27 is logged. Codes that match no case below are
				// logged and otherwise ignored.
				Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr",
						"capture, msg arrives: " + formatter.getCodeName(1, msg.what) + ", value: " + msg.what + ", arg1: "
						+ msg.arg1 + ", arg2: " + msg.arg2);
			}

			// 0 means completion, 1 seek completion, 2 prepared, and 21 and 22 the start and end
			// of buffering, as the handlers they call show.
			switch (msg.what) {
			case 0: {
				handleComplete();
				break;
			}

			case 1: {
				handleSeekComplete();
				break;
			}

			case 2: {
				handlePrepared();
				break;
			}

			case 21:
			case 22: {
				handleBuffering(msg.what);
				break;
			}

			// All of these player codes map to ERROR_PLAYER_FAIL, which tears the capture down and
			// notifies listeners.
			case 2000:
			case 2001:
			case 2005:
			case 2006:
			case 2007:
			case 2011:
			case 2012:
			case 2013:
			case 2041:
			case 2042: {
				handleError(ERROR_PLAYER_FAIL);
				break;
			}

			// The playId and VideoInfo packed by infoListener are unpacked here.
			case 900004: {
				handlePlayInfoData(msg.arg1, (VideoInfo) msg.obj);
				break;
			}
			case 900005: {
				handlePlayInfoError(msg.arg1, msg.arg2, (String) msg.obj);
				break;
			}

			// Runs the stop that stop() queued.
			case MSG_STOP: {
				handleStop();
				break;
			}

			case MSG_RELEASE: {
				handleRelease();
				break;
			}
			}
		}
	}

	/**
	 * Holds the URL and positions for one capture. It also holds a play manager and request id
	 * that the info path reads. The URL path never sets the manager, so there it stays null.
	 */
	private class CaptureRequest {
		private Context context;
		private String url;
		private long startPosition;
		private long endPosition;

		private TVK_UserInfo userInfo;
		private TVK_PlayerVideoInfo playerVideoInfo;
		private int type = 1;

		private IPlayManager playManager;
		private int requestId;
		private int playState;
		private String playbackUrl;

		public CaptureRequest(final String url, final long startPosition, final long endPosition) {
			this.url = url;
			this.startPosition = startPosition;
			this.endPosition = endPosition;

			userInfo = new TVK_UserInfo();
		}

		public String getUrl() {
			return url;
		}

		public long getStartPosition() {
			return startPosition;
		}

		public long getEndPosition() {
			return endPosition;
		}

		public IPlayManager getPlayManager() {
			return playManager;
		}

		public int getRequestId() {
			return requestId;
		}

		/**
		 * A present manager's request is stopped with the current id before that id is zeroed
		 * below. Every field is then cleared.
		 */
		public void release() {
			if (null != playManager) {
				playManager.stopPlay(getRequestId());
				playManager.setPlayListener(null);
				playManager = null;
			}

			context = null;
			url = null;
			userInfo = null;
			playerVideoInfo = null;
			playbackUrl = null;
			startPosition = 0;
			endPosition = 0;
			playState = 0;
			requestId = 0;
		}
	}

	/**
	 * Checks run in order and the first failure is logged. For example, start position -1 fails,
	 * while 0 passes. TextUtils.isEmpty rejects both null and an empty URL.
	 */
	private boolean checkCaptureParams(final Context context, final String url, final long startPosition) {
		boolean result = false;
		if (context == null) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "capture by url , context can't be null !");
		} else if (TextUtils.isEmpty(url)) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "capture by url , url can't be null !");
		} else if (startPosition < 0) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr",
					"capture by url, start position can't less than 0L !");
		} else {
			// At least one frame listener is required, since without one the decoded frames would
			// go nowhere.
			synchronized (frameListeners) {
				if (frameListeners.isEmpty()) {
					Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr",
							"capture by url , must set a onCaptureFrameOutListener !");
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Runs on the work thread right after handlePlayInfoData sets CGIED. It builds the main URL
	 * and backup list from the play manager for the current request id, then opens the player with
	 * both.
	 */
	private void captureWithVideoInfo(final VideoInfo info) {
		if (state.get() != STATE_CGIED) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "captureWithGetRet error state: "
					+ stateNames.get(state.get()));
			return;
		}
		if (null == request) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr",
					"captureWithGetRet , request param is null now , maybe stop called or release called .");
			return;
		}

		if (null == request.getPlayManager()) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr",
					"captureWithGetRet , download proxy is null now , may be reset by stop or release called .");
			return;
		}

		// The format code computed two lines below is used only for the log.
		String url = request.getPlayManager().buildPlayURLMP4(request.getRequestId(), false);
		final String[] vecUrls = request.getPlayManager().buildPlayURLMP4Back(request.getRequestId());
		final int formatType = PlayerUtils.getVideoFormat(info);
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr",
				"captureWithGetRet, Open PlayerCore finally...| format="
						+ formatter.getCodeName(2, formatType) + " | definition :"
						+ info.getCurrentDefinition().getName() + " | startPos=" + request.getStartPosition() + " | ishevc=" + info.isHevc() + " | url="
						+ url);

		if (TextUtils.isEmpty(url)) {
			// An empty URL is treated as an info failure. handlePlayInfoError accepts CGIED, so
			// this ends in ERROR_GETINFO_FAIL and a reset.
			handlePlayInfoError(request.getRequestId(), 10005, "");
			return;
		}

		// PREPARING is set before createPlayer so that the prepared event is accepted by
		// handlePrepared.
		setState(STATE_PREPARING);
		if (!createPlayer()) {
			handleError(ERROR_DEVICE_UNSUPPORT);
			return;
		}

		// An open failure follows the same path as in captureByUrl.
		try {
			// 打开Url
			player.open(url, vecUrls, request.getStartPosition(), request.getEndPosition());
		} catch (Exception e) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "capture by vid ,open error: "
					+ e.toString());
			handleError(ERROR_PLAYER_FAIL);
			return;
		}
	}

	// ///////////////////////////////////////////////////////
	//
	// Public static methods
	//
	// ///////////////////////////////////////////////////////
	/**
	 * 检测设备是否支持截图
	 * 
	 * @param context
	 *            系统上下文
	 * @return true如果设备支持截图返回true, false如果设备不支持截图返回false
	 */
	public static boolean isDeviceSupported(Context context) {
		// Static, so callers can check support before creating an instance.
		return PlayerUtils.isCaptureSupported(context);
	}

	// ///////////////////////////////////////////////////////
	//
	// 播放器事件处理
	//
	// ///////////////////////////////////////////////////////
	private void handlePrepared() {
		// Accepted only from PREPARING. A repeated prepared event after the state has moved on is
		// logged and ignored.
		if (state.get() != STATE_PREPARING) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handlePrepared, state error: "
					+ stateNames.get(state.get()));
			return;
		}
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handle prepared .");
		setState(STATE_PREPARED);
		// Without a prepare listener, playback starts at once. Otherwise listeners must call
		// start() themselves. start() and notifyPrepared run inside this lock, and re-entering the
		// same monitor is allowed in Java.
		synchronized (prepareListeners) {
			if (prepareListeners.isEmpty()) {
				Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr",
						"handlePrepared, have no prepared listener , start directly . ");
				start();
			} else {
				notifyPrepared();
			}
		}
	}

	/**
	 * A completion after stop or a reset finds IDEL and is ignored.
	 */
	private void handleComplete() {
		if ((state.get() == STATE_IDEL) || (state.get() == STATE_COMPLETE) || (state.get() == STATE_RELEASED)) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handleComplete, state error: "
					+ stateNames.get(state.get()));
			return;
		}
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handle complete .");
		// COMPLETE passes reset's state check, so the player is stopped, the request released and
		// state set to IDEL before onComplete runs.
		setState(STATE_COMPLETE);
		reset();
		notifyComplete();
	}

	/**
	 * Handles player event 1. It is accepted in the same states where seekWithAccuracy allows a
	 * seek.
	 */
	private void handleSeekComplete() {
		if (state.get() != STATE_RUNNING && state.get() != STATE_PREPARED) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handleSeekComplete, state error: "
					+ stateNames.get(state.get()));
			return;
		}
		notifySeekComplete();
	}

	/**
	 * Buffering events are passed on only while RUNNING, so those arriving during preparation are
	 * dropped.
	 */
	private void handleBuffering(final int what) {
		if (state.get() != STATE_RUNNING) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handleBuffering, state error: "
					+ stateNames.get(state.get()));
			return;
		}
		if (what == 21) {
			Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handleStartBuffering");
			notifyBufferingStart();
		} else if (what == 22) {
			Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handleEndOfBuffering");
			notifyBufferingEnd();
		}
	}

	/**
	 * Called from public methods on the caller's thread and from the work handler, so onError may
	 * arrive on either thread.
	 */
	private void handleError(final int error) {
		Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "handleOnError, error : "
				+ errorNames.get(error));

		// Only ERROR_PLAYER_FAIL and ERROR_GETINFO_FAIL tear the capture down before notifying. Every
		// other code only notifies and leaves the state and player as they are.
		if (error == ERROR_PLAYER_FAIL) {
			// Player failures stop and drop the player and quit the work thread, ending in IDEL.
			handlePlayerError();
			notifyError(error);
		} else if (error == ERROR_GETINFO_FAIL) {
			// reset runs from CGIING or CGIED and leaves IDEL before listeners are told.
			reset();
			notifyError(error);
		} else {
			notifyError(error);
		}
	}

	/**
	 * Frames are dropped unless RUNNING, for example while PREPARED before start, or after a stop.
	 */
	private void onFrameData(final byte[] data, final int width, final int height, final int format, final long timeMillis) {
		if (state.get() != STATE_RUNNING) {
			return;
		}
		// Rotation is always passed as 0. The timestamp uses integer division, so 2,500,999
		// becomes 2500.
		dispatchFrame(data, width, height, format, 0, timeMillis / 1000);
	}

	// ///////////////////////////////////////////////////////
	//
	// Process methods
	// 1.播放器错误处理
	// 2.VideoInfo回调处理，回调成功后开始播放
	// 3.回调停止，重置
	//
	// ///////////////////////////////////////////////////////
	private void handlePlayerError() {
		// Errors arriving after a stop or reset find IDEL and skip the reset. handleError still
		// notifies listeners.
		if (state.get() == STATE_IDEL || state.get() == STATE_COMPLETE || state.get() == STATE_RELEASED) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handlePlayerError, state error: "
					+ stateNames.get(state.get()));
			return;
		}
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr",
				"handlePlayerError , current mMgrState: " + stateNames.get(state.get()));

		reset();
	}

	/**
	 * Runs on the work thread for message 900004.
	 */
	private void handlePlayInfoData(final int playId, final VideoInfo data) {
		if (state.get() != STATE_CGIING) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr",
					"handleOnPlayInfoData , error state :" + stateNames.get(state.get()) + ", do nothing !");
			return;
		}
		if (null == request) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr",
					"handleOnPlayInfoData , request param is null now , maybe stop called or release called .");
			return;
		}
		// Results whose id does not match the current request belong to an earlier request and are
		// dropped.
		if (request.getRequestId() != playId) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr",
					"handleOnPlayInfoData , CGI ID not equal , requestId:" + request.getRequestId() + ",returnId:" + playId);
			return;
		}

		// Missing data is handled as an info error with code 10005 and ends in ERROR_GETINFO_FAIL.
		if (null == data) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr",
					"handleOnPlayInfoData , data is null , notify error .");
			handlePlayInfoError(playId, 10005, "");
			return;
		}

		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "process info data, state: "
				+ stateNames.get(state.get()) + " playId: " + playId + ", data is null : " + (null == data));
		// CGIED must be set before the next call, which accepts no other state.
		setState(STATE_CGIED);
		captureWithVideoInfo(data);
	}

	/**
	 * Runs for message 900005, and also directly for empty data or an empty URL.
	 */
	private void handlePlayInfoError(final int playId, final int errCode, final String detailInfo) {
		Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handleOnPlayInfoError (playId:"
				+ playId + ", errorCode:-" + errCode + "-" + formatter.getCodeName(5, errCode) + ")");

		// CGIED is accepted as well, because captureWithVideoInfo reports an empty URL after the
		// state has already moved to CGIED.
		if (state.get() != STATE_CGIING && state.get() != STATE_CGIED) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr",
					"handleOnPlayInfoError , error state :" + stateNames.get(state.get()));
			return;
		}
		if (null == request) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr",
					"handleOnPlayInfoError , request params is null ,may be stop or release called .");
			return;
		}
		if (request.getRequestId() != playId) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr",
					"handleOnPlayInfoError , CGI ID not equal , requestId:" + request.getRequestId() + ",returnId:" + playId);
			return;
		}

		handleError(ERROR_GETINFO_FAIL);
	}

	/**
	 * Handles stop requests taken from the work handler's queue.
	 */
	private void handleStop() {
		if (state.get() == STATE_IDEL || state.get() == STATE_COMPLETE || state.get() == STATE_RELEASED) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "handle stop, error state: "
					+ stateNames.get(state.get()));
			return;
		}

		if (null == player) {
			Logger.log("VideoFrameCapture.java", 0, 20, "MediaPlayerMgr", "handle stop, mediaPlayer is null !!");
			reset();
			return;
		}

		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handle stop , current state :"
				+ stateNames.get(state.get()));
		// finally makes sure reset runs even if stop throws. reset calls stop once more, logs any
		// exception and quits this thread's looper.
		try {
			player.stop();
		} catch (final Exception e) {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "handle stop, exception happened :"
					+ e.toString());
		} finally {
			reset();
		}
	}

	/**
	 * Handles message MSG_RELEASE.
	 */
	private void handleRelease() {
		Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "handleRelease");
		// reset must run before RELEASED is set, because reset does nothing in RELEASED and would
		// then leave the player and request in place.
		reset();
		setState(STATE_RELEASED);

		clearListeners();
		releaseWorkHandler();

		context = null;
		formatter = null;
	}

	/**
	 * Does nothing in IDEL or RELEASED, so a second call after a successful reset only logs. From
	 * any other state it ends in IDEL.
	 */
	private void reset() {
		if (state.get() != STATE_IDEL && state.get() != STATE_RELEASED) {
			Logger.log("VideoFrameCapture.java", 0, 40, "MediaPlayerMgr", "Reset |  state :"
					+ stateNames.get(state.get()) + " | player stop | request params released .");

			// 清理播放器
			if (null != player) {
				try {
					// Exceptions are logged and the player is dropped anyway, so it is never
					// reused.
					player.stop();
				} catch (final Exception e) {
					Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "Reset , exception happened : "
							+ e.toString());
				}

				player = null;
			}

			// 清理参数
			if (null != request) {
				// Releasing stops any play-manager request and clears the stored URL and
				// positions.
				request.release();
				request = null;
			}

			// When called from a handler, this quits the current thread's looper, so the work
			// thread ends after the current message.
			releaseWorkHandler();
			setState(STATE_IDEL);
		} else {
			Logger.log("VideoFrameCapture.java", 0, 10, "MediaPlayerMgr", "Reset, state error  : "
					+ stateNames.get(state.get()));
		}
	}

}
