/*
 * Collects one play's quality data and sends it as stats events. Setters write string values into
 * a shared Properties map through put, and timing methods keep counters for pauses, buffering,
 * seeks and switches. Each event copies that map and adds its own keys. The start event is either
 * sent at once (startReport, reportPlay) or held by reportPlayEvent until flushPendingEvent.
 * report sends the end event with the totals, and reset or initReport clears the map, the held
 * event and the counters for the next play.
 */
package com.tencent.moka.mediaplayer.logic;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.qualityreport.ReportDiskCache;
import com.tencent.moka.mediaplayer.report.CodecSupportChecker;
import com.tencent.moka.mediaplayer.report.ReportBuilder;
import com.tencent.moka.mediaplayer.report.StatReportConfig;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;
import com.tencent.odk.player.StatService;

import java.util.Map;
import java.util.Properties;

/**
 * The quality report of one play: the manager records what it learns (ids, formats, CDN, errors,
 * buffering, seeks, ad timings) and the report sends it as stats events at the start, on the
 * first buffer, and when the play ends (report). Times in ms.
 */
public class PlayerQualityReport {

    /**
     * send uses this context when the caller passes a null one, and flushPendingEvent always uses
     * it.
     */
    private final Context context;
    /**
     * Holds every key set so far. Each event starts from a copy, so sending an event does not
     * change this map.
     */
    private Properties values = new Properties();
    /**
     * The start event waiting for flushPendingEvent, or null when there is none.
     */
    private Properties pendingEvent;
    private int playType;
    private int playerType;
    /**
     * The elapsedRealtime of onRequestSent. It stays 0 until then, which markPrepareDone takes to
     * mean no request was sent.
     */
    private long requestTime;
    private long prepareDoneTime;
    private long playEndTime;
    private long playDuration;
    private long playingTime;
    /**
     * The elapsedRealtime when paused, and 0 when not paused, so an onResume without an onPause
     * adds nothing.
     */
    private long pauseTime;
    private long pausedTotal;
    /**
     * The elapsedRealtime when the open buffering began, and 0 when none is open;
     * hasPendingBuffering and flushBuffering test this.
     */
    private long bufferingStart;
    private long bufferingTotal;
    private int bufferingCount;
    /**
     * Set by onSeekComplete or startBufferingAfterDrag, and cleared when a buffering is flushed.
     */
    private boolean afterDrag;
    /**
     * False while a buffering is open, and true once flushBuffering has counted it.
     */
    private boolean bufferingReported;
    private int seekCount;
    private int switchCount;

    public PlayerQualityReport(Context context) {
        this.context = context;
    }

    /** Opens the disk cache of reports not yet sent. */
    public static void init() {
        // Without an application context the cache is not opened.
        Context context = TencentVideo.getApplicationContext();
        if (context != null) {
            ReportDiskCache.init(context);
        }
    }

    /**
     * A null value is skipped, so the key keeps whatever it held before; for example,
     * setCdnHost(null) leaves an earlier cdn_host in place.
     */
    private void put(String key, String value) {
        if (value != null) {
            values.setProperty(key, value);
        }
    }

    private void send(Context ctx, String event, Properties props) {
        // Starts from a builder seeded with the common report properties, then adds each of the
        // event's keys.
        ReportBuilder builder = new ReportBuilder(CodecSupportChecker.getCommonReportBuilder().getProperties());
        for (String key : props.stringPropertyNames()) {
            builder.put(key, props.getProperty(key));
        }
        // An exception from the tracking call is logged and not rethrown, so the caller carries
        // on.
        try {
            StatService.trackCustomKVEvent(ctx != null ? ctx : context, event, builder.getProperties(), StatReportConfig.getReportInfo());
        } catch (Exception e) {
            Logger.logException("PlayerQualityReport", e);
        }
    }

    /** Starts a new report: the values and counters of the last play are dropped. */
    public void initReport() {
        reset();
    }

