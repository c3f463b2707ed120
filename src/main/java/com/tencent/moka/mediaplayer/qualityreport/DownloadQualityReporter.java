/*
 * Collects timing, login and download details for one download flow and sends them as a custom
 * stat event named boss_cmd_download_quality. Callers on any thread hand in player events through
 * onEvent, which maps event codes in the 7000 range to internal message ids and queues them with
 * postEvent onto a private HandlerThread. Every private method runs only from that thread's
 * handleMessage, so the counters and holders are touched by one thread. A flow normally begins
 * with a flow id message that clears all state, then login, start, CGI and load messages fill it
 * in. Each load-finish message drops any disk-cached report for the flow, folds the timers into
 * totals, builds one report, sends it at once and clears the download state and timers.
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

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.composition.download.MediaDownloadInfo;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.report.ReportBuilder;
import com.tencent.moka.mediaplayer.report.StatReportConfig;
import com.tencent.moka.mediaplayer.report2.ReportSink;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.odk.player.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载数据上报处理类
 */
public class DownloadQualityReporter implements ReportSink, PlayerEventListener {
    /**
     * Internal message ids handled by ReportHandler; onEvent produces them from the event codes
     * below, and postEvent also accepts them directly.
     */
    private static final int MSG_ID_DOWNLOAD_START = 4097;
    private static final int MSG_ID_DOWNLOAD_INFO_READY = 4099;
    private static final int MSG_ID_DOWNLOAD_INFO_LOAD_START = 4100;
    private static final int MSG_ID_DOWNLOAD_INFO_LOAD_FINISH = 4101;
    private static final int MSG_ID_DOWNLOAD_CGI_START = 4102;
    private static final int MSG_ID_DOWNLOAD_CGI_FINISH = 4103;
    private static final int MSG_ID_DOWNLOAD_FLOW_START = 4104;
    private static final int MSG_ID_DOWNLOAD_PLATFORM_LOGIN = 4098;
    /**
     * Event codes accepted by onEvent; any other code leaves msg at -1 and is dropped.
     */
    private static final int MSG_EVENT_START = 7000;
    private static final int MSG_EVENT_READY = 7001;
    private static final int MSG_EVENT_SET_VIDEO_INFO = 7005;
    private static final int MSG_EVENT_GET_DOWNLOAD_INFO_START = 7002;
    private static final int MSG_EVENT_GET_DOWNLOAD_INFO_FINISH = 7003;
    private static final int MSG_EVENT_DOWNLOAD_PROGRESS = 7004;
    private static final int MSG_EVENT_PLATFORM_LOGIN = 7006;
    private static final int MSG_EVENT_REQUEST_CGI = 7010;
    private static final int MSG_EVENT_CGI_RESPONSED = 7011;
    private static final int MSG_EVENT_SET_FLOW_ID = 7100;
    private Context context = null;
    private boolean disabled = false;
    private HandlerThread syncThread = null;
    private ReportHandler syncHandler = null;
    /**
     * Seeds reportInfo.seq each time login info is filled; it only grows, and resetAll does not
     * clear it.
     */
    private int sequenceNo = 0;
    /**
     * Holds reports built by dispatchReport with enable true while a flow id is set; the list is
     * created on first use.
     */
    private ArrayList<Properties> diskMessages = null;
    private boolean pending = false;
    /**
     * Set by a flow-start message and attached to every report; while empty, uploadReport does
     * nothing and the buffered path keeps no report.
     */
    private String flowId = "";
    /**
     * Start stamps come from SystemClock.elapsedRealtime, with 0 meaning not started; the totals
     * hold accumulated milliseconds until reset.
     */
    private long totalStartTime = 0;
    private long cgiStartTime = 0;
    private long loadStartTime = 0;
    private long cgiTotalTime = 0;
    private long loadTotalTime = 0;
    private long totalTime = 0;
    private ReportInfo reportInfo = new ReportInfo();
    private DownloadState downloadState = new DownloadState();
    private VideoInfoHolder videoInfo = new VideoInfoHolder();
    private ExtraInfo extraInfo = new ExtraInfo();
    private ExtraTag extraTag = new ExtraTag();

