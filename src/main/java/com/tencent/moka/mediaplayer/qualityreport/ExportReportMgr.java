/*
 * Collects quality data for an export (recording and transcoding) from player events and sends one
 * finish report to a stat service. onEvent runs on the caller's thread and maps event types to
 * internal message ids; sendEvent then queues them to a handler on a dedicated HandlerThread. That
 * handler is what writes the shared baseInfo, exportConfig, exportResult, playStats and timing
 * fields, so updates happen one at a time in queue order. A flow id message resets all state for a
 * new flow, login and config messages fill it, and the finish message drops any disk-cached report
 * for the flow before building and sending the live one.
 */
package com.tencent.moka.mediaplayer.qualityreport;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.report.ReportBuilder;
import com.tencent.moka.mediaplayer.report.StatReportConfig;
import com.tencent.moka.mediaplayer.report2.ReportSink;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.odk.player.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 
 * 录制转码上报
 * 
 */
public class ExportReportMgr implements ReportSink, PlayerEventListener {
	/**
	 * Used to read the network type and app version and to track events with the stat service.
	 */
	private Context context;

	/**
	 * While true, sendEvent queues nothing, so every incoming event is dropped after logging.
	 */
	private boolean sendDisabled = false;
	/**
	 * fillBaseInfo copies this counter into baseInfo.seq and then increments it, so the first fill
	 * gives seq 0 and leaves the counter at 1.
	 */
	private int sequence = 0;

	/**
	 * Started in the constructor; its looper runs ExportEventHandler, which keeps all state
	 * changes on one thread.
	 */
	private HandlerThread syncThread;
	private ExportEventHandler syncHandler;

	/**
	 * Created lazily by sendReport for reports that are kept for disk instead of being sent.
	 */
	private ArrayList<Properties> pendingReports = null;

	private boolean reportEnabled = false;

	/**
	 * elapsedRealtime at which the current exporting segment started, or 0 when no segment is
	 * open; totalPlayTime sums closed segments in milliseconds.
	 */
	private long playStartTime = 0;
	private long totalPlayTime = 0;

	/**
	 * updatePlayTime adds time only after the status has left PRAPARING and PREPARED; the
	 * exporting message sets PLAYING.
	 */
	private EXPORT_PLAYER_STATUS playerStatus = EXPORT_PLAYER_STATUS.PRAPARING;

	private BaseInfo baseInfo = new BaseInfo();
	private ExportResult exportResult = new ExportResult();
	private PlayStats playStats = new PlayStats();
	private ExtraInfo extraInfo = new ExtraInfo();
	private ExportConfig exportConfig = new ExportConfig();
	/**
	 * Empty until a set-flow message arrives; while it is empty, no disk cache entry is removed
	 * and no report is added to pendingReports.
	 */
	private String flowId = "";

	private int errorCode = -1;

	/**
	 * The thread must be started before getLooper, because getLooper returns null for a thread
	 * that has not started.
	 */
	public ExportReportMgr(Context context) {
		this.context = context;
		sequence = 0;
		this.syncThread = new HandlerThread("TVK_ExportReportSyncThread");
		this.syncThread.start();
		this.syncHandler = new ExportEventHandler(this.syncThread.getLooper());
	}

	/**
	 * Runs on the handler thread through fillLoginInfo and takes a snapshot of the device and app
	 * info for later reports.
	 */
	private void fillBaseInfo() {
		baseInfo.seq = this.sequence++;
		baseInfo.guid = TencentVideo.getStaGuid();
		baseInfo.networkType = NetworkUtil.getNetworkType(context);
		baseInfo.device = Build.MODEL;
		baseInfo.osVersion = String.format("android %s", Build.VERSION.RELEASE);

		baseInfo.confid = TencentVideo.getConfid();
		// The platform string is parsed with 0 as the fallback argument.
		baseInfo.platform = NumberParser.parseInt(PlayerUtils.getPlatform(), 0);
		baseInfo.playerVersion = PlayerUtils.getPlayerVersion();
		if (!TextUtils.isEmpty(baseInfo.playerVersion)
				&& baseInfo.playerVersion.contains("V")) {
			// replace removes every uppercase V, so "V12" becomes "12".
			baseInfo.playerVersion = baseInfo.playerVersion.replace("V", "");
		}
		baseInfo.appVersion = NetworkUtil.getAppVersionName(context);
		if (!TextUtils.isEmpty(baseInfo.appVersion)
				&& baseInfo.appVersion.contains("V")) {
			baseInfo.appVersion = baseInfo.appVersion.replace("V", "");
		}

	}