    public void reset() {
        // Drops every key and any held start event. The playType and playerType fields are not
        // cleared, but their keys go with the old map until they are set again.
        values = new Properties();
        pendingEvent = null;
        requestTime = prepareDoneTime = playEndTime = playDuration = playingTime = pauseTime = pausedTotal = 0;
        bufferingStart = bufferingTotal = 0;
        bufferingCount = seekCount = switchCount = 0;
        afterDrag = bufferingReported = false;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
        put("play_type", String.valueOf(playType));
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
        put("player_type", String.valueOf(playerType));
    }

    public void setPlayerType(String playerType) {
        put("player_type", playerType);
    }

    /** The player type the play started with. */
    public int getDefinition() {
        return playerType;
    }

    public void setUserInfo(TVK_UserInfo userInfo) {
        if (userInfo != null) {
            put("uin", userInfo.getUin());
            put("vuserid", userInfo.getVuserId());
            put("login_type", String.valueOf(userInfo.getLoginType()));
        }
    }

    public void setVideoInfo(TVK_PlayerVideoInfo info) {
        if (info != null) {
            put("vid", info.getVid());
            put("cid", info.getCid());
        }
    }

    public void setVideoInfo(VideoInfo info) {
        if (info != null) {
            // download_type is the same key that setDownloadType writes, so whichever call comes
            // later is sent.
            put("duration", String.valueOf(info.getDuration()));
            put("download_type", String.valueOf(info.getDownloadType()));
        }
    }

    public void setStartInfo(int isSeek, int startPlayer) {
        put("start_seek", String.valueOf(isSeek));
        put("start_player", String.valueOf(startPlayer));
    }

    public void setStartTimes(int cgiTime, int connectTime, int firstDataTime, int prepareTime, int firstFrameTime, int totalTime) {
        put("cgi_time", String.valueOf(cgiTime));
        put("connect_time", String.valueOf(connectTime));
        put("first_data_time", String.valueOf(firstDataTime));
        put("prepare_time", String.valueOf(prepareTime));
        put("first_frame_time", String.valueOf(firstFrameTime));
        put("start_total_time", String.valueOf(totalTime));
    }

    public void setCgiErrorInfo(int model, int what, int detail, int retry, int httpCode, int netType) {
        // The fields are joined with dots; for example, 1, 2, 3, 0, 200 and 1 give
        // "1.2.3.0.200.1".
        put("cgi_error", model + "." + what + "." + detail + "." + retry + "." + httpCode + "." + netType);
    }

    public void onRequestSent() {
        requestTime = SystemClock.elapsedRealtime();
    }

    public void markPrepareDone() {
        prepareDoneTime = SystemClock.elapsedRealtime();
        // The cost is written only when onRequestSent came first; for example, a request at 1000
        // ms and prepare at 1800 ms give prepare_cost "800".
        if (requestTime > 0) {
            put("prepare_cost", String.valueOf(prepareDoneTime - requestTime));
        }
    }

    public void markPlayEnd() {
        playEndTime = SystemClock.elapsedRealtime();
    }

    public long getPlayEndTime() {
        return playEndTime;
    }

    public void addPlayDuration(long ms) {
        playDuration += ms;
    }

    public void addPlayingTime(long ms) {
        playingTime += ms;
    }

    public void updatePlayTime(long position, Context ctx) {
        // Writes the same key as setPlayPosition, so whichever is called last is reported.
        put("play_position", String.valueOf(position));
    }

    public void onPause() {
        pauseTime = SystemClock.elapsedRealtime();
    }

    public void onResume() {
        // Only a matching onPause counts: a pause at 5000 and a resume at 7000 add 2000. Clearing
        // pauseTime keeps a second onResume from adding again.
        if (pauseTime > 0) {
            pausedTotal += SystemClock.elapsedRealtime() - pauseTime;
            pauseTime = 0;
        }
    }

    public void markSeek() {
        // Counts the same way as recordSeek but writes no last_seek.
        seekCount++;
    }