    /**
     * The handler thread is started here so that syncHandler exists before postEvent or onEvent is
     * first called.
     */
    public DownloadQualityReporter(Context context) {
        this.context = context;
        sequenceNo = 0;
        syncThread = new HandlerThread("TVK_DownloadReportSyncThread");
        syncThread.start();
        syncHandler = new ReportHandler(syncThread.getLooper());
    }

    @Override
    public void postEvent(int id, Object params) {
        Logger.log("DownloadReportMgr.java", 0, 40, "MediaPlayerMgr", "inform, id=" + id + ", params:"
                + ((params != null) ? params.toString() : "null"));

        // Only queues the message; the work runs later on the report thread in posting order, so
        // callers return at once.
        if (!disabled) {
            Message message = Message.obtain();
            message.what = id;
            message.obj = params;
            syncHandler.sendMessage(message);
        }
    }

    @Override
    public void onEvent(int event, int param1, int param2, String param3, Object obj) {
        // msg stays -1 for unmapped events so the check below can drop them; every mapped id is
        // positive.
        int msg = -1;
        switch (event) {
            case MSG_EVENT_START:
                msg = MSG_ID_DOWNLOAD_START;
                break;
            // Progress, info-finish and ready events all map to the same load-finish id, so each
            // of them sends a report and resets the timers.
            case MSG_EVENT_DOWNLOAD_PROGRESS:
                msg = MSG_ID_DOWNLOAD_INFO_LOAD_FINISH;
                break;
            case MSG_EVENT_GET_DOWNLOAD_INFO_START:
                msg = MSG_ID_DOWNLOAD_INFO_LOAD_START;
                break;
            case MSG_EVENT_GET_DOWNLOAD_INFO_FINISH:
                msg = MSG_ID_DOWNLOAD_INFO_LOAD_FINISH;
                break;
            case MSG_EVENT_REQUEST_CGI:
                msg = MSG_ID_DOWNLOAD_CGI_START;
                break;
            case MSG_EVENT_CGI_RESPONSED:
                msg = MSG_ID_DOWNLOAD_CGI_FINISH;
                break;
            case MSG_EVENT_SET_VIDEO_INFO:
                // The video info and definition travel with the message and are applied on the
                // report thread.
                obj = new Object[]{obj, param3};
                msg = MSG_ID_DOWNLOAD_INFO_READY;
                break;
            case MSG_EVENT_PLATFORM_LOGIN:
                msg = MSG_ID_DOWNLOAD_PLATFORM_LOGIN;
                break;
            case MSG_EVENT_READY:
                msg = MSG_ID_DOWNLOAD_INFO_LOAD_FINISH;
                break;
            case MSG_EVENT_SET_FLOW_ID:
                msg = MSG_ID_DOWNLOAD_FLOW_START;
                break;
        }
        if (msg > 0) {
            postEvent(msg, obj);
        }
    }

