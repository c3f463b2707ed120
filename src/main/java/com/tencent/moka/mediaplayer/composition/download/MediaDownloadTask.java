/*
 * Downloads one video for offline use, driven by a single atomic status that moves from INIT
 * through a playback-info request (CGIING, CGIED) to DOWNLOADING and ends in COMPLETED, FAILED or
 * CANCELLED. start() asks a VodCgiClient for playback info. The reply and most section callbacks
 * are posted as messages to a private HandlerThread, so reply handling, section completion and
 * section errors all run one after another on that thread. The reply becomes a list of sections in
 * one of three ways: one whole file, the vinfo's fixed-length parts, or the segments of a fetched
 * m3u8, each chosen against the requested start and end times. Progress, completion and errors go
 * to the DownloadListener2, and lifecycle events go to a report sink.
 */
package com.tencent.moka.mediaplayer.composition.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.composition.api.DownloadListener2;
import com.tencent.moka.mediaplayer.composition.api.DownloadTaskInfo;
import com.tencent.moka.mediaplayer.logic.PlayInfoListener;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.report.ReportConfig;
import com.tencent.moka.mediaplayer.report2.ReportFactory;
import com.tencent.moka.mediaplayer.report2.ReportSink;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;
import com.tencent.moka.mediaplayer.vodcgi.VodCgiClient;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @brief vid的离线下载任务实现（对应一个vid的，清晰度，起始时间等参数相关的）
 * 我们假设每个任务，可能有1个或者多个、或者hls片段文件，通过m3u8解析出来。
 */

public class MediaDownloadTask implements DownloadTaskInfo {

    /**
     * Log tag prefix; the constructor appends the task id so that log lines from several tasks
     * running at once can be told apart.
     */
    private String tag = "TVK_MediaDownloadManager";

    private Context context;
    /**
     * Set by the builder and returned by getTaskId(). Every listener callback carries it. It is
     * separate from the CGI play id kept inside CgiTask, which only matches replies to requests.
     */
    private int playId;                                 // 唯一mark这次下载
    private TVK_UserInfo userInfo;
    private TVK_PlayerVideoInfo playerVideoInfo;
    private DownloadListener2 downloadListener;
    /**
     * Built from the CGI reply by one of the three build methods. It is null before that and reset
     * to null by requestCgi. start() reads its recorded sections to recheck a task that is already
     * COMPLETED.
     */
    private MediaDownloadInfo downloadInfo;

    /**
     * Replaced on every requestCgi; processPlayInfo compares the reply id with this object's play
     * id.
     */
    private CgiTask cgiTask;
    /**
     * Holds the media format id produced by getFormatType, not the raw value the builder received.
     */
    private int formatType;                                // 下载的类型：整文件/hls/分段
    private String definition;                            //视频的清晰度，用户选择的下载清晰度，默认shd。可以是任意的合法清晰度，sd/shd/hd
    private long startTime;                                // 起始时间，默认0
    private long endTime;                                // 结束时间，默认0，0时表示结束时间就是整个视频的结束
    private String savedFolder;                            // 下载存储的本地的，目录
    /**
     * Sections in playback order, appended by the build methods; processNextSection walks them by
     * list index through currentSection.
     */
    private ArrayList<MediaDownloadSection> sections;    // 下载的所有分片信息
    /**
     * Written from the caller's thread, the CGI and section callback threads and the work thread,
     * which is why it is atomic. Once it holds 5 (CANCELLED), updateStatus will not change it.
     */
    private AtomicInteger status;                        // 当前状态码：0 INIT，1 CGIING，2 CGIED，3 DOWNLOADING，4 COMPLETED，5 CANCELLED，6 FAILED
    /**
     * Reset to 0 in requestCgi and then summed over the sections that were chosen, in
     * milliseconds.
     */
    private long totalDuration;                            // 代表时长，单位ms
    /**
     * Reset to 0 in requestCgi and summed over the chosen sections; it is the denominator in
     * updatePercent.
     */
    private long totalSize;                                // 代表大小，单位byte
    /**
     * Rounded down to two decimals by updatePercent and forced to 1 by finishDownload.
     */
    private float percent;                                // 代表百分比，0-1

    /**
     * Null means no section has been taken yet. processNextSection then starts at index 0, because
     * indexOf(null) returns -1.
     */
    private MediaDownloadSection currentSection;        // 当前下载的分片信息

    /**
     * Created by initWorker and quit by releaseWorker; every start() gets a new thread.
     */
    private HandlerThread workThread;                    // 工作线程，处理CGI回包及分段的顺序下载
    private WorkHandler workHandler;

    private ReportSink eventSink = null;              // 上报 sink

    /**
     * Copies the builder values, maps the format type, and starts the task in INIT (0) with no
     * sections and zero progress. No thread or request is started here; start() must be called for
     * anything to happen.
     */
    protected MediaDownloadTask(MediaDownloadTask.MediaDownloadTaskBuilder builder) {

        this.playId = builder.playId;
        this.context = builder.context;
        this.userInfo = builder.userInfo;
        this.playerVideoInfo = builder.playerVideoInfo;
        this.userInfo = builder.userInfo;
        this.definition = builder.definition;

        this.formatType = getFormatType(builder.formatType);

        this.startTime = builder.startTime;
        this.endTime = builder.endTime;

        this.savedFolder = builder.savedFolder;
        this.downloadListener = builder.listener;

        sections = new ArrayList<>(1);
        percent = 0f;
        this.status = new AtomicInteger(0);
        this.tag = this.tag + "-Task-Id :" + getTaskId();

        eventSink = ReportFactory.newDefaultReportMgr(this.context);
    }

