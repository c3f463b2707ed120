/*
 * Collects per-play startup timings, ad results and decoder settings, and sends them as key-value
 * quality reports through StatService. Player events enter through onEvent, which maps each event
 * code to an internal message code and posts it with sendEvent to a handler on a private
 * HandlerThread, so the handler updates fields and sends reports one message at a time on that
 * thread. Elapsed times are System.nanoTime differences against startNanos and lastStepNanos, so
 * the URL message 4099 must come before the step messages for their durations to mean anything. A
 * report is sent by fillParams followed by report, either on each decoder-mode message once a flow
 * id is known or on the end message 4117, which also resets the play state; message 4118 stops the
 * thread.
 */
package com.tencent.moka.mediaplayer.qualityreport;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.player.CodecCapability;
import com.tencent.moka.mediaplayer.report.ReportBuilder;
import com.tencent.moka.mediaplayer.report.StatReportConfig;
import com.tencent.moka.mediaplayer.report2.ReportSink;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;
import com.tencent.odk.player.StatService;

import java.util.HashMap;
import java.util.Properties;

/**
 * onEvent writes decMode, subDecMode and renderMode directly on the caller's thread, while the
 * handler writes the other report fields on the report thread and reads all of them when it builds
 * a report.
 */
public class PlayerParamReporter implements ReportSink, PlayerEventListener {
    private Context context;

    /**
     * Each step duration is whole milliseconds truncated by integer division, so a gap of
     * 2,999,999 ns is stored as 2.
     */
    private long getVInfoMs = 0;        // 获取播放串耗时
    private long startToFirstPicMs = 0; // 黑屏时长
    private long openUrlToPremsMs = 0;  // 打开播放路数耗时

    private long readHeadMs = 0;        // 探测播放耗时
    private long vinfoToPlayerMs = 0;
    private long createPlayerMs = 0;   // createplayer 耗时
    private long adCgiMs = 0;        // 加载广告时
    private long prepareToStartMs = 0;    // 准备耗时

    /**
     * Only message 4114 sets this to true, and only reset sets it back to false.
     */
    private boolean isPlayAd = false; // 是否广告
    private int adErrCode = 0;        // 广告错误码
    private int adPlayErr = 0;        // 广告错误码

    private String definition = "";      // 清晰度
    private int playerType = -1;        // 播放器类型
    private String sysReason = "";      // 切换原因,如果是系统
    private int vencType = -1;          // 1,h264;2,hevc
    private int audioNoSync = 0;        // 首次音画不同部
    private int videoNoSync = 0;        // 首次视画不同部
    private int skipFrame = 0;          // 丢帧
    private int decMode = -1;           // 解码模式
    private int subDecMode = -1;        // 子解码模式
    private int decModeReason = -1;     // 解码模式原因
    private int renderMode = -1;        // 渲染模式

    /**
     * Set by message 4100; while it is empty, the decoder-mode message 4098 sends no report.
     */
    private String flowId = "";
    private int logoType = -1;          // 0, 没有logo；1，logo列表, 2 旧logo
    private int downloadKit = -1;
    private int playerTypeInfo = -1;
    private String vid = "";
    private int videoType = -1;
    /**
     * Start mark for totalMs and adCgiMs, set by message 4099 and set again by 4107; -1 until one
     * of them arrives.
     */
    private long startNanos = -1;
    /**
     * End of the previous measured step: most step messages measure from here and then move it to
     * now, but 4102 measures without moving it.
     */
    private long lastStepNanos = -1;
    /**
     * Counts reports since the last reset; fillParams raises it before each report, so the first
     * report after a reset carries step 1.
     */
    private int step = 0;
    /**
     * Next sequence number to send; fillParams sends the current value, then raises it.
     */
    private int seq = 0;
    /**
     * Starts at -1, reset sets it to 0, and only message 4102 gives it a measured value.
     */
    private long totalMs = -1;
    /**
     * Stored by message 4099 and read by 4104 to pick noHevcReason.
     */
    private String sourceUrl = "";
    /**
     * Set by message 4107 when its map holds "true" under "isforceh264"; 4107 has to be handled
     * before 4104 for noHevcReason 3 to be chosen.
     */
    private boolean isForceH264 = false;
    private long noHevcReason = -1;

    private HandlerThread reportThread;
    private ReportHandler reportHandler;

    /**
     * One reused object that fillParams overwrites before each report.
     */
    private ReportParams params = new ReportParams();
    /**
     * Once true, sendEvent drops every event, and nothing sets it back to false.
     */
    private boolean isReleased = false;