    /**
     * 填充上报基本信息
     */
    private void fillReportInfo() {
        // Copies the running sequence into reportInfo.seq and advances it; with sequenceNo 2, the
        // following reports carry seq 2, 3, 4, and the next login restarts reportInfo.seq from 3.
        reportInfo.seq = sequenceNo++;
        reportInfo.guid = TencentVideo.getStaGuid();
        // This stored value is not what gets sent: fillCommonParams calls the private
        // getNetworkType at send time, so reports carry the network code current when they are
        // built.
        reportInfo.networkType = NetworkUtil.getNetworkType(context);
        reportInfo.device = Build.MODEL;
        reportInfo.osVersion = String.format("android %s", Build.VERSION.RELEASE);
        reportInfo.confId = TencentVideo.getConfid();
        reportInfo.platformType = NumberParser.toInt(PlayerUtils.getPlatform(), 0);
        reportInfo.playerVersion = PlayerUtils.getPlayerVersion();
        // Every "V" is removed, not only a leading one, so "V3.2.0" becomes "3.2.0"; the app
        // version below is treated the same way.
        if (!TextUtils.isEmpty(reportInfo.playerVersion) && reportInfo.playerVersion.contains("V")) {
            reportInfo.playerVersion = reportInfo.playerVersion.replace("V", "");
        }
        reportInfo.appVersion = NetworkUtil.getAppVersion(context);
        if (!TextUtils.isEmpty(reportInfo.appVersion) && reportInfo.appVersion.contains("V")) {
            reportInfo.appVersion = reportInfo.appVersion.replace("V", "");
        }
    }

    /**
     * 更新登录信息
     */
    private void fillLoginInfo(TVK_UserInfo uinfo) {
        // Base info is refreshed only here, so reports sent before any login message carry field
        // defaults; a null user still refreshes it and leaves the login fields as they were.
        fillReportInfo();
        if (uinfo != null) {
            // With the new login flag, QQ maps to type 1 with the vuser id, WX to 3 and OTHERS to
            // 5 with the id read from the cookie; any other type leaves the login fields
            // unchanged.
            if (PlayerUtils.useNewLogin) {
                if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == uinfo.getLoginType()) {
                    reportInfo.loginType = 1;
                    reportInfo.loginId = uinfo.getVuserId();
                    reportInfo.loginEx = "";
                } else if (TVK_UserInfo.LOGINTYPE.LOGIN_WX == uinfo.getLoginType()
                        || TVK_UserInfo.LOGINTYPE.OTHERS == uinfo.getLoginType()) {
                    int loginType = 3;
                    if(TVK_UserInfo.LOGINTYPE.OTHERS == uinfo.getLoginType()){
                        loginType = 5;
                    }
                    reportInfo.loginType = loginType;
                    String vuserId = null;
                    String cookieString = uinfo.getLoginCookie();
                    try {
                        if (cookieString != null) {
                            // Items are split on ";" and then on "="; keys are compared without
                            // trimming, so " vuserid=..." after "; " does not match. For
                            // "a=1;vuserid=42" the second item gives "42", and a later match
                            // overwrites an earlier one.
                            String[] items = cookieString.split(";");
                            if (items != null) {
                                for (int i = 0; i < items.length; i++) {
                                    String[] item_spilt = items[i].split("=");
                                    // An item that is exactly "vuserid" has no index 1 and throws,
                                    // which the catch logs, ending the scan with whatever was
                                    // found so far.
                                    if (item_spilt != null
                                            && item_spilt[0].equalsIgnoreCase("vuserid")) {
                                        vuserId = item_spilt[1];
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException("MediaPlayerMgr", e);
                    }
                    // A missing or empty vuserid is reported as an empty id rather than null.
                    reportInfo.loginId = TextUtils.isEmpty(vuserId) ? "" : vuserId;
                    reportInfo.loginEx = "";
                }
            } else {
                if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == uinfo.getLoginType()) {
                    reportInfo.loginType = 1;
                    reportInfo.loginId = uinfo.getUserId();
                    reportInfo.loginEx = uinfo.getUserName();
                } else if (TVK_UserInfo.LOGINTYPE.LOGIN_WX == uinfo.getLoginType()) {
                    reportInfo.loginType = 3;
                    reportInfo.loginId = uinfo.getUserName();
                    reportInfo.loginEx = uinfo.getUserId();
                } else {
                    // Other login types report type 0 and leave loginId as it was; loginEx joins
                    // name and id, so "x" and "7" give "x;7", only an id gives "7", and only a
                    // name gives "x;".
                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(uinfo.getUserName())) {
                        sb.append(uinfo.getUserName());
                    }
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append(";");
                    }
                    if (!TextUtils.isEmpty(uinfo.getUserId())) {
                        sb.append(uinfo.getUserId());
                    }
                    reportInfo.loginType = 0;
                    reportInfo.loginEx = sb.toString();
                }
            }
        }
    }