	/**
	 * Returns at once; the handler processes messages later on the sync thread, in the order they
	 * were queued.
	 */
	public void sendEvent(int id, Object params) {
		Logger.printTag("ExportReportMgr.java", 0, 40, "MediaPlayerMgr", "inform, id=" + id
				+ ", params:" + ((params != null) ? params.toString() : "null"));

		if (!sendDisabled) {
			Message msg = Message.obtain();
			msg.what = id;
			msg.obj = params;
			syncHandler.sendMessage(msg);
		}
	}

	/**
	 * baseInfo.seq is incremented for each report, so reports within one flow carry consecutive
	 * numbers. The network value is computed again at report time instead of being taken from
	 * baseInfo, and the platform is sent as the raw string.
	 */
	private void fillCommonParams(final ReportBuilder report,
			final int moduleType) {
		report.put("seq", baseInfo.seq++);
		report.put("step", moduleType);

		report.put("loginid", baseInfo.loginId);
		report.put("loginex", baseInfo.loginEx);
		report.put("logintype", baseInfo.loginType);
		report.put("guid", baseInfo.guid);
		report.put("network",
				getNetworkType(this.context));
		report.put("device", baseInfo.device);
		report.put("osver", baseInfo.osVersion);
		report.put("appver", baseInfo.appVersion);
		report.put("playerver", baseInfo.playerVersion);
		report.put("confid", baseInfo.confid);
		report.put("platform", PlayerUtils.getPlatform());

		report.put("flowid", flowId);
	}

	/**
	 * Any event type without a case returns without posting, so only the listed types reach the
	 * handler.
	 */
	@Override
	public void onEvent(int eventType, int arg1, int arg2, String dataStr,
			Object dataObj) {
		// Events 6005 to 6007 keep the export finish message.
		int nMsgId = SYNC_HANDLER_ID_EXPORT_FINISH_EXPORT;
		Object objMsg = dataObj;
		switch (eventType) {
		case 5300:
			// Checked on the caller's thread, then stored on the sync thread. Throws if dataObj is
			// not an Integer, and null fails on unboxing.
			HashMap<String, Object> decodeParams = new HashMap<String, Object>();
			// The value is wrapped under "decode_mode" so that fillExportConfig can treat it like
			// any other config map.
			decodeParams.put("decode_mode", Integer.valueOf((Integer) dataObj));
			objMsg = decodeParams;
			nMsgId = SYNC_HANDLER_ID_EXPORT_CONFIG;
			break;

		case 6000:
			nMsgId = SYNC_HANDLER_ID_FILL_LOGIIN_INFO;
			break;

		case 6001:
			// The timestamp is taken on the caller's thread at event time, so a delay in the queue
			// does not shift the start time stored by the handler.
			objMsg = System.currentTimeMillis();
			nMsgId = SYNC_HANDLER_ID_EXPORT_START_EXPORT;
			break;

		case 6002:
			((HashMap<String, Object>) objMsg).put("etime", System.currentTimeMillis());
			nMsgId = SYNC_HANDLER_ID_EXPORT_STOP_EXPORT;
			break;

		case 6003:
			nMsgId = SYNC_HANDLER_ID_EXPORT_STORAGE_RESTRICTED;
			break;

		case 6004:
			nMsgId = SYNC_HANDLER_ID_EXPORT_EXPORTING;
			break;

		case 6005:
		case 6006:
		case 6007:
			break;

		case 6008:
			nMsgId = SYNC_HANDLER_ID_EXPORT_CONFIG;
			break;

		case 6100:
			nMsgId = SYNC_HANDLER_ID_SET_FLOWID;
			break;

		default:
			return;
		}

		// Send message.
		if (nMsgId > 0) {
			sendEvent(nMsgId, objMsg);
		}
	}