    /**
     * Device, network, app and video fields gathered fresh by fillParams for each report and read
     * only by report.
     */
    private class ReportParams
    {
        private int seq = 0;
        private String guid = "";
        private String uip = "";
        private int downloadKit = -1;
        private int freeType = -1;
        private int network = -1;
        private String device = "";
        private String resolution = "";
        private String osVer = "";
        private String appVer = "";
        private String playerVer = "";
        private int playerType = -1;
        private int reserved;   // confId

        private int platform = 0;
        private String vid = "";
        private int type = 0;   // 视频类型
    }

    /**
     * The handler is bound to the new thread's looper, so every handleMessage call runs on that
     * thread in the order the messages were posted.
     */
    public PlayerParamReporter(final Context context) {
        this.context = context;
        this.seq = 0;
        this.step = 0;

        reportThread = new HandlerThread("TVK_reportsyncThread");
        reportThread.start();
        reportHandler = new ReportHandler(reportThread.getLooper());
    }

    /**
     * Snapshots counters, per-play fields and device state into params; called only on the report
     * thread, right before report.
     */
    private void fillParams() {
        // With seq and step both 0 after a reset, the first report sends seq 0 and step 1, the
        // next seq 1 and step 2.
        params.seq = seq++;
        step++;

        // guid
        params.guid = TencentVideo.getStaGuid();
        params.uip = "";
        params.downloadKit = downloadKit;

        // freetype
        if (TencentVideo.freeFlowParams != null) {
            String unicomtype = TencentVideo.freeFlowParams.get("unicomtype");
            if (unicomtype != null && !TextUtils.isEmpty(unicomtype)) {
                // An unparseable value becomes -1 here and so falls to the default branch, giving
                // freeType 0.
                int n = NumberParser.parseInt(unicomtype, -1);
                switch( n )
                {
                    case 0:
                        params.freeType = 10;
                        break;
                    case 1:
                        params.freeType = 11;
                        break;
                    case 2:
                        params.freeType = 12;
                        break;
                    default:
                        params.freeType = 0;
                        break;
                }
            } else {
                // The telecom key is checked only when the unicom value is absent or empty; if
                // neither has a value, freeType keeps whatever it held before.
                String telcom = TencentVideo.freeFlowParams.get("telcom");
                if (telcom != null && !TextUtils.isEmpty(telcom)) {
                    params.freeType = 20;
                }
            }
        } else {
            params.freeType = 0;
        }
        // network
        params.network = NetworkUtil.getNetworkType(context);
        // device
        params.device = Build.MODEL;
        // resolution
        params.resolution = String.format("%d*%d", NetworkUtil.getScreenWidth(context), NetworkUtil.getScreenHeight(context));
        // os
        params.osVer = Build.VERSION.RELEASE;

        params.appVer = NetworkUtil.getAppVersion(context);
        params.playerVer = "V5.5.000.2991";
        params.playerType = playerTypeInfo;
        // confId
        params.reserved = TencentVideo.getConfid();
        // A platform string that does not parse becomes 0.
        params.platform = NumberParser.parseInt(PlayerUtils.getPlatform(), 0);

        params.vid = this.vid;
        params.type = this.videoType;
    }

    // ReportSink Actions
    public void sendEvent(int type, Object obj) {
        // After release the looper is quit, so events are dropped here instead of being posted to
        // it.
        if (!isReleased) {
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = obj;
            reportHandler.sendMessage(msg);
        }
    }

    /**
     * Quitting a HandlerThread discards messages still queued, so events posted before this call
     * but not yet handled are lost; nulling the thread makes a second call skip the quit.
     */
    public void release() {
        isReleased = true;
        if (reportThread != null) {
            reportThread.quit();
            reportThread = null;
        }
    }