    /**
     * 将网络类型与运营商类型映射为上报用的网络编码
     */
    private int getNetworkType(Context context) {
        // Connection types 2, 3 and 4 pass through unchanged; otherwise the carrier decides:
        // carrier 1 gives 1, carrier 5 gives 10, anything else gives 0.
        int ret = 0, conType = NetworkUtil.getNetworkType(context), carType = NetworkUtil
                .getCarrierType(context);
        if (4 == conType) {
            ret = 4;
        } else if (3 == conType) {
            ret = 3;
        } else if (2 == conType) {
            ret = 2;
        } else if (carType == 1) {
            ret = 1;
        } else if (carType == 5) {
            ret = 10;
        }
        return ret;
    }

    /**
     * 记录当前下载文件信息
     */
    private void setDownloadInfo(MediaDownloadInfo downloadInfo) {
        // When set, this info takes precedence over videoInfo in fillDownloadParams; null makes
        // reports fall back to videoInfo.
        downloadState.downloadInfo = downloadInfo;
    }

    /**
     * 更新下载状态参数
     */
    private void updateDownloadParam(HashMap<String, Object> p) {
        // A null map sets finishReason to 0, so a finish event without parameters reports reason 0
        // rather than the reset value -1.
        if (null != p) {
            Logger.log("DownloadReportMgr.java", 0, 40, "MediaPlayerMgr", "updateDownloadParam ==> (" + p.toString() + ")");
            Set<Map.Entry<String, Object>> sets = p.entrySet();
            for (Map.Entry<String, Object> it : sets) {
                // Keys match case-insensitively and unknown keys are ignored; values are cast
                // directly, so the reason must be an Integer, the code a String and progress and
                // speed Floats, or a ClassCastException ends handling of the message.
                if (!TextUtils.isEmpty(it.getKey())) {
                    if (it.getKey().equalsIgnoreCase("download_finish_reason")) {
                        downloadState.finishReason = (Integer) it.getValue();
                    } else if (it.getKey().equalsIgnoreCase("download_code")) {
                        // The code is stored with a mode prefix: "1401" becomes "501401" with the
                        // new login flag and "101401" without it.
                        downloadState.downloadCode = prefixDownloadCode((String) it.getValue());
                    } else if (it.getKey().equalsIgnoreCase("download_progress")) {
                        downloadState.progress = (Float) it.getValue();
                    } else if (it.getKey().equalsIgnoreCase("download_speed")) {
                        downloadState.speed = (Float) it.getValue();
                    }
                }
            }
        } else {
            downloadState.finishReason = 0;
        }
    }

    /**
     * Only the vid and definition name are taken; duration and size are zeroed because vinfo does
     * not supply them here, and a null vinfo keeps the previous values.
     */
    private void setVideoInfo(TVK_PlayerVideoInfo vinfo, String defname) {
        if (vinfo != null) {
            videoInfo.vid = vinfo.getVid();
            videoInfo.definition = defname;
            videoInfo.duration = 0;
            videoInfo.fileSize = 0;
        }
    }

    /**
     * 更新下载内核信息
     */
    private void updateDownloadKit(HashMap<String, Object> p) {
        // Only a "downloadkit" key, in any case, is read, and its value must be an Integer; the
        // map itself must be non-null.
        Set<Map.Entry<String, Object>> sets = p.entrySet();
        for (Map.Entry<String, Object> it : sets) {
            if (!TextUtils.isEmpty(it.getKey())
                    && it.getKey().equalsIgnoreCase("downloadkit")) {
                reportInfo.downloadKit = (Integer) it.getValue();
            }
        }
    }