    public void recordSeek(long position, int type) {
        seekCount++;
        // Stored as position.type; for example, 60000 and 1 give "60000.1". Only the latest seek
        // is kept.
        put("last_seek", position + "." + type);
    }

    public void onSeekComplete() {
        afterDrag = true;
    }

    public void markSwitch() {
        switchCount++;
    }

    public void onBufferingStart() {
        startBuffering(0);
    }

    public void startBuffering(int reason) {
        // A call while a buffering is already open moves the start to now and counts one more
        // buffering.
        bufferingStart = SystemClock.elapsedRealtime();
        bufferingCount++;
        // Cleared here and set again by flushBuffering, so it tells whether the latest buffering
        // has been closed.
        bufferingReported = false;
        put("last_buffer_reason", String.valueOf(reason));
    }

    public void startBufferingAfterDrag(int reason) {
        afterDrag = true;
        startBuffering(reason);
    }

    public void onBufferingEnd() {
        flushBuffering();
    }

    /**
     * True between startBuffering and the flush that closes it.
     */
    public boolean hasPendingBuffering() {
        return bufferingStart > 0;
    }

    public boolean isAfterDrag() {
        return afterDrag;
    }

    public boolean isBufferingReported() {
        return bufferingReported;
    }

    /** Ends the buffering in progress and counts its time. */
    public void flushBuffering() {
        // Only an open buffering is counted, so repeated calls add nothing. For example, a start
        // at 10000 and a flush at 10750 add 750 to buffer_time.
        if (bufferingStart > 0) {
            bufferingTotal += SystemClock.elapsedRealtime() - bufferingStart;
            bufferingStart = 0;
            bufferingReported = true;
            // The drag mark covers only the buffering that follows a seek, so it ends with that
            // buffering.
            afterDrag = false;
        }
    }

    public void onAdBufferReady() {
        // The time from onRequestSent to this call.
        put("ad_buffer_ready", String.valueOf(SystemClock.elapsedRealtime() - requestTime));
    }

    public boolean hasPendingEvent() {
        return pendingEvent != null;
    }

    /** Sends the event held back until the play's ids were known. */
    public void flushPendingEvent() {
        if (pendingEvent != null) {
            Properties event = pendingEvent;
            // The held event is cleared before sending, so a second call sends nothing, even if
            // this send throws inside StatService.
            pendingEvent = null;
            send(context, "boss_cmd_vv", event);
        }
    }

    private Properties playProps(String url, int playRate, int step, int adIndex, int adCgiCount, int instanceCount) {
        Properties props = new Properties();
        // values goes in first and the fixed keys after, so play_rate and ad_cgi_count from these
        // arguments replace those set by setPlayRate and setAdCgiCount. A null url is sent as an
        // empty string.
        props.putAll(values);
        props.setProperty("url", url == null ? "" : url);
        props.setProperty("play_rate", String.valueOf(playRate));
        props.setProperty("step", String.valueOf(step));
        props.setProperty("ad_index", String.valueOf(adIndex));
        props.setProperty("ad_cgi_count", String.valueOf(adCgiCount));
        props.setProperty("instance_count", String.valueOf(instanceCount));
        return props;
    }