    @Override
    public void onEvent(int msgType, int p1, int p2, String msg, Object data) {
        // -1 means no message is posted for this event.
        int sendMsgType = -1;
        switch( msgType )
        {
            case 0:
                sendMsgType = 4104;
                break;
            case 1:
                sendMsgType = 4103;
                break;
            case 5:
                sendMsgType = 4099;
                // For the URL event the string argument stands in for data when data is null, so
                // 4099 still carries the source URL.
                data = data != null ? data : msg;
                break;
            case 12:
                // Cases 12, 200 and 502 set their fields through the handler too, so a final report
                // of the play before, still queued, neither reports nor clears them.
                sendMsgType = 4112;
                break;
            case 15:
                sendMsgType = 4100;
                break;
            case 100:
                sendMsgType = 4106;
                break;
            case 101:
                sendMsgType = 4105;
                break;
            case 102:
                sendMsgType = 4102;
                break;
            case 103:
                sendMsgType = 4108;
                break;
            case 200:
                sendMsgType = 4113;
                break;
            case 201:
                sendMsgType = 4101;
                break;
            case 301:
                sendMsgType = 4109;
                break;
            case 502:
                sendMsgType = 4114;
                break;
            case 503:
                sendMsgType = 4110;
                break;
            case 800:
                sendMsgType = 4107;
                break;
            case 1000:
                sendMsgType = 4118;
                break;
            case 2001:
                sendMsgType = 4117;
                break;
            case 5300:
                // data must be an Integer here; decoder mode 6 sends nothing, any other mode
                // triggers a decoder-mode report.
                decMode = (Integer) data;
                if (decMode != 6) {
                    Logger.log("PlayerParamReportMgr.java", 0, 40, "MediaPlayerMgr", "PlayerParamReportMgr:report15300");
                    sendMsgType = 4098;
                    break;
                }
                sendMsgType = -1;
                break;
            case 5301:
                sendMsgType = 4111;
                break;
            case 5302:
                subDecMode = p1;
                // Sub-decoder modes 1 and 5 give render mode 1; every other value gives 0.
                if (subDecMode != 1 && subDecMode != 5) {
                    renderMode = 0;
                } else {
                    renderMode = 1;
                }
                Logger.log("PlayerParamReportMgr.java", 0, 40, "MediaPlayerMgr", "PlayerParamReportMgr:report25302");
                sendMsgType = 4098;
                break;
            default:
                // Event codes without a mapping return without posting anything.
                return;
        }

        // Only event 5300 with decoder mode 6 reaches here still at -1.
        if (sendMsgType > 0) {
            sendEvent(sendMsgType, data);
        }
    }

    /**
     * Clears the per-play fields after an end report; skipFrame, decMode, subDecMode,
     * decModeReason, renderMode, logoType, adPlayErr and playerTypeInfo are not touched and keep
     * their values into the next play.
     */
    private void reset() {
        params.seq = 0;
        params.guid = "";
        params.uip = "";
        params.downloadKit = -1;
        params.freeType = -1;
        params.network = -1;
        params.device = "";
        params.resolution = "";
        params.osVer = "";
        params.appVer = "";
        params.playerVer = "";
        params.playerType = -1;
        params.reserved = -1;

        params.platform = 0;
        params.vid = "";
        params.type = -1;
        getVInfoMs = 0;
        startToFirstPicMs = 0;
        openUrlToPremsMs = 0;
        readHeadMs = 0;
        vinfoToPlayerMs = 0;
        createPlayerMs = 0;
        adCgiMs = 0;
        prepareToStartMs = 0;
        isPlayAd = false;
        adErrCode = -1;
        definition = "";
        playerType = -1;
        sysReason = "";
        vencType = -1;
        audioNoSync = -1;
        videoNoSync = -1;
        downloadKit = -1;
        playerType = -1;
        vid = "";
        videoType = -1;
        startNanos = -1;
        lastStepNanos = -1;
        step = 0;
        seq = 0;
        totalMs = 0;
        flowId = "";
        sourceUrl = "";
        isForceH264 = false;
        noHevcReason = -1;
    }