    private void accumulateCgiTime() {
        // cgiStartTime is not cleared afterwards, so each CGI finish adds the time since the
        // latest CGI start; a stamp of 0 means no start since the last reset, and nothing is
        // added.
        long cgiTime = SystemClock.elapsedRealtime() - cgiStartTime;
        if (cgiTime > 0 && cgiStartTime > 0) {
            cgiTotalTime = cgiTime + cgiTotalTime;
        }
    }

    private void accumulateLoadTime() {
        // Adds the time since the last load start and since the download start; a download started
        // at 1000 ms and finished at 4500 ms adds 3500 to totalTime.
        long loadTime = SystemClock.elapsedRealtime() - loadStartTime;
        if (loadTime > 0 && loadStartTime > 0) {
            loadTotalTime = loadTime + loadTotalTime;
        }
        long totalElapse = SystemClock.elapsedRealtime() - totalStartTime;
        if (totalElapse > 0 && totalStartTime > 0) {
            totalTime = totalElapse + totalTime;
        }
        // Clearing the start stamp keeps a later finish from counting the same span toward
        // totalTime again; reportDownload resets all timers right after in any case.
        totalStartTime = 0;
    }

    private String prefixDownloadCode(String errCode) {
        return PlayerUtils.useNewLogin ? String.format("%s%s",
                50, errCode) : String.format("%s%s",
                10, errCode);
    }

    private void fillCommonParams(ReportBuilder b, int step) {
        // seq is post-incremented, so consecutive reports carry rising numbers from the value set
        // by fillReportInfo; resetAll sets it back to 0.
        b.add("seq", reportInfo.seq++);
        b.add("step", step);
        b.add("loginid", reportInfo.loginId);
        b.add("loginex", reportInfo.loginEx);
        b.add("logintype", reportInfo.loginType);
        b.add("guid", reportInfo.guid);
        b.add("network", getNetworkType(context));
        b.add("downloadkit", reportInfo.downloadKit);
        b.add("device", reportInfo.device);
        b.add("osver", reportInfo.osVersion);
        b.add("appver", reportInfo.appVersion);
        b.add("playerver", reportInfo.playerVersion);
        b.add("confid", reportInfo.confId);
        b.add("platform", PlayerUtils.getPlatform());
        b.add("flowid", flowId);
    }

    /**
     * 填充下载相关信息
     */
    private void fillDownloadParams(ReportBuilder b) {
        // taskId and finishReason report -1 when no start or finish data arrived since the last
        // reset.
        b.add("download_taskid", downloadState.taskId);
        b.add("download_finish_reason", downloadState.finishReason);
        b.add("download_code", downloadState.downloadCode);
        b.add("download_speed", String.valueOf(downloadState.speed));
        b.add("download_progress", String.valueOf(downloadState.progress));
        // Millisecond totals are sent as seconds in float text, so 2500 ms becomes "2.5".
        b.add("download_total_time", String.valueOf((float) totalTime / (float) 1000));
        b.add("download_cgi_time", String.valueOf((float) cgiTotalTime / (float) 1000));
        b.add("download_load_time", String.valueOf((float) loadTotalTime / (float) 1000));
        // Detailed download info, when present, supplies vid, duration, definition, size, info
        // type and a JSON list of sections; otherwise video info is used, info type is empty and
        // no clip list key is added.
        if (downloadState.downloadInfo != null) {
            b.add("download_vid", downloadState.downloadInfo.getVid());
            b.add("download_duration", String.valueOf((float) downloadState.downloadInfo.getDuration()
                    / (float) 1000));
            b.add("download_def", downloadState.downloadInfo.getDefinition());
            b.add("download_filesize", downloadState.downloadInfo.getFileSize());
            b.add("download_infotype", downloadState.downloadInfo.getInfoType());
            List<MediaDownloadInfo.Section> clipsList = downloadState.downloadInfo.getSections();
            if (clipsList != null && clipsList.size() > 0) {
                JSONArray clipArray = new JSONArray();
                for (MediaDownloadInfo.Section clip : clipsList) {
                    JSONObject childJsonObject = new JSONObject();
                    // A section whose JSON put throws is logged and left out, while the other
                    // sections are still sent.
                    try {
                        childJsonObject.put("download_clipurl", clip.getUrl());
                        childJsonObject.put("download_clipduraiton",
                                String.valueOf((float) clip.getDuration() / (float) 1000));
                        childJsonObject.put("download_clipsize", clip.getSize());
                        clipArray.put(childJsonObject);
                    } catch (Exception e) {
                        Logger.logException("MediaPlayerMgr", e);
                    }
                }
                // The whole clip list goes into one field as JSON text; a null or empty section
                // list sends an empty string instead.
                b.add("download_clipinfos", clipArray.toString());
            } else {
                b.add("download_clipinfos", "");
            }
        } else {
            b.add("download_vid", videoInfo.vid);
            b.add("download_duration",
                    String.valueOf((float) videoInfo.duration / (float) 1000));
            b.add("download_def", videoInfo.definition);
            b.add("download_filesize", videoInfo.fileSize);
            b.add("download_infotype", "");
        }
    }