    /**
     * @brief 开始任务，内部会根据当前status判定：已完成时校验本地分段文件，失败或取消时从头重新请求下载，进行中时不处理
     */
    @Override
    public void start() {
        // A new worker must exist before requestCgi, because onPlayInfoData forwards the reply to
        // workHandler and drops it when the handler is null.
        if (status.get() == 0) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "start task , current status INIT.");
            initWorker();
            reportStartEvents();
            requestCgi();
        } else if (status.get() == 4) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "start task , current status COMPLETED.");
            initWorker();
            if (downloadInfo != null) {
                // Each recorded section must still exist at its local path and have exactly the
                // recorded byte size. The first failing section resets the task to INIT and
                // restarts the whole request, not only that section; processNextSection later
                // skips sections whose files are still whole.
                for (MediaDownloadInfo.Section section : downloadInfo.getSections()) {
                    File curSet = new File(section.getLocalPath());
                    if (!curSet.exists()) {
                        Logger.log("MediaDownloadTask.java", 0, 40, tag, "finished , but section :"
                                + section.getFileName() + ", missed , download again.");
                        updateStatus(0);
                        reportStartEvents();
                        requestCgi();
                        return;
                    }

                    if (new File(section.getLocalPath()).length() != section.getFileSize()) {
                        Logger.log("MediaDownloadTask.java", 0, 40, tag, "finished , but section :"
                                + section.getFileName() + ", local file size not equals section size , download again.");
                        updateStatus(0);
                        reportStartEvents();
                        requestCgi();
                        return;
                    }

                }

                Logger.log("MediaDownloadTask.java", 0, 40, tag, "finished , all section files exist,length also same , no need download");
                finishDownload();
            } else {
                // With no recorded sections there is nothing to check, so the task downloads from
                // scratch.
                Logger.log("MediaDownloadTask.java", 0, 40, tag, "start task , current status COMPLETED \uff0cbut download info is null . download again");
                updateStatus(0);
                reportStartEvents();
                requestCgi();
            }
        } else if (status.get() == 6) {
            // Unlike CANCELLED, FAILED is not sticky, so updateStatus(0) does take effect here.
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "start task , current status FAILED.");
            initWorker();
            updateStatus(0);
            reportStartEvents();
            requestCgi();
        } else if (status.get() == 5) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "start task , current status CANCELLED.");
            initWorker();
            // updateStatus在CANCELLED状态下不会切换，这里直接重置为INIT，否则requestCgi不会发起请求
            status.set(0);
            reportStartEvents();

            requestCgi();
        } else if (status.get() == 1) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "start task , current status CGIING.");
        } else if (status.get() == 2) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "start task , current status CGIED.");
        } else if (status.get() == 3) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "start task , current status DOWNLOADING.");
        }

    }

    /**
     * @brief 取消当前任务：暂停正在下载的分段，状态更新为取消，并释放工作线程
     */
    @Override
    public void cancel() {
        // Every branch ends in CANCELLED and releases the worker. Only cancelling from INIT,
        // CGIING, CGIED or DOWNLOADING sends a cancellation report.
        if (status.get() == 0) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "cancel , current :" + DownloadStatusText.getStatusName(status.get()));
            reportCancelled();
            updateStatus(5);
            releaseWorker();
        } else if (status.get() == 4) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "cancel , current :" + DownloadStatusText.getStatusName(status.get()));
            updateStatus(5);
            releaseWorker();
        } else if (status.get() == 6) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "cancel , current :" + DownloadStatusText.getStatusName(status.get()));
            updateStatus(5);
            releaseWorker();
        } else if (status.get() == 5) {
            // The task is already CANCELLED, so updateStatus(5) only logs, and releasing an
            // already-quit worker is repeated.
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "cancel , current :" + DownloadStatusText.getStatusName(status.get()));
            updateStatus(5);
            releaseWorker();
        } else if (status.get() == 1) {
            // A late CGI reply is discarded, because playInfoListener only forwards while the
            // status is 1.
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "cancel , current :" + DownloadStatusText.getStatusName(status.get()));
            reportCancelled();
            updateStatus(5);
            releaseWorker();
        } else if (status.get() == 2) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "cancel , current :" + DownloadStatusText.getStatusName(status.get()));
            reportCancelled();
            updateStatus(5);
            releaseWorker();
        } else if (status.get() == 3) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "cancel , current :" + DownloadStatusText.getStatusName(status.get()));
            // Each section is paused and detached from sectionListener. Any of its callbacks that
            // still arrive are dropped by the listener's status checks once CANCELLED is set.
            if (sections != null && sections.size() > 0) {
                for (MediaDownloadSection section : sections) {
                    section.pause();
                    section.removeListener(sectionListener);
                }
            }
            reportCancelled();
            updateStatus(5);
            releaseWorker();
        }

    }

    @Override
    public int getTaskId() {
        return playId;
    }

    @Override
    public TVK_PlayerVideoInfo getVideoInfo() {
        return playerVideoInfo;
    }

    @Override
    public String getDefinition() {
        return definition;
    }

    @Override
    public MediaDownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    @Override
    public int getStatus() {
        return status.get();
    }

    @Override
    public float getProgress() {
        return percent;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * @brief 通过业务定义，转换为对应的合法的媒资格式类型
     * @param srcFormatType 业务定义的下载类型，2表示分段mp4，其他为整文件
     * @return 媒资格式标识，WHOLE_MP4(1)/MP4_5MIN(4)
     */
    private int getFormatType(int srcFormatType) {
        // Example: business type 2 gives 4, and 1 or any other value such as 0 or 3 gives 1, so
        // only 1 or 4 ever reaches the CGI request. processPlayInfo branches on the download type
        // in the reply, which may be a different one.
        int formatType;
        if (srcFormatType == 1) {
            formatType = 1;
        } else if (srcFormatType == 2) {
            formatType = 4;
        } else {
            formatType = 1;
        }
        return formatType;
    }

    /**
     * Turns media format ids into names for log lines. Ids 3 and 5 can only come from the CGI
     * reply, never from getFormatType.
     */
    private String getFormatName(int type) {
        if (type == 1) {
            return "WHOLE_MP4";
        } else if (type == 4) {
            return "MP4_5MIN";
        } else if (type == 5) {
            return "MP4_20MIN";
        } else if (type == 3) {
            return "HLS";
        } else {
            return "UNKNOWN";
        }
    }


    // =============================================================================================
    // ---------------------------------------- request CGI ----------------------------------------
    // =============================================================================================

    /**
     * @brief 构建回调信息，启动请求
     */
    private void requestCgi() {

        // The callers in start() reset the status to 0 first; any other status means a run is
        // active, and the call does nothing.
        if (status.get() != 0) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "process CGI , but status :" + DownloadStatusText.getStatusName(status.get()));
            return;
        }

        Logger.log("MediaDownloadTask.java", 0, 40, tag, "vid download task , begin process CGI.");

        // These are cleared because the build methods add to the totals and append to sections; a
        // rerun would otherwise count the old sections twice.
        totalDuration = 0;    // 初始化为0，有CGI的回包设置再用
        totalSize = 0;        // 初始化为0，有CGI的回包设置再用
        sections.clear();    // 首次设置

        downloadInfo = null;
        percent = 0;
        currentSection = null;

        // CGIING must be set before startCgi, since playInfoListener discards replies that arrive
        // in any other status.
        updateStatus(1);

        // A new CgiTask is made for each request; the play id it gets in startCgi is what lets
        // processPlayInfo drop replies to older requests.
        cgiTask = new CgiTask(userInfo, playerVideoInfo,
                definition, formatType);
        cgiTask.startCgi(playInfoListener);


    }

    /**
     * @brief 当请求到播放信息后，处理下载信息：解析vinfo，生成sections，切换状态到CGIED，发起processNextSection处理
     * @param dwId 请求的播放id
     * @param info vinfo
     */
    private void processPlayInfo(int dwId, VideoInfo info) {

        // Runs on the work thread. The status is checked again because cancel() may run between
        // posting the message and handling it.
        if (status.get() != 1) {
            Logger.log("MediaDownloadTask.java", 0, 20, tag, "process play info data , but status is :" + DownloadStatusText.getStatusName(status.get()));
            return;
        }

        if (cgiTask == null) {
            Logger.log("MediaDownloadTask.java", 0, 20, tag, "process play info data , but mCGITask is null now");
            return;
        }

        // Drops a reply whose id is not that of the latest request, for example one sent before
        // the task was restarted.
        if (cgiTask.getPlayId() != dwId) {
            Logger.log("MediaDownloadTask.java", 0, 20, tag, "process play info data , but cig play id not same");
            return;
        }

        // A null vinfo fails the task with type 102 and code 10003 through handleError, which also
        // stops the worker and tells the listener.
        if (info == null) {
            Logger.log("MediaDownloadTask.java", 0, 10, tag, "process play info data ,but videoInfo is null");
            handleError(102, 10003);
            return;
        }

        Logger.log(  "MediaDownloadTask.java",0,  40, tag, "process play info data , download type is :" + getFormatName(info.getDownloadType()));

        // The status becomes CGIED (2) here and DOWNLOADING (3) in processNextSection;
        // sectionListener accepts callbacks in either.
        updateStatus(2);

        // Branches on the download type given in the reply, not on the formatType that was
        // requested.
        if (info.getDownloadType() == 1) {
            // 根据开始时间和结束时间，生成对应的分段（如果有），两部分全部在vinfo的分段里面找到
            buildWholeSection(info);
        } else if (info.getDownloadType() == 4
                || info.getDownloadType() == 5) {
            // part-4-5min时要解析”vinfo”分段参数
            buildSectionsFromVid(info);
        } else if (info.getDownloadType() == 3) {
            // part-HLS是要解析”m3u8分片”参数
            processHls(info);
        } else {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "process cig data , download type can not processed . call cgi error");
            handleError(102, 10007);
            return;
        }

        Logger.log("MediaDownloadTask.java", 0, 40, tag, "process cig data end , update task :" + toString());
        // The finished downloadInfo goes to the report sink first, then to the listener's start
        // callback, and then the first section download begins.
        dispatchEvent(7002, 0, 0, "", downloadInfo);

        notifyTaskInfo();
        processNextSection();

    }

    /**
     * Fetches the whole file as one section; the start and end times are only recorded in
     * downloadInfo. A negative start becomes 0, and an end of 0 or less means the full duration
     * (vinfo duration times 1000, in ms). Example: duration 120, start 5000, end 0 gives one
     * 120000 ms section recorded with start 5000 and end 120000.
     */
    private void buildWholeSection(VideoInfo info) {

        long startMs;
        long endMs;

        if (startTime < 0) {
            startMs = 0;
        } else {
            startMs = startTime;
        }

        if (endTime <= 0) {
            endMs = info.getDuration() * 1000;
        } else {
            endMs = endTime;
        }

        totalDuration = info.getDuration() * 1000;
        totalSize = info.getFileSize();


        // The section comes from the shared MediaDownloadSectionManager, keyed with this task's
        // tag and reporting to sectionListener.
        MediaDownloadSection mediaDownloadSection = MediaDownloadSectionManager.getInstance().obtainSection(tag,
                info.getPlayUrl(), info.getFileName(), savedFolder,
                info.getDuration() * 1000, info.getFileSize(), sectionListener);

        sections.add(mediaDownloadSection);

        downloadInfo = new MediaDownloadInfo();
        downloadInfo.setFormatType(1);
        downloadInfo.setVid(playerVideoInfo.getVid());
        downloadInfo.setDefinition(info.getDefinitionInfo().getDefinition());
        downloadInfo.setFileSize(totalSize);
        downloadInfo.setDuration(totalDuration);
        downloadInfo.setStartTime(startMs);
        downloadInfo.setEndTime(endMs);

        ArrayList<MediaDownloadInfo.Section> sectionInfo = new ArrayList<>(1);
        MediaDownloadInfo.Section sec = new MediaDownloadInfo.Section();
        sec.setFileName(mediaDownloadSection.getFileName());
        sec.setDuration(mediaDownloadSection.getDuration());
        sec.setFileSize(mediaDownloadSection.getFileSize());
        sec.setStartTime(startMs);
        sec.setEndTime(endMs);
        sec.setUrl(mediaDownloadSection.getUrl());
        // The local path is savedFolder plus the file name, the same path that start() and
        // processNextSection check for existence and length.
        sec.setLocalPath(new File(mediaDownloadSection.getSavedFolder(), mediaDownloadSection.getFileName()).getPath());
        sectionInfo.add(sec);

        downloadInfo.setSections(sectionInfo);
    }

    /**
     * @brief 根据vinfo的分段信息，挑选与起止时间有重叠的分段，添加到sections列表中，记录总时长和总大小
     * @param info vinfo详细信息
     */
    private void buildSectionsFromVid(VideoInfo info) {

        long startMs;
        long endMs;
        // Running start of the current vinfo section on the full timeline. vinfo sections carry
        // only durations, so positions are built by adding them up.
        long confStart = 0;
        boolean isIgnore = false;

        if (startTime < 0) {
            startMs = 0;
        } else {
            startMs = startTime;
        }

        if (endTime <= 0) {
            endMs = info.getDuration() * 1000;
        } else {
            endMs = endTime;
        }

        List<MediaDownloadInfo.Section> sectionInfo = new ArrayList<>(sections.size());
        MediaDownloadSectionManager sectionMgr = MediaDownloadSectionManager.getInstance();

        // Worked example with three 300 s sections and a range of 400000 to 700000 ms. Section 0
        // (0 to 300000) matches no test and is skipped. Section 1 (300000 to 600000) contains the
        // start and is kept with start 100000 and end 300000. Section 2 (600000 to 900000)
        // contains the end and is kept with start 0 and end 100000.
        for (int i = 0; i < info.getSectionList().size(); i++) {

            isIgnore = false;
            VideoInfo.Section tmpSection = info.getSectionList().get(i);

            long segmentStart = confStart;
            // The vinfo duration is scaled by 1000 and cut to a whole number of milliseconds.
            long segmentEnd = (long) (segmentStart + tmpSection.getDuration() * 1000);

            long start = 0;
            long end = (long) (tmpSection.getDuration() * 1000);

            // 起始时间落在这个片段内，从起始时间处开始
            if (startMs >= segmentStart && startMs < segmentEnd) {
                isIgnore = true;
                start = startMs - segmentStart;
            }

            // A section lying wholly inside the range is kept with its full length.
            if (startMs < segmentStart && endMs > segmentEnd) {
                isIgnore = true;
                start = 0;
                end = (long) (tmpSection.getDuration() * 1000);
            }

            // 如果设置了结束时间，需要裁剪这个片段
            if (endMs > segmentStart
                    && endMs <= segmentEnd) {
                // The end offset is measured from this section's own beginning, like the start
                // offset above.
                end = endMs - segmentStart;
                isIgnore = true;
            }

            // If any of the three tests set isIgnore, the section overlaps the range and is kept.
            // Sections with no overlap are skipped but still move confStart forward.
            if (isIgnore) {

                // The URL is taken by the same index from getSectionUrls, so that array is read as
                // parallel to getSectionList.
                String url = info.getSectionUrls()[i];
                MediaDownloadSection section = sectionMgr.obtainSection(tag, url,
                        tmpSection.getFileName(), savedFolder, (long) (tmpSection.getDuration() * 1000), tmpSection.getFileSize(),
                        sectionListener);
                totalSize += section.getFileSize();
                totalDuration += section.getDuration();
                sections.add(section);

                MediaDownloadInfo.Section sec = new MediaDownloadInfo.Section();
                sec.setFileName(section.getFileName());
                sec.setDuration(section.getDuration());
                sec.setFileSize(section.getFileSize());
                // The start and end saved per section are offsets inside that section, not
                // positions on the whole video.
                sec.setStartTime(start);
                sec.setEndTime(end);
                sec.setUrl(section.getUrl());
                sec.setLocalPath(new File(section.getSavedFolder(), section.getFileName()).getPath());
                sectionInfo.add(sec);

            }

            // confStart moves forward for every section, kept or not, so later sections stay
            // placed on the full timeline.
            confStart = segmentEnd;
        }

        downloadInfo = new MediaDownloadInfo();
        // Format type 2 is recorded both here and for HLS, while the whole-file path records 1.
        downloadInfo.setFormatType(2);
        downloadInfo.setVid(playerVideoInfo.getVid());
        downloadInfo.setDefinition(info.getDefinitionInfo().getDefinitionName());
        downloadInfo.setFileSize(totalSize);
        downloadInfo.setDuration(totalDuration);

        // The start is the first kept section's offset, and the end is the kept total minus what
        // is cut from the last kept section. In the example above the kept total is 600000, so end
        // = 600000 − (300000 − 100000) = 400000, relative to the downloaded sections.
        downloadInfo.setStartTime(sectionInfo.get(0).getStartTime());
        downloadInfo.setEndTime(downloadInfo.getDuration() - (sectionInfo.get(sectionInfo.size() - 1).getDuration() - sectionInfo.get(sectionInfo.size() - 1).getEndTime()));

        downloadInfo.setSections(sectionInfo);
    }

    /**
     * @brief 请求并解析m3u8，挑选与起止时间有重叠的切片，添加到sections列表中，记录总时长和总大小
     * @param info vinfo详细信息
     */
    private void processHls(VideoInfo info) {

        HlsPlaylist playlist;

        // An empty playlist URL fails the task with type 101 and code 10003, the same as a failed
        // fetch.
        if (info.getPlayUrl().isEmpty()) {
            Logger.log("MediaDownloadTask.java", 0, 10, tag, "process hls info data ,but url is null");
            handleError(101, 10003);
            return;
        }

        // 请求并解析m3u8文件
        HttpURLConnection connection = null;
        // The m3u8 is fetched synchronously on the calling thread, which is the work thread here;
        // the timeouts are the first entries of the ReportConfig arrays.
        try {
            connection = (HttpURLConnection) new URL(info.getPlayUrl()).openConnection();
            connection.setConnectTimeout(ReportConfig.CONNECT_TIMEOUTS[0]);
            connection.setReadTimeout(ReportConfig.READ_TIMEOUTS[0]);
            connection.connect();

            // Statuses above 300 are turned into an exception so that the catch handles them, e.g.
            // 404 fails with 101 and 10003. The finally block disconnects in every case.
            if (connection.getResponseCode() > 300) {
                throw new ConnectException(connection.getResponseMessage());
            }

            playlist = HlsParser.parse(Uri.parse(info.getPlayUrl()), connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();

            handleError(101, 10003);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // A null result from the parser is treated the same as a fetch failure.
        if (playlist == null) {
            handleError(101, 10003);
            return;
        }

        long startMs;
        long endMs;
        boolean isIgnore = false;

        if (startTime < 0) {
            startMs = 0;
        } else {
            startMs = startTime;
        }

        if (endTime <= 0) {
            endMs = info.getDuration() * 1000;
        } else {
            endMs = endTime;
        }

        List<MediaDownloadInfo.Section> sectionInfo = new ArrayList<>(sections.size());
        MediaDownloadSectionManager sectionMgr = MediaDownloadSectionManager.getInstance();

        // Uses the same three overlap tests as buildSectionsFromVid. Here each segment has its own
        // startTime and duration, compared directly with the millisecond range, so no running
        // offset is needed.
        for (int i = 0; i < playlist.segments.size(); i++) {

            isIgnore = false;
            HlsPlaylist.HlsSegment mediaSegment = playlist.segments.get(i);

            long segmentStart = mediaSegment.startTime;
            long segmentEnd = segmentStart + mediaSegment.duration;

            long start = 0;
            long end = mediaSegment.duration;

            // 起始时间落在这个切片内，从起始时间处开始
            if (startMs >= segmentStart && startMs < segmentEnd) {
                isIgnore = true;
                start = startMs - segmentStart;
            }

            if (startMs < segmentStart && endMs > segmentEnd) {
                isIgnore = true;
                start = 0;
                end = mediaSegment.duration;
            }

            // 如果设置了结束时间，需要裁剪这个片段
            if (endMs > segmentStart
                    && endMs <= segmentEnd) {
                end = endMs - segmentStart;
                isIgnore = true;
            }

            if (isIgnore) {

                // The segment's own name is kept only when it is a single plain path part;
                // otherwise the name is the vid, the segment sequence and ".ts", e.g. "a/b.ts"
                // with sequence 7 becomes vid + "_7.ts".
                String filename = isPlainFileName(mediaSegment.fileName) ? mediaSegment.fileName : (playerVideoInfo.getVid() + "_" + mediaSegment.sequence + ".ts");

                // 相对路径的切片地址，拼接到m3u8所在目录下
                String url = mediaSegment.uri;
                if (!mediaSegment.uri.startsWith("http://") && !mediaSegment.uri.startsWith("https://")) {
                    url = playlist.url.substring(0, playlist.url.lastIndexOf("/") + 1) + mediaSegment.uri;
                }

                // The expected file size is passed as 0 here, unlike the vinfo paths, which pass
                // the size from the reply.
                MediaDownloadSection section = sectionMgr.obtainSection(tag, url,
                        filename, savedFolder, mediaSegment.duration, 0, sectionListener);
                totalSize += section.getFileSize();
                totalDuration += section.getDuration();
                sections.add(section);

                MediaDownloadInfo.Section sec = new MediaDownloadInfo.Section();
                sec.setFileName(section.getFileName());
                sec.setDuration(section.getDuration());
                sec.setFileSize(section.getFileSize());
                sec.setStartTime(start);
                sec.setEndTime(end);
                sec.setUrl(section.getUrl());
                sec.setLocalPath(new File(section.getSavedFolder(), section.getFileName()).getPath());
                sectionInfo.add(sec);

            }
        }

        downloadInfo = new MediaDownloadInfo();
        downloadInfo.setFormatType(2);
        downloadInfo.setVid(playerVideoInfo.getVid());
        downloadInfo.setDefinition(info.getDefinitionInfo().getDefinitionName());
        downloadInfo.setFileSize(totalSize);
        downloadInfo.setDuration(totalDuration);

        // The start and end are derived the same way as in buildSectionsFromVid, from the first
        // and last kept segments.
        downloadInfo.setStartTime(sectionInfo.get(0).getStartTime());
        downloadInfo.setEndTime(downloadInfo.getDuration() - (sectionInfo.get(sectionInfo.size() - 1).getDuration() - sectionInfo.get(sectionInfo.size() - 1).getEndTime()));

        downloadInfo.setSections(sectionInfo);
    }

    /**
     * True only when the name is a single path part: not empty, not "." or "..", free of both
     * kinds of slash, and unchanged by File.getName. "seg1.ts" passes, "../seg1.ts" and "a\\b.ts"
     * do not.
     */
    private static boolean isPlainFileName(String name) {
        return !name.isEmpty()
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

    /**
     * Runs on the work thread. It prefers the client's detailed error string for the play id over
     * the bare callback code, then stops that play on the client and fails the task with type 101.
     */
    private void processCgiError(int dwId, int errorCode) {

        Logger.log("MediaDownloadTask.java", 0, 40, tag, "process cig error , playId  :" + dwId + "errorCode :" + errorCode);

        int logicId = 0;
        int originalCode = 0;
        // The detailed string is only looked up when the id is positive and the client is still
        // there; the play is stopped in that same case.
        if (dwId > 0 && cgiTask != null && cgiTask.getVodCgiClient() != null) {
            String logicCode = cgiTask.getVodCgiClient().getPlayErrorCodeStr(dwId);
            if (!TextUtils.isEmpty(logicCode)) {
                // Expects "logicId;originalCode"; for example "3;1401.2" gives logicId 3 and
                // originalCode 1401, and a string with no ';' leaves both at 0.
                String[] errorCodeStrs = logicCode.split(";");
                if (errorCodeStrs != null && errorCodeStrs.length >= 2) {
                    logicId = NumberParser.parseInt(errorCodeStrs[0], 0);
                    String originalCodeStr = errorCodeStrs[1];
                    if (!TextUtils.isEmpty(originalCodeStr)
                            && originalCodeStr.contains(".")) {
                        // split takes a regex, so the dot is wrapped as "[.]"; a bare "." would
                        // match every character and leave no parts.
                        originalCodeStr = originalCodeStr.split("["
                                + "." + "]")[0];
                    }

                    originalCode = NumberParser.parseInt(originalCodeStr, 0);
                }
            }

            Logger.log("MediaDownloadTask.java", 0, 40, tag,
                    "FacadeFactory.getFacade().stopPlay(playId=%d), err:%s", dwId, logicCode);
            cgiTask.getVodCgiClient().stopPlay(dwId);
        }

        // With no logic id parsed, the callback's own error code is used instead.
        if (logicId == 0) {
            logicId = errorCode;
        }

        // The reported and failed code prefers the original code, then the logic id, then errCode.
        // For example, with no detail string and errCode 5 both get type 101 and code 5.
        reportErrorCode(101, originalCode != 0 ? originalCode : logicId);
        handleError(101, originalCode != 0 ? originalCode : logicId);
    }

    /**
     * CANCELLED is sticky: once the status is 5, every later call only logs, so late callbacks
     * cannot move a cancelled task to DOWNLOADING, FAILED or COMPLETED. The only direct write that
     * leaves it is the status.set(0) in start().
     */
    private void updateStatus(int status) {

        if (this.status.get() == 5) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "update download status , new :"
                    + DownloadStatusText.getStatusName(status) + " , current is CANCELLED.");
        } else {
            // getAndSet returns the previous value in the same atomic step, which the log line
            // uses.
            int old = this.status.getAndSet(status);
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "update download status , from :"
                    + DownloadStatusText.getStatusName(old) + " to " + DownloadStatusText.getStatusName(this.status.get()));
        }
    }

    // =============================================================================================
    // ---------------------------------------- download section ----------------------------------------
    // =============================================================================================

    private void processNextSection() {

        // Called after processPlayInfo and after every finished section, on the work thread; it
        // stops quietly once the task is cancelled.
        if (status.get() == 5) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "process section download , but CANCELLED");
            return;
        }

        // DOWNLOADING is set on every call, including the last one, which then moves straight to
        // COMPLETED.
        updateStatus(3);

        // 循环下载 section
        if (sections.indexOf(currentSection) + 1 >= sections.size()) {
            Logger.log("MediaDownloadTask.java", 0, 40, tag, "all section has been downloaded , notify download finish");
            finishDownload();
            return;
        } else {
            currentSection = sections.get(sections.indexOf(currentSection) + 1);
            // 分段状态：0 初始，1 下载中，2 已下载，3 已取消，4 失败
            if (currentSection.getStatus() == 0) {
                File localFile = new File(currentSection.getSavedFolder(), currentSection.getFileName());
                if (!localFile.exists()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , init , start .");
                    currentSection.start();
                } else if (localFile.length() != currentSection.getFileSize()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , init ,has local , not length not same , start .");
                    currentSection.start();
                } else if (localFile.length() == currentSection.getFileSize()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , init , has local , length  same , finish.");
                    currentSection.setDownloadedSize(currentSection.getFileSize());
                    updatePercent();
                    notifyProgress();
                    onSectionFinished(currentSection);
                }
            } else if (currentSection.getStatus() == 1) {
                Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                        + currentSection.getFileName() + " , but downloading ,wait finish .");
            } else if (currentSection.getStatus() == 2) {
                File localFile = new File(currentSection.getSavedFolder(), currentSection.getFileName());
                if (!localFile.exists()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , downloaded , have not local , re download .");
                    currentSection.start();
                } else if (localFile.length() != currentSection.getFileSize()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , downloaded ,has local , not length not same , re download .");
                    currentSection.start();
                } else if (localFile.length() == currentSection.getFileSize()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , downloaded , has local , length  same , finish.");
                    currentSection.setDownloadedSize(currentSection.getFileSize());
                    updatePercent();
                    notifyProgress();
                    onSectionFinished(currentSection);
                }
            } else if (currentSection.getStatus() == 4) {
                Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                        + currentSection.getFileName() + " , but failed ,re download .");
                File localFile = new File(currentSection.getSavedFolder(), currentSection.getFileName());
                if (!localFile.exists()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , failed , have not local , re download .");
                    currentSection.start();
                } else if (localFile.length() != currentSection.getFileSize()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , failed ,has local , not length not same , re download .");
                    currentSection.start();
                } else if (localFile.length() == currentSection.getFileSize()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , failed , has local , length  same , finish.");
                    currentSection.setDownloadedSize(currentSection.getFileSize());
                    updatePercent();
                    notifyProgress();
                    onSectionFinished(currentSection);
                }
            } else if (currentSection.getStatus() == 3) {
                Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                        + currentSection.getFileName() + " , but canceled ,re download .");
                File localFile = new File(currentSection.getSavedFolder(), currentSection.getFileName());
                if (!localFile.exists()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , canceled , have not local , re download .");
                    currentSection.start();
                } else if (localFile.length() != currentSection.getFileSize()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , canceled ,has local , not length not same , re download .");
                    currentSection.start();
                } else if (localFile.length() == currentSection.getFileSize()) {
                    Logger.log("MediaDownloadTask.java", 0, 40, tag, "process next section :"
                            + currentSection.getFileName() + " , canceled , has local , length  same , finish.");
                    currentSection.setDownloadedSize(currentSection.getFileSize());
                    updatePercent();
                    notifyProgress();
                    onSectionFinished(currentSection);
                }
            }

        }
    }

    private void finishDownload() {
        // Progress and COMPLETED are set before the worker is released and before the report and
        // listener calls, so both see the final values. When called on the work thread, quitting
        // the looper drops the queued messages, but the current one runs to the end.
        percent = 1f;
        updateStatus(4);
        releaseWorker();
        reportFinished();
        notifyCompleted();
    }

    /**
     * Sums the downloaded bytes of all sections. If totalSize is 0 or less, percent is left
     * unchanged. Otherwise it is rounded down to two decimals: 333 of 1000 bytes gives 0.333 × 100
     * = 33.3, cut to 33, then 0.33. It is called on section callback threads and on the work
     * thread.
     */
    private void updatePercent() {
        long size = 0;
        for (MediaDownloadSection section : sections) {
            size += section.getDownloadedSize();
        }

        if (totalSize <= 0) {
            return;
        }
        percent = (int) (((float) size / totalSize) * 100) / 100f;
    }

    /**
     * Sends the last value computed by updatePercent; it does not recompute it.
     */
    private void notifyProgress() {
        notifyProgressUpdate(percent);
    }

    /**
     * One failed section fails the whole task with type 102 and that section's code; the sections
     * after it are not tried.
     */
    private void onSectionFailed(MediaDownloadSection section, int errorCode) {
        handleError(102, errorCode);
    }

    /**
     * Advances to the next section. Reached from MSG_SECTION_COMPLETED and from processNextSection
     * itself when a local file is already whole.
     */
    private void onSectionFinished(MediaDownloadSection section) {
        Logger.log("MediaDownloadTask.java", 0, 40, tag, "section :" + section.getFileName() + ", download finish.");
        processNextSection();
    }

    // =============================================================================================
    // ---------------------------------------- worker handler ----------------------------------------
    // =============================================================================================

    private void initWorker() {
        // The previous worker is released first so that a restart does not leave two threads
        // running. HandlerThread.getLooper waits until the new thread has prepared its looper.
        releaseWorker();
        workThread = new HandlerThread("MediaDownloadTask");
        workThread.start();
        workHandler = new WorkHandler(workThread.getLooper());

    }

    /**
     * Pending messages are removed first so that callbacks queued by the old run are not handled.
     * The fields keep their values, so callbacks can still post to workHandler afterwards, but a
     * quit looper does not deliver them.
     */
    private void releaseWorker() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);

            if (workThread.getLooper() != null) {
                workHandler.getLooper().quit();
            }
        }

        if (workThread != null) {
            workThread.quit();
        }
    }

    /**
     * Runs every forwarded callback on the single work thread, so reply handling and section
     * changes never run at the same time. For CGI messages arg1 is the play id and arg2 the error
     * code; for section errors obj is the section and arg1 the code.
     */
    private class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CGI_ERROR:
                    processCgiError(msg.arg1, msg.arg2);
                    break;
                case MSG_CGI_PLAY_INFO:
                    processPlayInfo(msg.arg1, (VideoInfo) msg.obj);
                    break;

                case MSG_SECTION_PROGRESS:
                    notifyProgress();
                    break;
                case MSG_SECTION_COMPLETED:
                    onSectionFinished((MediaDownloadSection) msg.obj);
                    break;
                case MSG_SECTION_ERROR:
                    onSectionFailed((MediaDownloadSection) msg.obj, msg.arg1);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Message what-codes shared by the two listeners and WorkHandler; the values only need to
     * differ from one another.
     */
    private static final int MSG_CGI_ERROR = 900005;
    private static final int MSG_CGI_PLAY_INFO = 900004;

    private static final int MSG_SECTION_START = 1000001;
    private static final int MSG_SECTION_PROGRESS = 1000002;
    private static final int MSG_SECTION_COMPLETED = 1000003;
    private static final int MSG_SECTION_ERROR = 1000004;

    // =============================================================================================
    // ---------------------------------------- internal classes ----------------------------------------
    // =============================================================================================

    private void handleError(int errorType, int errorCode) {
        // Order matters: releasing the worker first drops queued messages, then FAILED is set,
        // then the failure is reported with the current progress and the listener is told. Type
        // 101 is used for CGI and playlist fetch failures, 102 for unusable play info and section
        // failures.
        Logger.log("MediaDownloadTask.java", 0, 40, tag, "process error : " + errorCode);
        releaseWorker();
        updateStatus(6);
        reportFailed(errorType, errorCode);
        notifyError(errorCode);
    }

    /**
     * Wraps one playback-info request: a VodCgiClient set up with the user's login data, plus the
     * play id it returns, which is later used to match replies and to look up error details.
     */
    private class CgiTask {

        private TVK_UserInfo userInfo;
        private int formatType;
        private TVK_PlayerVideoInfo videoInfo;
        private String definition;
        private int playId;
        private VodCgiClient vodCgiClient;
        private int useCache;

        public CgiTask(TVK_UserInfo userInfo
                , TVK_PlayerVideoInfo videoInfo
                , String definition,
                       int formatType) {

            this.userInfo = userInfo;
            this.videoInfo = videoInfo;
            this.definition = definition;
            // A missing, empty or "auto" definition becomes "shd" for the request only; the task's
            // own definition field keeps the original value.
            if (definition == null || "".equals(definition) || "auto".equals(definition))
                this.definition = "shd";
            // The "usecacheflag" config entry is parsed as an int and left at 0 when absent; a
            // non-numeric value makes Integer.valueOf throw NumberFormatException from this
            // constructor.
            if (null != videoInfo.getConfigMap()) {
                if (null != videoInfo.getConfigMap().get("usecacheflag")) {
                    useCache = Integer.valueOf(videoInfo.getConfigMap().get("usecacheflag"));
                }
            }

            this.formatType = formatType;

            vodCgiClient = new VodCgiClient();

            // The client gets the VIP flag, cookie and open API credentials before any request is
            // made.
            vodCgiClient.setIsVip(this.userInfo.isVip());
            vodCgiClient.setCookie(this.userInfo.getLoginCookie());
            vodCgiClient.setOpenApi(this.userInfo.getOpenId(), this.userInfo.getAccessToken(), this.userInfo.getOauthConsumeKey(),
                    this.userInfo.getPf());
        }

        public void startCgi(PlayInfoListener listener) {

            // The client's download kit type is reported before the request goes out.
            reportDwType(vodCgiClient);

            // The returned id is stored so that processPlayInfo and processCgiError can tell this
            // request's replies apart; the replies go to the task's playInfoListener.
            playId = vodCgiClient.startOnlineOrOfflinePlay(
                    context,
                    formatType,
                    videoInfo.getPlayType(),
                    videoInfo.getVid(),
                    definition,
                    videoInfo.isNeedCharge(),
                    videoInfo.getPlayMode(),
                    useCache,
                    listener,
                    videoInfo.getExtraRequestParamsMap(),
                    videoInfo.getProxyExtraMap()
            );

            Logger.log("MediaDownloadTask.java", 0, 40, tag, "processCGI，send out request"
                    + " | vid=" + videoInfo.getVid()
                    + " | def=" + definition
                    + " | format= " + getFormatName(formatType)
                    + " | playDWID = " + playId
                    + " | use proxy : " + false
            );

        }

        public int getPlayId() {
            return this.playId;
        }

        public VodCgiClient getVodCgiClient() {
            return this.vodCgiClient;
        }

    }

    /**
     * Package-private builder passed to the protected constructor; each setter returns the
     * builder. Unset fields stay 0 or null, so start and end default to 0, meaning the whole
     * video, and formatType holds the raw business value, where 2 means segmented and anything
     * else whole file.
     */
    static class MediaDownloadTaskBuilder {

        MediaDownloadTask.MediaDownloadTaskBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        MediaDownloadTask.MediaDownloadTaskBuilder setPlayId(int playId) {
            this.playId = playId;
            return this;
        }


        MediaDownloadTask.MediaDownloadTaskBuilder setUserInfo(TVK_UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        MediaDownloadTask.MediaDownloadTaskBuilder setPlayerVideoInfo(TVK_PlayerVideoInfo playerVideoInfo) {
            this.playerVideoInfo = playerVideoInfo;
            return this;
        }

        MediaDownloadTask.MediaDownloadTaskBuilder setDefinition(String definition) {
            this.definition = definition;
            return this;
        }

        MediaDownloadTask.MediaDownloadTaskBuilder setFormatType(int formatType) {
            this.formatType = formatType;
            return this;
        }

        MediaDownloadTask.MediaDownloadTaskBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        MediaDownloadTask.MediaDownloadTaskBuilder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        MediaDownloadTask.MediaDownloadTaskBuilder setSavedFolder(String savedFolder) {
            this.savedFolder = savedFolder;
            return this;
        }

        MediaDownloadTask.MediaDownloadTaskBuilder setListener(DownloadListener2 listener) {
            this.listener = listener;
            return this;
        }

        private Context context;
        private int playId;
        private TVK_UserInfo userInfo;
        private int formatType;                                // 下载的类型：整文件/hls/分段
        private TVK_PlayerVideoInfo playerVideoInfo;
        private String definition;                            //视频的清晰度，用户选择的下载清晰度，默认shd。(可以是任意的合法清晰度，sd/shd/hd)
        private long startTime;                                // 起始时间，默认0
        private long endTime;                                // 结束时间，默认0，0时表示结束时间就是整个视频的结束
        private String savedFolder;                            // 下载存储的本地的，目录
        private DownloadListener2 listener;                // 下载回调
    }

    // =============================================================================================
    // ---------------------------------------- callbacks ----------------------------------------
    // =============================================================================================

    private void notifyTaskInfo() {
        // Every notify method skips a null listener. Each passes the task id and the current
        // downloadInfo, which is still null when a failure happens before the reply has been
        // built.
        if (downloadListener != null) {
            downloadListener.onDownloadStart(playId, downloadInfo);
        }
    }

    private void notifyProgressUpdate(float progress) {
        if (downloadListener != null) {
            downloadListener.onDownloadProgress(playId, downloadInfo, progress);
        }
    }

    private void notifyCompleted() {
        if (downloadListener != null) {
            downloadListener.onDownloadComplete(playId, downloadInfo);
        }
    }

    /**
     * Failures reach the listener through onDownloadStatusChanged with the error code, not through
     * a separate error callback.
     */
    private void notifyError(int error) {
        if (downloadListener != null) {
            downloadListener.onDownloadStatusChanged(playId, downloadInfo, error);
        }
    }

    /**
     * Called by the VodCgiClient on its own thread. It only checks the state and forwards to the
     * work thread; all handling happens in processPlayInfo and processCgiError.
     */
    private PlayInfoListener playInfoListener = new PlayInfoListener() {
        @Override
        public void onPlayInfoData(int dwId, Object videoInfo) {

            // Drops replies that arrive after a cancel or failure, when the status is no longer
            // CGIING.
            if (status.get() != 1) {
                Logger.log("MediaDownloadTask.java", 0, 20, tag, "onPlayInfoData  , but current status is not changed  , status :"
                        + DownloadStatusText.getStatusName(status.get()));
                return;
            }

            if (workHandler == null) {
                Logger.log("MediaDownloadTask.java", 0, 20, tag, "onPlayInfoData  , but work handler is null now.");
                return;
            }

            // Module 0 sends event 7011 with empty params, because reportErrorCode adds a code
            // only for a non-zero module.
            reportErrorCode(0, 0);

            // The VideoInfo travels as an Object in msg.obj and is cast back in WorkHandler.
            Message msg = workHandler.obtainMessage(MSG_CGI_PLAY_INFO);
            msg.arg1 = dwId;
            msg.obj = videoInfo;
            workHandler.sendMessage(msg);

        }

        @Override
        public void onPlayInfoError(int dwId, int errCode, String errMsg) {

            Logger.log("MediaDownloadTask.java", 0, 20, tag, "onPlayInfoError , playId:" + dwId
                    + ", errorCode:" + errCode + ", detail errorcode:" + "");

            if (status.get() != 1) {
                Logger.log("MediaDownloadTask.java", 0, 20, tag, "onPlayInfoError  , but current status is not changed  , status :"
                        + DownloadStatusText.getStatusName(status.get()));
                return;
            }

            if (workHandler == null) {
                Logger.log("MediaDownloadTask.java", 0, 20, tag, "onPlayInfoError , but work handler is null now.");
                return;
            }

            // errMsg is attached as obj, but WorkHandler only reads arg1 and arg2 for this
            // message.
            Message msg = workHandler.obtainMessage(MSG_CGI_ERROR);
            msg.arg1 = dwId;
            msg.arg2 = errCode;
            msg.obj = errMsg;
            workHandler.sendMessage(msg);
        }
    };

    /**
     * Section callbacks are accepted only in CGIED or DOWNLOADING; after FAILED, COMPLETED or
     * CANCELLED they are logged and dropped.
     */
    private MediaDownloadSection.SectionListener sectionListener = new MediaDownloadSection.SectionListener() {
        @Override
        public void onStart(MediaDownloadSection section) {

            if (status.get() != 3
                    && status.get() != 2) {
                Logger.log("MediaDownloadTask.java", 0, 20, tag, "section download start , but error status :" + DownloadStatusText.getStatusName(status.get()));
                return;
            }

            Message msg = workHandler.obtainMessage(MSG_SECTION_START);
            msg.obj = section;
            workHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(MediaDownloadSection section) {


            if (status.get() != 3
                    && status.get() != 2) {
                Logger.log("MediaDownloadTask.java", 0, 20, tag, "section download processing , but error status :" + DownloadStatusText.getStatusName(status.get()));
                return;
            }

            // percent is computed on the callback's thread, and only the notification is posted,
            // so the listener is called on the work thread.
            updatePercent();
            Message msg = workHandler.obtainMessage(MSG_SECTION_PROGRESS);
            workHandler.sendMessage(msg);
        }

        @Override
        public void onDownloaded(MediaDownloadSection section) {

            if (status.get() != 3
                    && status.get() != 2) {
                Logger.log("MediaDownloadTask.java", 0, 20, tag, "section download finished , but error status :" + DownloadStatusText.getStatusName(status.get()));
                return;
            }

            Message msg = workHandler.obtainMessage(MSG_SECTION_COMPLETED);
            msg.obj = section;
            workHandler.sendMessage(msg);
        }

        @Override
        public void onError(MediaDownloadSection section, int errorCode) {

            if (status.get() != 3
                    && status.get() != 2) {
                Logger.log("MediaDownloadTask.java", 0, 20, tag, "section download failed , but error status :" + DownloadStatusText.getStatusName(status.get()));
                return;
            }

            Message msg = workHandler.obtainMessage(MSG_SECTION_ERROR);
            msg.obj = section;
            msg.arg1 = errorCode;
            workHandler.sendMessage(msg);
        }

        // Does nothing here; cancellation is reported by cancel() itself.
        @Override
        public void onCancelled(MediaDownloadSection section) {
        }
    };

    private void reportStartEvents() {
        // Four start events are sent in this order before every new request; the first carries a
        // random UUID joined with a timestamp, so each run is told apart.
        dispatchEvent(7100, 0, 0, "", UUID.randomUUID().toString() + "_" + PlayerUtils.getTimestamp());
        dispatchEvent(7000, 0, 0, "", playId);
        dispatchEvent(7006, 0, 0, "", userInfo);
        dispatchEvent(7005, 0, 0, definition, playerVideoInfo);
    }

    private void reportFailed(int errorType, int errorCode) {
        // Joins type and code with a dot, e.g. 102 and 10003 give "102.10003". The finish reason
        // is 2 here, 0 in reportFinished and 1 in reportCancelled.
        String code = String.valueOf(errorType) + "." + String.valueOf(errorCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("download_code", code);
        params.put("download_finish_reason", 2);
        params.put("download_progress", percent);

        dispatchEvent(7004, 0, 0, "", params);

    }

    private void reportFinished() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("download_finish_reason", 0);
        params.put("download_progress", percent);
        dispatchEvent(7003, 0, 0, "", params);
    }

    private void reportCancelled() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("download_finish_reason", 1);
        params.put("download_progress", percent);
        dispatchEvent(7001, 0, 0, "", params);
    }

    private void reportDwType(IPlayManager gHttpPlayMgr) {
        HashMap<String, Object> params = new HashMap<>();
        // A download type of 3 is reported as downloadkit 0, and any other value as 1.
        if (gHttpPlayMgr.getDWType() == 3) {
            params.put("downloadkit", 0);
        } else
            params.put("downloadkit", 1);
        dispatchEvent(7010, 0, 0, "", params);
    }

    private void reportErrorCode(int module, int code) {
        HashMap<String, Object> params = new HashMap<>();
        // Module 0 marks a successful reply and sends the event with no code.
        if (module != 0) {
            params.put("code", String.valueOf(module) + "." + String.valueOf(code));
        }
        dispatchEvent(7011, 0, 0, "", params);
    }

    protected void dispatchEvent(int what, int arg1, int arg2, String def, Object obj) {
        // The sink is cast to PlayerEventListener on every call; any exception, including a failed
        // cast, is logged and swallowed, so reporting cannot break the download flow.
        try {
            if (eventSink != null) {
                ((PlayerEventListener) eventSink).onEvent(what, arg1, arg2, def, obj);
            }
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
    }

    // =============================================================================================
    // ---------------------------------------- objects ----------------------------------------
    // =============================================================================================

    @Override
    public String toString() {

        // Logged after processPlayInfo. It reads playerVideoInfo, so it needs a video info to be
        // set, and it prints each section twice: by file name and by the section's own toString.
        StringBuilder sb = new StringBuilder();

        sb.append("mediaDownloadTask { ");
        sb.append("vid : ").append(playerVideoInfo.getVid()).append(" | ");
        sb.append("sections , count :" + sections.size()).append(" | ");
        if (sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                sb.append(i).append(" : ").append(sections.get(i).getFileName()).append(" | ");
            }
        }
        sb.append("definition : ").append(definition).append(" | ");
        sb.append("startTime :").append(startTime).append(" | ");
        sb.append("endTime : ").append(endTime).append(" | ");
        sb.append("status : ").append(DownloadStatusText.getStatusName(status.get())).append(" | ");
        sb.append("duration : ").append(totalDuration).append(" | ");
        sb.append("size : ").append(totalSize).append(" | ");
        sb.append("percent : ").append(percent).append(" | ");
        sb.append("savedFolder :").append(savedFolder).append(" | ");
        sb.append("sections [");
        if (sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                sb.append(" | ").append("index : ").append(i).append(" | ").append(sections.get(i));
            }

        } else {
            sb.append(" [ empty ]");
        }
        sb.append(" } ");

        return sb.toString();
    }
}