    /**
     * Builds the properties from params and the timing fields, reading HEVC levels and Dolby
     * support at the moment the report is built, and hands them to reportToStat.
     */
    private void report() {
        ReportBuilder reportBuilder = new ReportBuilder();
        reportBuilder.put("vid", params.vid);
        reportBuilder.put("seq", params.seq);
        reportBuilder.put("guid", params.guid);
        reportBuilder.put("uip", params.uip);
        reportBuilder.put("downloadkit", params.downloadKit);
        reportBuilder.put("confid", params.reserved);
        reportBuilder.put("appver", params.appVer);
        reportBuilder.put("device", params.device);
        reportBuilder.put("freetype", params.freeType);

        reportBuilder.put("platform", params.platform);
        reportBuilder.put("playertype", params.playerType);
        reportBuilder.put("playerver", params.playerVer);
        reportBuilder.put("osver", params.osVer);
        reportBuilder.put("resolution", params.resolution);
        reportBuilder.put("network", params.network);
        reportBuilder.put("type", params.type);

        // These duration fields hold System.nanoTime() differences converted to milliseconds, so
        // a 1.5 s step is sent as 1500.
        reportBuilder.put("getvinforesms", getVInfoMs);
        reportBuilder.put("starttofirstpic", startToFirstPicMs);
        reportBuilder.put("openurltoprems", openUrlToPremsMs);
        reportBuilder.put("readheadtms", readHeadMs);
        reportBuilder.put("vinfotoplayer", vinfoToPlayerMs);
        reportBuilder.put("createplayerms", createPlayerMs);
        reportBuilder.put("adcgims", adCgiMs);
        reportBuilder.put("preparetostart", prepareToStartMs);
        reportBuilder.put("isplayad", String.valueOf(isPlayAd));
        reportBuilder.put("aderrcode", adErrCode);
        reportBuilder.put("adplayerr", adPlayErr);
        reportBuilder.put("defn", definition);
        reportBuilder.put("softhevclv", NetworkUtil.getSoftHevcLevel());
        reportBuilder.put("hwhevclv", CodecCapability.getHwHevcLevel());
        reportBuilder.put("playertype", playerType);
        reportBuilder.put("sysrea", sysReason);
        reportBuilder.put("venctype", vencType);
        reportBuilder.put("audionosync", audioNoSync);
        reportBuilder.put("videonosync", videoNoSync);
        reportBuilder.put("skipframe", skipFrame);
        reportBuilder.put("decmode", decMode);
        reportBuilder.put("subdecmode", subDecMode);
        reportBuilder.put("decmoderea", decModeReason);
        reportBuilder.put("rendermode", renderMode);
        reportBuilder.put("dobly", String.valueOf(CodecCapability.getDolbySupport()));
        reportBuilder.put("logotype", logoType);
        reportBuilder.put("flowid", flowId);
        reportBuilder.put("step", step);
        reportBuilder.put("totle", totalMs);
        reportBuilder.put("nohevcrea", noHevcReason);

        reportToStat(context, reportBuilder.build());
    }

    /**
     * Runs on the report thread and applies each mapped event to the reporter's fields in posting
     * order.
     */
    private class ReportHandler extends Handler {

        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4099:
                    try {
                        // A non-String object fails the cast and leaves the previous sourceUrl in
                        // place, but both time marks are still set.
                        sourceUrl = (String)msg.obj;
                    } catch (Exception e) {}
                    startNanos = System.nanoTime();// 起始时间设置为放路径方法开始时时
                    lastStepNanos = System.nanoTime();
                    break;
                case 4104:
                    VideoInfo videoInfo = null;
                    try {
                         videoInfo = (VideoInfo) msg.obj;
                    }catch (Exception e) {}
                    // Stays null when the object is missing or not a VideoInfo, and then no field
                    // changes.
                    if( videoInfo != null )
                    {
                        // A logo info string wins over a logo list, so 2 takes precedence over 1,
                        // and 0 means neither is present.
                        if( !TextUtils.isEmpty(videoInfo.getLogoInfo()) ) {
                            logoType = 2;
                        } else if( videoInfo.getLogoList() != null && videoInfo.getLogoList().size() > 0 ) {
                            logoType = 1;
                        } else {
                            logoType = 0;
                        }
                        if( videoInfo.getCurDefinition() != null )
                            definition = videoInfo.getCurDefinition().getDefn();
                        // HEVC gives venc type 2 and reason 0; otherwise venc type 1 with reason 3
                        // when H.264 was forced, else 2 or 1 depending on the value
                        // NetworkUtil.optInt reads from the source URL.
                        if( videoInfo.isHevc() ) {
                            vencType = 2;
                            noHevcReason = 0;
                        } else {
                            vencType = 1;
                            if(isForceH264) {   // 用户强制切h264
                                noHevcReason = 3;
                            } else if(NetworkUtil.optInt(sourceUrl, 0) > 0) {
                                noHevcReason = 2;
                            } else {
                                noHevcReason = 1;
                            }
                        }
                        videoType = videoInfo.getVideoType();
                    }
                    break;
                case 4100:
                    flowId = (String)msg.obj;
                    break;
                case 4112:
                    // Carries the play request from event 12; the player type and vid are sent in
                    // later reports through params.
                    playerTypeInfo = ((TVK_PlayerVideoInfo) msg.obj).getPlayerType();
                    vid = ((TVK_PlayerVideoInfo) msg.obj).getVid();
                    break;
                case 4113:
                    // Reads the Integer under "downloadkit" from the map of event 200.
                    downloadKit = (Integer) ((HashMap) msg.obj).get("downloadkit");
                    break;
                case 4114:
                    isPlayAd = true;
                    break;
                case 4101: // 获取播放串
                    // Messages 4101 and 4103 both write getVInfoMs, so whichever is handled later
                    // wins; a gap of 250,000,000 ns since the last step stores 250.
                    getVInfoMs = (System.nanoTime() - lastStepNanos) / 1000000;
                    lastStepNanos = System.nanoTime();
                    break;
                case 4103:
                    getVInfoMs = (System.nanoTime() - lastStepNanos) / 1000000;
                    lastStepNanos = System.nanoTime();
                    break;
                case 4107:
                    // Restarts only the overall mark, leaving lastStepNanos alone, so totalMs and
                    // adCgiMs are then measured from this point.
                    startNanos = System.nanoTime();
                    try
                    {
                        if( msg.obj != null && "true".equals(((HashMap)msg.obj).get("isforceh264")) )
                        {
                            isForceH264 = true;
                        }
                    } catch( Exception e ) {
                    }
                    break;
                case 4106:
                    vinfoToPlayerMs = (System.nanoTime() - lastStepNanos) / 1000000;
                    lastStepNanos = System.nanoTime();
                    break;
                case 4105:
                    createPlayerMs = (System.nanoTime() - lastStepNanos) / 1000000;
                    lastStepNanos = System.nanoTime();