    /**
     * 发送下载上报数据
     */
    private void reportDownload(HashMap<String, Object> p, boolean enable) {
        ReportBuilder b = new ReportBuilder();
        // Every report built here uses step 60.
        fillCommonParams(b, 60);
        fillDownloadParams(b);
        dispatchReport(b, enable);
        // The sole caller passes false, so the report has already been sent at once; clearing
        // download state and timers readies the next download while flowId, login and video info
        // stay.
        if (!enable) {
            resetDownloadState();
            resetTimers();
        }
    }

    private void resetAll() {
        // Used at flow start: clears the report sequence, flow id and all holders, but not
        // sequenceNo or the base device and version fields.
        reportInfo.seq = 0;
        flowId = "";
        resetDownloadState();
        resetTimers();
        resetLoginInfo();
        resetVideoInfo();
    }

    private void resetLoginInfo() {
        reportInfo.loginType = 0;
        reportInfo.loginId = "";
        reportInfo.loginEx = "";
    }

    private void resetVideoInfo() {
        videoInfo.vid = "";
        videoInfo.definition = "";
        videoInfo.fileSize = 0;
        videoInfo.duration = 0;
    }

    private void resetDownloadState() {
        downloadState.downloadInfo = null;
        downloadState.progress = 0;
        downloadState.speed = 0;
        downloadState.downloadCode = "";
        // -1 marks "not set" for reason and task id, distinct from the 0 set by a finish without
        // parameters.
        downloadState.finishReason = -1;
        downloadState.taskId = -1;
    }

    private void resetTimers() {
        totalStartTime = 0;
        cgiStartTime = 0;
        loadStartTime = 0;
        loadTotalTime = 0;
        cgiTotalTime = 0;
        totalTime = 0;
    }