    private static void putAll(Properties props, Map<String, String> extra) {
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                // Entries with a null key or value are skipped, because Properties rejects null.
                if (e.getKey() != null && e.getValue() != null) {
                    props.setProperty(e.getKey(), e.getValue());
                }
            }
        }
    }

    public void startReport(Context ctx, String url, int playRate, int step, int adIndex, int adCgiCount, int instanceCount, Map<String, String> extra) {
        Properties props = playProps(url, playRate, step, adIndex, adCgiCount, instanceCount);
        // extra is applied last, so its entries replace any key from values or from the fixed
        // ones.
        putAll(props, extra);
        send(ctx, "boss_cmd_vv", props);
    }

    public void reportPlay(Context ctx, String url, int playRate, int step, int adIndex, int adCgiCount, int instanceCount, String cid) {
        Properties props = playProps(url, playRate, step, adIndex, adCgiCount, instanceCount);
        // cid replaces any cid from setVideoInfo, and a null cid becomes an empty string. No extra
        // map is taken here.
        props.setProperty("cid", cid == null ? "" : cid);
        send(ctx, "boss_cmd_vv", props);
    }

    public void reportPlayCount(Context ctx, String url, int playRate, int step, int adIndex, int adCgiCount, int instanceCount, Map<String, String> extra) {
        // Sends at once, exactly as startReport does.
        startReport(ctx, url, playRate, step, adIndex, adCgiCount, instanceCount, extra);
    }

    /** Held back until flushPendingEvent. */
    public void reportPlayEvent(Context ctx, String url, int playRate, int step, int adIndex, int adCgiCount, int instanceCount, Map<String, String> extra) {
        Properties props = playProps(url, playRate, step, adIndex, adCgiCount, instanceCount);
        putAll(props, extra);
        // Replaces any start event still held. Nothing is sent until flushPendingEvent, and reset
        // drops the held event.
        pendingEvent = props;
    }

    public void reportFirstBuffer(long cost, Context ctx) {
        // Carries only the stored keys plus the cost, with none of the url or ad fields of the
        // start event.
        Properties props = new Properties();
        props.putAll(values);
        props.setProperty("first_buffer_cost", String.valueOf(cost));
        send(ctx, "boss_cmd_first_buffer", props);
    }

    /** The end-of-play report. */
    public void report(Context ctx, String networkName) {
        // An open buffering is closed first so that its time is in buffer_time.
        flushBuffering();
        Properties props = new Properties();
        props.putAll(values);
        // The counters are read as they stand and are not reset, so the totals cover everything
        // since the last reset.
        props.setProperty("network", networkName == null ? "" : networkName);
        props.setProperty("play_duration", String.valueOf(playDuration));
        props.setProperty("playing_time", String.valueOf(playingTime));
        props.setProperty("paused_time", String.valueOf(pausedTotal));
        props.setProperty("buffer_count", String.valueOf(bufferingCount));
        props.setProperty("buffer_time", String.valueOf(bufferingTotal));
        props.setProperty("seek_count", String.valueOf(seekCount));
        props.setProperty("switch_count", String.valueOf(switchCount));
        send(ctx, "boss_cmd_player_quality", props);
    }

    /**
     * From here on, each setter writes one key through put. A null String keeps the earlier value,
     * and booleans become "true" or "false".
     */
    public void setAacSwitch(int value) {
        put("aac_switch", String.valueOf(value));
    }

    public void setAdBufferCost(int value) {
        put("ad_buffer_cost", String.valueOf(value));
    }

    /**
     * In start events, playProps writes ad_cgi_count from its own argument over this value.
     */
    public void setAdCgiCount(int value) {
        put("ad_cgi_count", String.valueOf(value));
    }

    public void setAdClickFlag(int value) {
        put("ad_click_flag", String.valueOf(value));
    }

    public void setAdDuration(int value) {
        put("ad_duration", String.valueOf(value));
    }

    public void setAdEndReason(int value) {
        put("ad_end_reason", String.valueOf(value));
    }

    public void setAdPlayedDuration(int value) {
        put("ad_played_duration", String.valueOf(value));
    }

    public void setAdPlayedTime(int value) {
        put("ad_played_time", String.valueOf(value));
    }

    public void setAdReturnFlag(int value) {
        put("ad_return_flag", String.valueOf(value));
    }

    public void setAdSkipFlag(int value) {
        put("ad_skip_flag", String.valueOf(value));
    }

    public void setAdSpecialFlag(boolean value) {
        put("ad_special_flag", String.valueOf(value));
    }

    public void setAutoPlay(boolean value) {
        put("auto_play", String.valueOf(value));
    }

    public void setAvgDownloadSpeed(long value) {
        put("avg_download_speed", String.valueOf(value));
    }

    public void setAvgSpeed(int value) {
        put("avg_speed", String.valueOf(value));
    }

    public void setBufferProperty(int value) {
        put("buffer_property", String.valueOf(value));
    }

    public void setCdnClientIp(String value) {
        put("cdn_client_ip", value);
    }

    public void setCdnHost(String value) {
        put("cdn_host", value);
    }

    public void setCdnServerIp(String value) {
        put("cdn_server_ip", value);
    }

    public void setCdnUrl(String value) {
        put("cdn_url", value);
    }

    public void setCodecType(int value) {
        put("codec_type", String.valueOf(value));
    }

    public void setCurrentOffset(int value) {
        put("current_offset", String.valueOf(value));
    }

    public void setCurrentSpeed(int value) {
        put("current_speed", String.valueOf(value));
    }

    public void setCurrentVid(String value) {
        put("current_vid", value);
    }

    public void setDefinitionSwitched(boolean value) {
        put("definition_switched", String.valueOf(value));
    }

    public void setDefinitionSwitching(boolean value) {
        put("definition_switching", String.valueOf(value));
    }

    public void setDefnSwitchErrorCode(String value) {
        put("defn_switch_error_code", value);
    }

    public void setDetailErrorCode(int value) {
        put("detail_error_code", String.valueOf(value));
    }

    public void setDownloadProxyVersion(String value) {
        put("download_proxy_version", value);
    }

    public void setDownloadSpeed(long value) {
        put("download_speed", String.valueOf(value));
    }

    public void setDownloadType(int value) {
        put("download_type", String.valueOf(value));
    }

    public void setDownloadVersion(String value) {
        put("download_version", value);
    }

    public void setErrorCode(long value) {
        put("error_code", String.valueOf(value));
    }

    public void setErrorModel(int value) {
        put("error_model", String.valueOf(value));
    }

    public void setErrorWhilePreparing(boolean value) {
        put("error_while_preparing", String.valueOf(value));
    }

    public void setForceOnlineCode(int value) {
        put("force_online_code", String.valueOf(value));
    }

    public void setHardwareDecoding(boolean value) {
        put("hardware_decoding", String.valueOf(value));
    }

    public void setHasAd(int value) {
        put("has_ad", String.valueOf(value));
    }

    public void setLastErrorCode(String value) {
        put("last_error_code", value);
    }

    public void setLiveId(String value) {
        put("live_id", value);
    }

    public void setLocalPlay(boolean value) {
        put("local_play", String.valueOf(value));
    }

    public void setMediaDuration(int value) {
        put("media_duration", String.valueOf(value));
    }

    public void setMediaFormat(int value) {
        put("media_format", String.valueOf(value));
    }

    public void setNetworkType(int value) {
        put("network_type", String.valueOf(value));
    }

    public void setPlayId(String value) {
        put("play_id", value);
    }

    public void setPlayMode(int value) {
        put("play_mode", String.valueOf(value));
    }

    public void setPlayPosition(long value) {
        put("play_position", String.valueOf(value));
    }

    /**
     * Start events replace this with their playRate argument, while the first-buffer and end
     * events keep it.
     */
    public void setPlayRate(int value) {
        put("play_rate", String.valueOf(value));
    }

    public void setPlayStartFlag(int value) {
        put("play_start_flag", String.valueOf(value));
    }

    public void setPlayerErrorCode(String value) {
        put("player_error_code", value);
    }

    public void setPreAdPlayDuration(int value) {
        put("pre_ad_play_duration", String.valueOf(value));
    }

    public void setPreviewType(int value) {
        put("preview_type", String.valueOf(value));
    }

    public void setProxyFlag(int value) {
        put("proxy_flag", String.valueOf(value));
    }

    public void setProxyType(int value) {
        put("proxy_type", String.valueOf(value));
    }

    public void setSeekTarget(long value) {
        put("seek_target", String.valueOf(value));
    }

    public void setSkipType(int value) {
        put("skip_type", String.valueOf(value));
    }

    public void setSlowDecodeFps(int value) {
        put("slow_decode_fps", String.valueOf(value));
    }

    /**
     * Written with Float.toString; for example, 1.5f gives "1.5".
     */
    public void setSpeedRatio(float value) {
        put("speed_ratio", String.valueOf(value));
    }

    public void setStartPosition(long value) {
        put("start_position", String.valueOf(value));
    }

    public void setStreamDataTime(int value) {
        put("stream_data_time", String.valueOf(value));
    }

    public void setStreamType(int value) {
        put("stream_type", String.valueOf(value));
    }

    public void setSwitchDefinition(String value) {
        put("switch_definition", value);
    }

    public void setSwitchDefn(String value) {
        put("switch_defn", value);
    }

    public void setSwitchErrorCode(String value) {
        put("switch_error_code", value);
    }

    public void setSwitchPlayer(String value) {
        put("switch_player", value);
    }

    public void setSwitchPlayerType(String value) {
        put("switch_player_type", value);
    }

    public void setSwitchPosition(String value) {
        put("switch_position", value);
    }

    public void setSwitchVid(String value) {
        put("switch_vid", value);
    }

    public void setSyncFrameTime(int value) {
        put("sync_frame_time", String.valueOf(value));
    }

    public void setTitle(String value) {
        put("title", value);
    }

    public void setTotalOffset(int value) {
        put("total_offset", String.valueOf(value));
    }

    /**
     * Uses the same vid key as setVideoInfo(TVK_PlayerVideoInfo), so the later of the two is sent.
     */
    public void setVid(String value) {
        put("vid", value);
    }

    public void setVideoDuration(int value) {
        put("video_duration", String.valueOf(value));
    }

    public void setVideoType(int value) {
        put("video_type", String.valueOf(value));
    }

    public void setAdReportInfo(String value) {
        put("ad_report_info", value);
    }

    public void setAudioCodecId(int value) {
        put("audio_codec_id", String.valueOf(value));
    }

    public void setAudioDecoderType(int value) {
        put("audio_decoder_type", String.valueOf(value));
    }

    public void setDecodeFrameCount(int value) {
        put("decode_frame_count", String.valueOf(value));
    }

    public void setDecoderType(int value) {
        put("decoder_type", String.valueOf(value));
    }

    public void setDropFrameCount(int value) {
        put("drop_frame_count", String.valueOf(value));
    }

    public void setDroppedFrameCount(int value) {
        put("dropped_frame_count", String.valueOf(value));
    }

    public void setDroppedFrames(int value) {
        put("dropped_frames", String.valueOf(value));
    }

    public void setRenderFrameCount(int value) {
        put("render_frame_count", String.valueOf(value));
    }

    public void setRenderType(int value) {
        put("render_type", String.valueOf(value));
    }

    public void setReportCode(int value) {
        put("report_code", String.valueOf(value));
    }

    public void setSkipFrameCount(int value) {
        put("skip_frame_count", String.valueOf(value));
    }

    public void setVideoCodecId(int value) {
        put("video_codec_id", String.valueOf(value));
    }

    public void setVideoDecoderType(int value) {
        put("video_decoder_type", String.valueOf(value));
    }

    public void setVideoFrameRate(int value) {
        put("video_frame_rate", String.valueOf(value));
    }

    public void setDefinition(int value) {
        put("definition", String.valueOf(value));
    }

    /** Ends the buffering in progress, recording where it happened. */
    public void finishBuffering(int position, int reason, int audioTrack, int bitrateIndex, int networkState) {
        flushBuffering();
        // Written after the flush. For example, 30000, 1, 0, 2 and 1 give "30000.1.0.2.1", and
        // only the latest is kept.
        put("last_buffer", position + "." + reason + "." + audioTrack + "." + bitrateIndex + "." + networkState);
    }

    public void finishBufferingAfterDrag(int position, int reason, int audioTrack, int bitrateIndex, int networkState) {
        // Same as finishBuffering; the flush inside it has already cleared the drag mark.
        finishBuffering(position, reason, audioTrack, bitrateIndex, networkState);
    }
}