                    // The map must hold an Integer under "playertype"; for type 0 the current
                    // system-player reason from PlayerUtils is copied.
                    playerType = (Integer)((HashMap)msg.obj).get("playertype");
                    if( playerType == 0 ) {
                        sysReason = PlayerUtils.systemPlayerReason;
                    }
                    break;
                case 4108:
                    prepareToStartMs = (System.nanoTime() - lastStepNanos) / 1000000;
                    lastStepNanos = System.nanoTime();
                    break;
                case 4102:
                    if( msg.obj != null ) {
                        HashMap<String, String> httpDownloadReportData = (HashMap<String, String>)msg.obj;
                        // readheadertime arrives as a string and is stored as a number.
                        long readheadertime = Long.valueOf(httpDownloadReportData.get("readheadertime"));
                        readHeadMs = readheadertime;
                    }
                    // Measures from the last step without moving the mark; with startNanos 3.2 s
                    // before this point, totalMs becomes 3200.
                    openUrlToPremsMs = (System.nanoTime() - lastStepNanos) / 1000000;
                    totalMs = (System.nanoTime() - startNanos) / 1000000;
                    break;
                case 4109:
                    // Measured from startNanos rather than the last step, so it spans everything
                    // since 4099 or 4107.
                    adCgiMs = (System.nanoTime() - startNanos) / 1000000;
                    try {
                        HashMap<String, String> adVInfo = (HashMap<String, String>)msg.obj;
                        // A missing or unparseable code gives 0; a map of the wrong type leaves
                        // the previous adErrCode in place.
                        adErrCode = NumberParser.parseInt(adVInfo.get("code"), 0);
                    } catch (Exception e) {
                    }
                    break;
                case 4110:
                    try
                    {
                        // The Float code is truncated, so 3.7 becomes 3; any failure leaves
                        // adPlayErr unchanged.
                        adPlayErr = ((Float)((HashMap)msg.obj).get("code")).intValue();
                    } catch( Exception e ) {
                    }
                    break;
                case 4098: // 解码参数上报
                    // Decoder-mode reports need a flow id and do not reset any state, so several
                    // may go out during one play.
                    if(!TextUtils.isEmpty(flowId)) {
                        fillParams();
                        report();
                    }
                    break;
                case 4111:
                    // Counts skip events from event 5301 for the rest of the reporter's life,
                    // since reset does not clear it.
                    skipFrame++;
                    break;
                case 4117:
                    // End of play: always reports regardless of flowId, then clears the state for
                    // the next play.
                    fillParams();
                    report();
                    reset();
                    break;
                case 4118:
                    // Release runs here on the report thread itself, so later events are dropped
                    // and queued ones are discarded.
                    release();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs the properties and sends them under a fixed event id with the shared report config; any
     * exception is logged rather than passed to the handler.
     */
    private void reportToStat(Context context, Properties ppt) {
        try {
            Logger.log("PlayerParamReportMgr.java", 0, 40, "MediaPlayerMgr",
                    "PlayerParamReportMgr:report" + (ppt == null ? "" : ppt.toString()));
            StatService.trackCustomKVEvent(context, "boss_cmd_player_quality_feitian_player", ppt, StatReportConfig.getReportInfo());
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
    }
}