    /**
     * Asks ReportDiskCache to remove the report stored under this flow id before a fresh one is
     * sent; failures are logged and do not stop the send.
     */
    private void uploadReport(String flowId) {
        if (!TextUtils.isEmpty(flowId)) {
            try {
                ReportDiskCache.removeReport(flowId);
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        }
    }

    private void dispatchReport(ReportBuilder b, boolean enable) {
        if (enable) {
            // The list is created on first use, and a report is kept only while a flow id is set;
            // without one the built report is dropped.
            if (null == diskMessages) {
                diskMessages = new ArrayList<Properties>();
            }
            if (!TextUtils.isEmpty(flowId)) {
                diskMessages.add(b.build());
                Logger.log("DownloadReportMgr.java", 0, 40, "MediaPlayerMgr", "Write Disk Event Msg ==> (" + b.toString() + ")");
            }
        } else {
            trackEvent(context, b.build());
        }
    }

    /**
     * Exceptions from the stat service are logged so a failed send does not end handling on the
     * report thread; the message is logged either way.
     */
    private void trackEvent(Context context, Properties info) {
        try {
            StatService.trackCustomKVEvent(context,
                    "boss_cmd_download_quality", info, StatReportConfig.getReportInfo());
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
        Logger.log("DownloadReportMgr.java", 0, 40, "MediaPlayerMgr", "Event Msg ==> (" + info.toString() + ")");
    }

    /**
     * Identity, device and version fields shared by every report; downloadKit stays -1 until a CGI
     * start carries one.
     */
    private class ReportInfo {
        private int seq = 0;
        private int loginType;
        private String loginId = "";
        private String loginEx = "";
        private String guid = "";
        private int networkType = -1;
        private String device = "";
        private String osVersion = "";
        private String appVersion = "";
        private String playerVersion = "";
        private int platformType = 0;
        private int confId;
        private int downloadKit = -1;
    }

    /**
     * Per-download state, cleared after each sent report.
     */
    private class DownloadState {
        private int taskId = -1;
        private int finishReason = -1;
        private float speed = 0;
        private float progress = 0;
        private String downloadCode = "";
        private MediaDownloadInfo downloadInfo = null;
    }

    /**
     * Fallback identity for reports when no detailed download info is set.
     */
    private class VideoInfoHolder {
        private String vid = "";
        private String definition = "";
        private long fileSize = 0;
        private long duration = 0;
    }

    private class ExtraInfo {
        private String value = "";
    }

    private class ExtraTag {
        private String value = "";
    }

    /**
     * Applies every state change on the report thread, one message at a time.
     */
    private class ReportHandler extends Handler {
        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_DOWNLOAD_FLOW_START:
                    // A null flow id is ignored and leaves the current flow and its state
                    // untouched; otherwise all state is cleared before the new id is stored.
                    if (msg.obj != null) {
                        resetAll();
                        flowId = (String) msg.obj;
                    }
                    break;
                case MSG_ID_DOWNLOAD_PLATFORM_LOGIN:
                    fillLoginInfo((TVK_UserInfo) msg.obj);
                    break;
                case MSG_ID_DOWNLOAD_START:
                    totalStartTime = SystemClock.elapsedRealtime();
                    // The payload must be an Integer task id; the stamp set above starts the total
                    // time.
                    downloadState.taskId = (Integer) msg.obj;
                    break;
                case MSG_ID_DOWNLOAD_CGI_START:
                    cgiStartTime = SystemClock.elapsedRealtime();
                    updateDownloadKit((HashMap<String, Object>) msg.obj);
                    break;
                case MSG_ID_DOWNLOAD_CGI_FINISH:
                    accumulateCgiTime();
                    break;
                case MSG_ID_DOWNLOAD_INFO_READY:
                    // Video info arrives as the pair built by onEvent; a directly posted message
                    // with another payload is ignored.
                    if (msg.obj instanceof Object[]) {
                        Object[] args = (Object[]) msg.obj;
                        setVideoInfo((TVK_PlayerVideoInfo) args[0], (String) args[1]);
                    }
                    break;
                case MSG_ID_DOWNLOAD_INFO_LOAD_START:
                    loadStartTime = SystemClock.elapsedRealtime();
                    // The payload may be null, which makes reports fall back to video info.
                    setDownloadInfo((MediaDownloadInfo) msg.obj);
                    break;
                case MSG_ID_DOWNLOAD_INFO_LOAD_FINISH:
                    // Order matters: the cached report is dropped, timers are folded into totals,
                    // parameters applied, and only then is the report built, sent and the state
                    // cleared.
                    uploadReport(flowId);
                    accumulateLoadTime();
                    updateDownloadParam((HashMap<String, Object>) msg.obj);
                    reportDownload((HashMap<String, Object>) msg.obj, false);
                    break;
            }
        }
    }

}