	/**
	 * With null user info, only the base info is refreshed and the previous login fields are kept.
	 */
	private void fillLoginInfo(TVK_UserInfo userInfo) {
		// Refresh the base info before filling the login info.
		fillBaseInfo();

		// Fill login info.
		if (userInfo != null) {
			// With the vuser flag set, one login type reports type 1 with the account id, and the
			// other two report type 3 or 5 with the id read from the cookie. Without the flag, the
			// uin and openId are used instead.
			if (PlayerUtils.isVuserLogin) {
				if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == userInfo.getLoginType()) {
					baseInfo.loginType = Integer.valueOf(1);
					baseInfo.loginId = userInfo.getAccountId();
					baseInfo.loginEx = "";
				} else if ((TVK_UserInfo.LOGINTYPE.LOGIN_WX == userInfo.getLoginType())
						|| (TVK_UserInfo.LOGINTYPE.OTHERS == userInfo.getLoginType())) {
					// 3 for the LOGIN_WX branch, changed to 5 for OTHERS.
					int vid_type = 3;
					if (TVK_UserInfo.LOGINTYPE.OTHERS == userInfo.getLoginType()) {
						vid_type = 5;
					}
					baseInfo.loginType = Integer.valueOf(vid_type);

					// Fetch vuserId from cookie.
					String vid = null;
					String cookie = userInfo.getLoginCookie();
					if (cookie != null) {
						try {
							// For the cookie "vuserid=42;a=1", the id found is "42", and a later
							// matching pair would overwrite it. A pair with no "=" throws on
							// tkv[1]; the exception is caught and ends the scan.
							String[] cookKV = cookie.split(";");
							if (cookKV != null) {
								for (int i = 0; i < cookKV.length; i++) {
									String[] tkv = cookKV[i].split("=");
									if (tkv != null
											&& tkv[0].equalsIgnoreCase("vuserid")) {
										vid = tkv[1];
									}
								}
							}
						} catch (Exception ex) {
							Logger.printException("MediaPlayerMgr", ex);
						}
					}
					// Empty string when no id was found.
					baseInfo.loginId = TextUtils.isEmpty(vid) ? "" : vid;
					baseInfo.loginEx = "";
				}
			} else {
				if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == userInfo.getLoginType()) {
					baseInfo.loginType = Integer.valueOf(1);
					baseInfo.loginId = userInfo.getUin();
					baseInfo.loginEx = userInfo.getOpenId();
				} else if (TVK_UserInfo.LOGINTYPE.LOGIN_WX == userInfo.getLoginType()) {
					baseInfo.loginType = Integer.valueOf(3);
					baseInfo.loginId = userInfo.getOpenId();
					baseInfo.loginEx = userInfo.getUin();
				} else {
					// For other login types, openId and uin are joined with ";" only when both are
					// present: "o1" and "u2" give "o1;u2", and uin alone gives "u2". loginId keeps
					// its previous value.
					StringBuffer sb = new StringBuffer();
					if (!TextUtils.isEmpty(userInfo.getOpenId())) {
						sb.append(userInfo.getOpenId());
					}
					if (!TextUtils.isEmpty(sb)) {
						sb.append(";");
					}
					if (!TextUtils.isEmpty(userInfo.getUin())) {
						sb.append(userInfo.getUin());
					}
					baseInfo.loginType = Integer.valueOf(0);
					baseInfo.loginEx = sb.toString();
				}
			}
		}
	}

	// Maps the network type and the operator type to the reported network value.
	private int getNetworkType(final Context context) {
		// Network types 4, 3 and 2 are returned as they are; otherwise operator 1 gives 1,
		// operator 5 gives 10 and anything else gives 0. For example, network 1 with operator 5
		// returns 10.
		int networkType = NetworkUtil.getNetworkType(context);
		int operatorType = NetworkUtil.getOperatorType(context);
		if (4 == networkType) {
			operatorType = 4;
		}
		else if (3 == networkType) {
			operatorType = 3;
		}
		else if (2 == networkType) {
			operatorType = 2;
		} else {
			if (1 == operatorType) {
				operatorType = 1;
			} else if (5 == operatorType) {
				operatorType = 10;
			} else {
				operatorType = 0;
			}
		}
		return operatorType;
	}

	/**
	 * Known keys are matched case-insensitively and unknown keys are ignored. Keys that are absent
	 * keep their earlier values, so several config messages merge. A value of the wrong type
	 * throws ClassCastException, and a null value for an int field throws on unboxing.
	 */
	private void fillExportConfig(HashMap<String, Object> configParams) {
		if (configParams != null) {

			String key;
			Object value;
			for (Map.Entry<String, Object> entry : configParams.entrySet()) {
				if (!TextUtils.isEmpty(entry.getKey())) {
					key = entry.getKey();
					value = entry.getValue();
					if (key.equalsIgnoreCase("export_type")) {
						exportConfig.exportType = (Integer) value;
					} else if (key
							.equalsIgnoreCase("decode_mode")) {
						exportConfig.decodeMode = (Integer) value;
					} else if (key
							.equalsIgnoreCase("encode_mode")) {
						exportConfig.encodeMode = (Integer) value;
					} else if (key
							.equalsIgnoreCase("video_width")) {
						exportConfig.videoWidth = (Integer) value;
					} else if (key
							.equalsIgnoreCase("video_height")) {
						exportConfig.videoHeight = (Integer) value;
					} else if (key
							.equalsIgnoreCase("video_codec")) {
						exportConfig.videoCodec = (String) value;
					} else if (key
							.equalsIgnoreCase("video_bitrate")) {
						exportConfig.videoBitrate = (Integer) value;
					} else if (key
							.equalsIgnoreCase("video_pts")) {
						exportConfig.videoPts = (Integer) value;
					} else if (key
							.equalsIgnoreCase("audio_codec")) {
						exportConfig.audioCodec = (String) value;
					} else if (key
							.equalsIgnoreCase("audio_bitrate")) {
						exportConfig.audioBitrate = (Integer) value;
					} else if (key
							.equalsIgnoreCase("audio_channelnum")) {
						exportConfig.audioChannelNum = (Integer) value;
					} else if (key
							.equalsIgnoreCase("audio_samplerate")) {
						exportConfig.audioSampleRate = (Integer) value;
					}
				}
			}
		}
	}

	private void reportExportFinish(HashMap<String, Object> exportResultParams,
			boolean toDisk) {
		ReportBuilder exportFinishMsg = new ReportBuilder();
		fillCommonParams(exportFinishMsg, 55);
		fillExportConfigParams(exportFinishMsg);

		// Converts milliseconds to seconds; for example, 12500 ms gives 12.5.
		exportResult.totalTime = (float) updatePlayTime() / 1000;
		if (exportResultParams != null) {
			Logger.printTag("ExportReportMgr.java", 0, 40, "MediaPlayerMgr",
					"exportFinishReport ==> (" + exportResultParams.toString()
							+ ")");
			String key;
			Object value;
			for (Map.Entry<String, Object> entry : exportResultParams
					.entrySet()) {
				if (!TextUtils.isEmpty(entry.getKey())) {
					key = entry.getKey();
					value = entry.getValue();
					if (key.equalsIgnoreCase("export_finish_reason")) {
						exportResult.exportFinishReason = (Integer) value;
					} else if (key
							.equalsIgnoreCase("export_code")) {
						// The code gets a prefix of 10, or 50 when the vuser flag is set, so "7"
						// becomes "107" or "507".
						exportResult.code = buildExportCode((String) value);
					}else if (key
							.equalsIgnoreCase("export_progress")) {
						exportResult.progress = (Float) value;
					}else if (key
							.equalsIgnoreCase("export_duration")) {
						exportResult.duration = (Float) value;
					}
				}
			}
		} else {
			// With no params, only the reason is set to 0; the other result fields keep their
			// values.
			exportResult.exportFinishReason = 0;
		}

		// The float values are written as strings, and an empty code becomes "".
		JSONObject jsonObj = new JSONObject();
		try {
	        jsonObj.put("export_finish_reason", exportResult.exportFinishReason);
	        jsonObj.put("export_total_time", String.valueOf(exportResult.totalTime));
	        jsonObj.put("export_duration", String.valueOf(exportResult.duration));
	        jsonObj.put("export_progress", String.valueOf(exportResult.progress));
	        jsonObj.put("export_code", TextUtils.isEmpty(exportResult.code) ? "" : exportResult.code);
		} catch (Exception e) {
			Logger.printException("MediaPlayerMgr", e);
		}
		sendReport(exportFinishMsg, jsonObj, toDisk);

		// Only a report that has been sent clears the result; a report kept for disk leaves it in
		// place.
		if (!toDisk) {
			resetExportResult();
		}
	}

	/**
	 * A value of -1 or "" means that no config has been received since the last reset.
	 */
	private void fillExportConfigParams(final ReportBuilder report) {
		report.put("export_type",
				exportConfig.exportType);
		report.put("decode_mode",
				exportConfig.decodeMode);
		report.put("encode_mode",
				exportConfig.encodeMode);
		report.put("video_width",
				exportConfig.videoWidth);
		report.put("video_height",
				exportConfig.videoHeight);
		report.put("video_codec",
				exportConfig.videoCodec);
		report.put("video_bitrate",
				exportConfig.videoBitrate);
		report.put("video_pts",
				exportConfig.videoPts);
		report.put("audio_codec",
				exportConfig.audioCodec);
		report.put("audio_bitrate",
				exportConfig.audioBitrate);
		report.put("audio_channelnum",
				exportConfig.audioChannelNum);
		report.put("audio_samplerate",
				exportConfig.audioSampleRate);
	}

	// Accumulated export time in milliseconds
	private long updatePlayTime() {
		long playTime = 0;
		if (playerStatus != EXPORT_PLAYER_STATUS.PRAPARING
				&& playerStatus != EXPORT_PLAYER_STATUS.PREPARED) {
			long eTime = SystemClock.elapsedRealtime() - playStartTime;
			if (eTime > 0 && playStartTime > 0) {
				totalPlayTime = totalPlayTime + eTime;
			}
			playStartTime = 0;
			playTime = totalPlayTime;
		}

		return playTime;
	}

	private void startPlayTimer() {
		// In PLAYING this always resets the start, so a repeated exporting message moves the
		// segment start to the later time.
		if ((playerStatus == EXPORT_PLAYER_STATUS.PREPARED && playStartTime <= 0)
				|| playerStatus == EXPORT_PLAYER_STATUS.PLAYING) {
			playStartTime = SystemClock.elapsedRealtime();
		}
	}

	private void resetPlayTime() {
		playStartTime = 0;
		totalPlayTime = 0;
		playerStatus = EXPORT_PLAYER_STATUS.PRAPARING;
	}
	
	private String buildExportCode(String specCode) {
		int specCodePrefix;
		String errorCode = null;

		if (PlayerUtils.isVuserLogin) {
			specCodePrefix = 50;
		}
		else {
			specCodePrefix = 10;
		}
		errorCode = String.format("%s%s", Integer.valueOf(specCodePrefix), specCode);
		return errorCode;
	}
	
	/**
	 * Runs when a new flow id arrives. It resets the report seq to 0, but the fillBaseInfo counter
	 * and the device fields are kept.
	 */
	private void resetAll() {
		baseInfo.seq = 0;
		flowId = "";

		resetExportConfig();
		resetExportResult();
		resetPlayStats();
		resetPlayTime();
		resetLoginInfo();
	}


	private void resetExportConfig() {
		exportConfig.exportType = -1;
		exportConfig.decodeMode = -1;
		exportConfig.encodeMode = -1;
		exportConfig.videoWidth = -1;
		exportConfig.videoHeight = -1;
		exportConfig.videoPts = -1;
		exportConfig.videoCodec = "";
		exportConfig.videoBitrate = -1;
		exportConfig.audioCodec = "";
		exportConfig.audioBitrate = -1;
		exportConfig.audioChannelNum = -1;
		exportConfig.audioSampleRate = -1;
	}
	
	private void resetExportResult() {
		exportResult.exportFinishReason = 0;
		exportResult.duration = 0;
		exportResult.code = "";
		exportResult.totalTime = 0;
		exportResult.progress = 0;
	}
	
	private void resetPlayStats() {
		playStats.startTimestamp = 0;
		playStats.elapsedTime = 0;
		playStats.tag = "";
		playStats.state = -1;
	}
	
	private void resetLoginInfo() {
		baseInfo.loginType = 0;
		baseInfo.loginId = "";
		baseInfo.loginEx = "";
	}

	private class ExportEventHandler extends Handler {

		public ExportEventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the sync thread; each case uses the message object as its own type, so a
			// mismatched payload throws here.
			switch (msg.what) {
			case SYNC_HANDLER_ID_FILL_LOGIIN_INFO:
				fillLoginInfo((TVK_UserInfo) msg.obj);
				break;

			case SYNC_HANDLER_ID_EXPORT_START_EXPORT:
				playStats.startTimestamp = (Long) msg.obj;
				break;

			case SYNC_HANDLER_ID_EXPORT_EXPORTING:
				playerStatus = EXPORT_PLAYER_STATUS.PLAYING;
				startPlayTimer();
				break;

			case SYNC_HANDLER_ID_EXPORT_FINISH_EXPORT:
				// Removes the entry first, so that once the live report is sent the disk cache
				// holds nothing under this flow id.
				removeCachedReport(flowId);
				reportExportFinish((HashMap<String, Object>) msg.obj, false);
				break;
				
			case SYNC_HANDLER_ID_SET_FLOWID:
				if (msg.obj != null) {
					// resetAll clears flowId, so the new id has to be assigned after it; a null
					// object leaves the current flow unchanged.
					resetAll();
					flowId = (String) msg.obj;
				}
				break;

			case SYNC_HANDLER_ID_EXPORT_CONFIG:
				fillExportConfig((HashMap<String, Object>) msg.obj);
				break;
			}
		}
	}

	/**
	 * These ids only need to be distinct; onEvent chooses them and handleMessage dispatches on
	 * them.
	 */
	private static final int SYNC_HANDLER_ID_FILL_LOGIIN_INFO = 0x1001;
	private static final int SYNC_HANDLER_ID_EXPORT_START_EXPORT = 0x1002;
	private static final int SYNC_HANDLER_ID_EXPORT_EXPORTING = 0x1005;
	private static final int SYNC_HANDLER_ID_EXPORT_FINISH_EXPORT = 0x1006;
	private static final int SYNC_HANDLER_ID_EXPORT_STOP_EXPORT = 0x1003;
	private static final int SYNC_HANDLER_ID_EXPORT_STORAGE_RESTRICTED = 0x1004;
	private static final int SYNC_HANDLER_ID_EXPORT_CONFIG = 0x1008;
	private static final int SYNC_HANDLER_ID_SET_FLOWID = 0x1007;
	
	/**
	 * Needs ReportDiskCache.init to have run first; any exception it throws, including one from an
	 * uninitialised cache, is logged and ignored.
	 */
	private void removeCachedReport(String flowId) {
		if (!TextUtils.isEmpty(flowId)) {
			try {
				ReportDiskCache.removeReport(flowId);
			} catch (Exception e) {
				Logger.printException("MediaPlayerMgr", e);
			}
		}

	}

	/**
	 * For disk, the JSON goes in as a string and the properties are queued only when a flow id is
	 * set. Otherwise the JSONObject itself is stored and the event is tracked at once.
	 */
	private void sendReport(final ReportBuilder msg, final JSONObject json,
			boolean toDisk) {
		if (toDisk) {
			msg.put("data",  json.toString());

			if (null == pendingReports) {
				pendingReports = new ArrayList<Properties>();
			}
			if (!TextUtils.isEmpty(flowId)) {
				pendingReports.add(msg.getProperties());
				Logger.printTag("ExportReportMgr.java", 0, 40, "MediaPlayerMgr",
						"Write Disk Event Msg ==> (" + msg.toString() + ")");
			}
		} else {
			msg.put("data",  json);

			trackEvent(context, msg.getProperties());
		}
	}

	/**
	 * Failures of the stat service are logged and ignored, and the properties are logged in both
	 * cases.
	 */
	private void trackEvent(Context context, Properties properties) {
		try {
			StatService.trackCustomKVEvent(context, "boss_cmd_export_quality",
					properties, StatReportConfig.getReportInfo());
		} catch (Exception e) {
			Logger.printException("MediaPlayerMgr", e);
		}
		Logger.printTag("ExportReportMgr.java", 0, 40, "MediaPlayerMgr", "Event Msg ==> ("
				+ properties.toString() + ")");
	}

	enum EXPORT_PLAYER_STATUS {
		PRAPARING, PREPARED, PLAYING, STOP

	}

	/**
	 * Filled by fillBaseInfo and fillLoginInfo and read by fillCommonParams.
	 */
	private class BaseInfo {
		// User login info.
		private String loginId = "";
		private String loginEx = "";
		private int loginType;

		private int seq = 0;
		private String guid = "";
		private int networkType = -1;
		private String device = "";
		private String osVersion = "";
		private String appVersion = "";
		private String playerVersion = "";
		private int confid;
		private int platform = 0;
	}

	/**
	 * totalTime is in seconds; the other fields are copied from the finish params.
	 */
	private class ExportResult {
		private int exportFinishReason = -1;
		private float totalTime = 0;
		private float duration = 0;
		private float progress = 0;
		private String code = "";
	}

	private class PlayStats {
		private long startTimestamp = 0;
		private long elapsedTime = 0;
		private String tag = "";
		private int state = -1;
	}

	// 预留
	private class ExtraInfo {
		private String text = "";
		// K-V extra parameter info.
		private HashMap<String, String> params = new HashMap<String, String>();
	}
	
	/**
	 * Each field stays at -1 or "" until a config message sets it.
	 */
	private class ExportConfig {
		private int exportType = -1;
		private int decodeMode = -1;
		private int encodeMode = -1;
		private int videoWidth = -1;
		private int videoHeight = -1;
		private int videoPts = -1;
		private String videoCodec = "";
		private String audioCodec = "";
		private int videoBitrate = -1;
		private int audioBitrate = -1;
		private int audioSampleRate = -1;
		private int audioChannelNum = -1;
	}
}
