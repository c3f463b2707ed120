/*
 * Runs one download job that asks a video CGI service for playback info, builds a media
 * composition trimmed to the requested start and end, and exports it to one file in the save
 * folder, reporting progress, finish, cancel and failure. The public start() and cancel() methods
 * drive an integer state kept in an AtomicInteger; its log text ties 0 to INIT, 1 to CGIING, 2 to
 * CGIED, 3 to TRANSCODING, 4 to COMPLETED, 5 to CANCELLED and 6 to FAILED. Callbacks from the CGI
 * client and the exporter are turned into Messages and handled on a private HandlerThread, so
 * processing happens there in posting order. Listener callbacks and report events go out through
 * DownloadListener2 and a ReportSink used as a PlayerEventListener.
 */
package com.tencent.moka.mediaplayer.composition.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.composition.MediaComposition;
import com.tencent.moka.mediaplayer.composition.MediaCompositionOnlineMultiTrackClip;
import com.tencent.moka.mediaplayer.composition.api.DisplayControl;
import com.tencent.moka.mediaplayer.composition.api.DownloadListener2;
import com.tencent.moka.mediaplayer.composition.api.DownloadTaskInfo;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.api.PlaybackControl;
import com.tencent.moka.mediaplayer.composition.compositor.VideoComposition;
import com.tencent.moka.mediaplayer.composition.exporter.MediaCompositionFileExporter;
import com.tencent.moka.mediaplayer.logic.PlayInfoListener;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.report2.ReportFactory;
import com.tencent.moka.mediaplayer.report2.ReportSink;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;
import com.tencent.moka.mediaplayer.vodcgi.VodCgiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Instances come only from the protected constructor fed by the package-private Builder; a task
 * may be started again after it completes, fails or is cancelled, and each start creates a fresh
 * work thread.
 */
public class MediaDownloadTask2 implements DownloadTaskInfo {
    /**
     * Base tag; the constructor appends the task id so log lines from concurrent tasks can be told
     * apart.
     */
    private String logTag = "TVK_MediaDownloadManager";
    private long startTime;
    private long endTime;
    private Context context;
    private TVK_UserInfo userInfo;
    private TVK_PlayerVideoInfo playerVideoInfo;
    private String definition;
    private int format;
    private String savedFolder;
    /**
     * State shared between the caller's thread, the CGI and exporter callbacks and the work
     * thread, hence atomic; every guard in this class reads it before acting.
     */
    private AtomicInteger status;
    private DownloadListener2 callback;
    private CgiTask cgiTask;
    private PlaybackControl exporter;
    /**
     * Export progress from 0 to 1, reset by startCgi, set to 1 on finish and sent with each report
     * event.
     */
    private float percent;
    /**
     * Length in milliseconds of the requested cut, computed as cutEnd minus cutStart while the
     * play info is turned into download info.
     */
    private long duration;
    private long downloadedSize;
    private HandlerThread handlerThread;
    /**
     * Handler bound to handlerThread's looper; all Message codes handled by MessageHandler are
     * posted here, and it is replaced each time startWorkThread runs.
     */
    private MessageHandler workHandler;
    private int taskId;
    private MediaComposition composition;
    private VideoComposition videoComposition;
    /**
     * Describes the output file: its save path, type (1 for a whole MP4, 2 for merged sections),
     * duration and section list; null until play info has been processed.
     */
    private MediaDownloadInfo downloadInfo; // including 1 section/multi-sections file info

    /**
     * Report sink created per task; dispatchEvent casts it to PlayerEventListener before sending
     * events.
     */
    private ReportSink playerPlugin = null;

    protected MediaDownloadTask2(Builder builder) {
        this.taskId = builder.taskId;
        this.context = builder.context;
        this.userInfo = builder.userInfo;
        this.playerVideoInfo = builder.playerVideoInfo;
        this.definition = builder.definition;
        // The caller's format is mapped to the CGI download type: 2 becomes 4, anything else
        // becomes 1.
        this.format = mapDownloadType(builder.format);
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.savedFolder = builder.savedFolder;
        this.callback = builder.callback;
        this.percent = 0;
        this.status = new AtomicInteger(0);
        // Runs after taskId is assigned, because getTaskId reads that field.
        this.logTag += "-Task-Id :" + getTaskId(); // append task id.
        this.playerPlugin = ReportFactory.newDefaultReportMgr(context);
    }

    /**
     * Receives CGI results on whatever thread the CGI client uses and forwards them to the work
     * thread as message 900004 (data) or 900005 (error).
     */
    private PlayInfoListener playInfoListener = new PlayInfoListener() {
        @Override
        public void onPlayInfoData(int playId, Object obj) {
            // Results that arrive when the task is no longer in state 1, such as after a cancel,
            // are dropped.
            if (status.get() != 1) {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "onPlayInfoData  , but current status is not changed  , status :" + DownloadStatusText.getTransferStatusName(1, status.get()));
                return;
            }

            if (workHandler == null) {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "onPlayInfoData  , but work handler is null now.");
                return;
            }

            // Module 0 makes reportCode send event 7011 with an empty map, marking a successful
            // CGI reply.
            reportCode(0, 0);

            // The play id travels in arg1 so processPlayInfo can discard replies from an earlier
            // request.
            Message msg = workHandler.obtainMessage(900004);
            msg.arg1 = playId;
            msg.obj = obj;
            workHandler.sendMessage(msg);
        }

        @Override
        public void onPlayInfoError(int playId, int errCode, String errMsg) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "onPlayInfoError , playId:" + playId + ", errorCode:" + errCode + ", detail errorcode:");

            // Same guard as for data: errors after cancel or restart are ignored.
            if (status.get() != 1) {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "onPlayInfoError  , but current status is not changed  , status :" + DownloadStatusText.getTransferStatusName(1, status.get()));
                return;
            }

            if (workHandler == null) {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "onPlayInfoError , but work handler is null now.");
                return;
            }

            // arg1 holds the play id and arg2 the CGI error code that processCgiError reads.
            Message msg = workHandler.obtainMessage(900005);
            msg.arg1 = playId;
            msg.arg2 = errCode;
            msg.obj = errMsg;
            workHandler.sendMessage(msg);
        }
    }; // end

    /**
     * Exporter callbacks; each is accepted only in state 2 or 3 and is posted to the work thread,
     * where MessageHandler maps 1000001 to export start, 1000005 to canceled, 1000004 to failed
     * and 1000003 to finished.
     */
    private DisplayControl exportListener = new DisplayControl() {
        @Override
        public void onSurfaceCreated() {
            // Ignores exporter callbacks once the task has left the CGI-done or transcoding
            // states.
            if (status.get() != 3 && status.get() != 2) {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "section download start , but error status :" + DownloadStatusText.getTransferStatusName(1, status.get()));
                return;
            }

            Message msg = workHandler.obtainMessage(1000001);
            workHandler.sendMessage(msg);
        }

        @Override
        public void onSurfaceDestroyed() {
            if (status.get() != 3 && status.get() != 2) {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "section download canceled , but error status :" + DownloadStatusText.getTransferStatusName(1, status.get()));
                return;
            }

            Message msg = workHandler.obtainMessage(1000005);
            workHandler.sendMessage(msg);
        }

        @Override
        public void onSizeChanged(int width, int height) {
            if (status.get() != 3 && status.get() != 2) {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "section download failed , but error status :" + DownloadStatusText.getTransferStatusName(1, status.get()));
                return;
            }

            // The height is carried in arg1, and MessageHandler passes arg1 to onExportFailed as
            // the error code.
            Message msg = workHandler.obtainMessage(1000004);
            msg.arg1 = height;
            workHandler.sendMessage(msg);
        }

        @Override
        public void release() {
            if (status.get() != 3 && status.get() != 2) {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "section download finished , but error status :" + DownloadStatusText.getTransferStatusName(1, status.get()));
                return;
            }

            Message msg = workHandler.obtainMessage(1000003);
            workHandler.sendMessage(msg);
        }

    }; // end

    /**************************
     *   Download API Part
     **************************/
    @Override
    public void start() {
        // State 0: a new thread is created before startCgi, which needs workHandler and calls
        // removeMessages on it.
        if (status.get() == 0) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "start task , current status INIT.");
            startWorkThread();
            reportTaskStart();
            startCgi();
        } else if (status.get() == 4) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "start task , current status COMPLETED.");
            startWorkThread();
            // downloadInfo is null when the task completed in an earlier session that did not keep
            // it, so the path cannot be checked.
            if (downloadInfo == null) {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "start task , current status COMPLETED \uff0cbut download info is null . download again");
                updateStatus(0);
                reportTaskStart();
                startCgi();
            } else if (!new File(downloadInfo.getSavePath()).exists()) {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "finished , but file :" + downloadInfo.getSavePath() + ", missed , download again.");
                updateStatus(0);
                reportTaskStart();
                startCgi();
            } else {
                Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "finished , add files exist\uff0cno need download");
                // onExportFinished stops the thread just started and calls onDownloadComplete
                // again with the existing info.
                onExportFinished();
            }
        } else if (status.get() == 6) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "start task , current status FAILED.");
            deleteTempFile(); // start a new work thread, and CGI and transcode again
            startWorkThread();
            updateStatus(0);
            reportTaskStart();
            startCgi();
        } else if (status.get() == 5) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "start task , current status CANCELLED.");
            startWorkThread();
            // updateStatus refuses to leave state 5, so a cancelled task must be reset with a
            // direct set to start again.
            status.set(0);
            reportTaskStart();
            startCgi();
        } else if (status.get() == 1) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "start task , current status CGIING.");
            // do nothing
        } else if (status.get() == 2) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "start task , current status CGIED.");
            // do nothing
        } else if (status.get() == 3) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "start task , current status TRANSCODING.");
            // do nothing
        }
    }

    /**
     * Reacts to each state differently, but every branch ends in state 5 with the work thread
     * stopped; the cancel report event 7001 is sent only from states 0 to 3.
     */
    @Override
    public void cancel() {
        if (status.get() == 0) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "cancel , current :" + DownloadStatusText.getTransferStatusName(1, status.get()));
            reportCancel();
            updateStatus(5);
            stopWorkThread();
        } else if (status.get() == 4) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "cancel , current :" + DownloadStatusText.getTransferStatusName(1, status.get()));
            updateStatus(5);
            stopWorkThread();
        } else if (status.get() == 6) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "cancel , current :" + DownloadStatusText.getTransferStatusName(1, status.get()));
            deleteTempFile();
            updateStatus(5);
            stopWorkThread();
        } else if (status.get() == 5) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "cancel , current :" + DownloadStatusText.getTransferStatusName(1, status.get()));
            deleteTempFile();
            updateStatus(5);
            stopWorkThread();
        } else if (status.get() == 1) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "cancel , current :" + DownloadStatusText.getTransferStatusName(1, status.get()));
            reportCancel();
            updateStatus(5);
            stopWorkThread();
        } else if (status.get() == 2) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "cancel , current :" + DownloadStatusText.getTransferStatusName(1, status.get()));
            reportCancel();
            updateStatus(5);
            stopWorkThread();
        } else if (status.get() == 3) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "cancel , current :" + DownloadStatusText.getTransferStatusName(1, status.get()));
            cancelTranscode();
            deleteTempFile();
            reportCancel();
            updateStatus(5);
            stopWorkThread();
        }
    }

    /**
     * Sends the CGI request; it runs only from state 0, and every start() branch that calls it
     * first makes sure the state is 0.
     */
    private void startCgi() {
        if (status.get() != 0) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process CGI , but status :" + DownloadStatusText.getTransferStatusName(1, status.get()));
            return;
        }

        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "begin process CGI.");
        // Clears all results of any earlier run so a restart never reuses a stale composition,
        // exporter or download info.
        duration = 0;
        downloadedSize = 0;
        downloadInfo = null;
        composition = null;
        videoComposition = null;
        exporter = null;
        percent = 0;
        updateStatus(1);
        // Drops any progress ticks left from an earlier export.
        workHandler.removeMessages(1000002);
        // A new CgiTask gets a new play id, which processPlayInfo compares with the id in each
        // reply.
        cgiTask = new CgiTask(userInfo, playerVideoInfo, definition, format);
        cgiTask.startPlay(playInfoListener);
    } //end

    /**
     * Runs on the work thread for message 900004: checks the reply still belongs to the current
     * request, builds download info and composition for the download type, then moves to state 2
     * and starts the export.
     */
    private void processPlayInfo(int playId, VideoInfo videoInfo) {
        if (status.get() != 1) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "process play info data , but status is :" + DownloadStatusText.getTransferStatusName(1, status.get()));
            return;
        }

        if (cgiTask == null) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "process play info data , but mCGITask is null now");
            return;
        }

        // Replies carrying another play id belong to an older request and are ignored.
        if (cgiTask.getPlayId() != playId) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 20, logTag, "process play info data , but cig play id not same");
            return;
        }

        if (videoInfo == null) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 10, logTag, "process play info data ,but videoInfo is null");
            handleError(102, 10003);
            return;
        } else {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process play info data , download type is :" + getDownloadTypeName(videoInfo.getDownloadType()));
        }

        // Type 1 is a single whole MP4; types 4 and 5 are sectioned downloads; any other type
        // fails with code 10007.
        if (videoInfo.getDownloadType() == 1) {
            // complete/ temp download mp4 file
            buildWholeMp4Info(videoInfo);
        } else if (videoInfo.getDownloadType() == 4
                || videoInfo.getDownloadType() == 5) {
            // multi file download
            buildSectionInfo(videoInfo);
        } else {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process cig data , download type can not processed . call cgi error");
            handleError(102, 10007);
            return;
        }

        // buildComposition sets composition to null when it throws, which ends here as error type
        // 103.
        if (composition == null) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 10, logTag, "process cgi data, build composition failed . ");
            handleError(103, 103);
            return;
        }

        // A cancel made while the info was being built is checked here so the export is not
        // started.
        if (status.get() == 5) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process cig data end , but canceled .");
            return;
        }

        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process cig data end , update task :" + toString());
        // Event 7002 sends the download info to the report sink before the listener's
        // onDownloadStart.
        updateStatus(2);
        dispatchEvent(7002, 0, 0, "", downloadInfo);
        notifyTaskCreated();
        startTranscode();
    }

    // video composition, cut count = sections count;
    private void buildComposition(List<MediaDownloadInfo.Section> listSection, int width, int height, long trimStart, long trimEnd) {
        // 1.build composition
        try {
            // Each pair holds one section file path and that section's length in milliseconds, in
            // section order.
            List<Pair<String, Long>> paths = new ArrayList<>(listSection.size());

            for (MediaDownloadInfo.Section section : listSection) {
                paths.add(new Pair<String, Long>(section.getFilePath(), section.getDuration()));
            }

            composition = new MediaComposition();
            IMediaTrack compositionVideoTrack = composition.getVideoTrack();
            IMediaTrack compositionAudioTrack = composition.getAudioTrack();
            // track type 1 is video, 2 is audio
            MediaCompositionOnlineMultiTrackClip videoClip = new MediaCompositionOnlineMultiTrackClip(paths, 1, trimStart, trimEnd);
            MediaCompositionOnlineMultiTrackClip audioClip = new MediaCompositionOnlineMultiTrackClip(paths, 2, trimStart, trimEnd);
            compositionVideoTrack.addClip(videoClip);
            compositionAudioTrack.addClip(audioClip);

            // 2.build video composition
            videoComposition = new VideoComposition(composition);
            // The export frame size is the width and height the CGI reported for the video.
            videoComposition.setSize(width, height);
        } catch (Exception e) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 10, logTag, "build media composition occur error , " + e.getMessage());
            e.printStackTrace();
            composition = null;
            videoComposition = null;
        }
    }

    // one-section helper
    private void buildWholeMp4Info(VideoInfo videoInfo) {
        // Requested times are in milliseconds; a negative start means the beginning and an end of
        // zero or less means the full length in seconds times 1000.
        long cutStart = startTime;
        long cutEnd = endTime;
        // trim
        if (cutStart < 0) {
            cutStart = 0;
        }

        if (cutEnd <= 0) {
            cutEnd = videoInfo.getDurationSeconds() * 1000;
        }

        // duration
        duration = cutEnd - cutStart;

        // download file size
        downloadedSize = 0;

        // build file name and full path
        String fileName = videoInfo.getFileName();
        // Returns an empty name for an empty folder or name, and a task-specific name when the
        // file already exists.
        fileName = buildFileName(savedFolder, fileName);

        // single section file info
        downloadInfo = new MediaDownloadInfo();
        downloadInfo.setType(1);
        downloadInfo.setVid(playerVideoInfo.getVid());
        downloadInfo.setUrl(videoInfo.getUrlInfo().getMainUrl());
        // The save path is the final export target; deleteTempFile and the restart check in
        // start() both use it.
        downloadInfo.setSavePath(new File(savedFolder, fileName).getPath());
        downloadInfo.setDownloadedSize(downloadedSize);
        downloadInfo.setDuration(duration);
        downloadInfo.setStartOffset(0);
        downloadInfo.setTotalDuration(duration);

        // 2.build section download info
        List<MediaDownloadInfo.Section> listSection = new ArrayList<>(1);
        MediaDownloadInfo.Section section = new MediaDownloadInfo.Section();
        section.setFileName(videoInfo.getFileName());
        section.setDuration(videoInfo.getDurationSeconds() * 1000);
        section.setIndex(videoInfo.getSectionIndex());
        section.setStartTime(0);
        section.setEndTime(duration);
        section.setUrl(videoInfo.getPlayUrl());
        // The single section's file path is the same file as the export target.
        section.setFilePath(new File(savedFolder, fileName).getPath()); // single file
        listSection.add(section);
        downloadInfo.setSections(listSection);

        // cut section
        List<MediaDownloadInfo.Section> cutSection = new ArrayList<>(1);
        MediaDownloadInfo.Section cutSingleSection = new MediaDownloadInfo.Section();
        cutSingleSection.setFileName(videoInfo.getFileName());
        cutSingleSection.setDuration(videoInfo.getDurationSeconds() * 1000);
        cutSingleSection.setIndex(videoInfo.getSectionIndex());
        cutSingleSection.setStartTime(cutStart);
        cutSingleSection.setEndTime(cutEnd);
        cutSingleSection.setUrl(videoInfo.getPlayUrl());
        cutSingleSection.setFilePath(new File(savedFolder, videoInfo.getFileName()).getPath()); // single file
        cutSection.add(section);

        // video composition from the single section, trimmed to cutStart/cutEnd
        buildComposition(listSection, videoInfo.getWidth(), videoInfo.getHeight(), cutStart, cutEnd);
    }

    // multi-section helper
    private void buildSectionInfo(VideoInfo videoInfo) {
        // Turns the CGI section list into the sections that overlap the cut range, each with its
        // own start and end inside that section, then builds one composition over them.
        long cutStart = startTime;
        long cutEnd = endTime;
        // 1.trim
        if (cutStart < 0) {
            cutStart = 0;
        }

        // With cutStart 400000 and an end of 0 on a 900-second video, cutEnd becomes 900000 and
        // duration 500000.
        if (cutEnd <= 0) {
            cutEnd = videoInfo.getDurationSeconds() * 1000;
        }

        duration = cutEnd - cutStart;

        // 2.build section download info
        List<MediaDownloadInfo.Section> listSection = new ArrayList<>();

        long start = 0; // start of the current section in the whole video
        long accumulation = 0; // total duration of the sections in the cut range
        // Sections are assumed to be in playback order, since each one's start is the previous
        // one's end.
        for (int i = 0; i < videoInfo.getSections().size(); i++) {
            VideoInfo.Section section = videoInfo.getSections().get(i);

            boolean isCut = false;
            // Section end on the whole-video timeline in milliseconds; the fractional seconds are
            // scaled before truncation.
            long end = (long) (start + section.getDurationSeconds() * 1000.0);

            long mStartEp = 0;
            long endPoint = (long) (section.getDurationSeconds() * 1000.0);
            // Example with three 300-second sections and a cut from 400000 to 700000: section 0 (0
            // to 300000) matches no case, section 1 (300000 to 600000) holds the start so mStartEp
            // is 100000, and section 2 (600000 to 900000) holds the end so endPoint is 100000.
            if (cutStart >= start && cutStart < end) {
                isCut = true;
                mStartEp = cutStart - start; // section containing the cut start
            }
            // Sections wholly inside the cut are kept from 0 to their full length.
            if (cutStart < start && cutEnd > end) {
                isCut = true;
                mStartEp = 0;
                endPoint = (long) (section.getDurationSeconds() * 1000.0); // sections fully inside the cut range
            }
            // The end test is inclusive, so a cut ending exactly on a section boundary keeps that
            // section whole and skips the next one.
            if (cutEnd > start && cutEnd <= end) { // section containing the cut end
                isCut = true;
                endPoint = cutEnd - start;
            }

            // Only overlapping sections are kept, and accumulation adds their full length; in the
            // example it reaches 600000 after sections 1 and 2.
            if (isCut) {
                accumulation += (long) (section.getDurationSeconds() * 1000.0);
                MediaDownloadInfo.Section downSection = new MediaDownloadInfo.Section();
                downSection.setFileName(section.getFileName());
                downSection.setDuration((long) (section.getDurationSeconds() * 1000.0));
                downSection.setUrl(section.getUrl());
                downSection.setStartTime(mStartEp);
                downSection.setEndTime(endPoint);
                // The URL from the section list for the same index replaces the one set from the
                // section object above.
                downSection.setUrl(videoInfo.getSectionUrls()[i]);
                downSection.setFilePath(new File(savedFolder, section.getFileName()).getPath());
                listSection.add(downSection);
            }
            // Advancing start to this section's end keeps the running timeline position for the
            // next section.
            start = end;
        } //end 2

        // 1.build temp file name
        String fileName = videoInfo.getFileName();
        // The merged output uses the video's overall file name, changed if a file with that name
        // is already there.
        fileName = buildFileName(savedFolder, fileName);

        // 2.build merge section download info
        downloadInfo = new MediaDownloadInfo();
        downloadInfo.setType(2);
        downloadInfo.setVid(playerVideoInfo.getVid());
        // Type 2 marks merged output; its single section covers 0 to duration of the exported
        // file.
        downloadInfo.setUrl(videoInfo.getUrlInfo().getBackupUrl());
        downloadInfo.setDownloadedSize(downloadedSize);
        downloadInfo.setSavePath(new File(savedFolder, fileName).getPath());
        downloadInfo.setDuration(duration);
        downloadInfo.setStartOffset(0);
        downloadInfo.setTotalDuration(duration);

        // This one entry describes the merged export file, while listSection keeps the source
        // sections used for the composition.
        MediaDownloadInfo.Section downSection = new MediaDownloadInfo.Section();
        downSection.setFileName(videoInfo.getFileName());
        downSection.setDuration(duration);
        downSection.setDownloadedSize(downloadedSize);
        downSection.setStartTime(0);
        downSection.setEndTime(duration);
        downSection.setFilePath(downloadInfo.getSavePath());
        List<MediaDownloadInfo.Section> downLoadSection = new ArrayList<>(1);
        downLoadSection.add(downSection);
        downloadInfo.setSections(downLoadSection);

        // 3.build composition
        // use listSection to build composition, but cut
        long trimStart = listSection.get(0).getStartTime();// cut start
        // The trim start is the first kept section's start offset (100000 in the example); the
        // trim end subtracts the last section's length less its getTrimStart value from the total
        // kept length.
        long trimEnd = accumulation
                - (listSection.get(listSection.size() - 1).getDuration() - listSection.get(listSection.size() - 1).getTrimStart()); // cut end

        buildComposition(listSection, videoInfo.getWidth(), videoInfo.getHeight(), trimStart, trimEnd);
    }

    /**
     * With a free name the original is kept; otherwise the task id goes before the extension, so
     * "clip.mp4" for task 7 becomes "clip.tid7.mp4".
     */
    private String buildFileName(String dir, String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }

        if (TextUtils.isEmpty(dir)) {
            return "";
        }

        String result;
        File file = new File(dir, origin);
        if (!file.exists()) {
            result = origin;
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "build file name , " + origin + " , to " + result);
            return result;
        }

        // Splits at the last dot so only the final extension is kept as the suffix.
        String postfix = origin.substring(origin.lastIndexOf("."));
        String name = origin.substring(0, origin.lastIndexOf("."));

        result = name + ".tid" + taskId + postfix;
        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "build file name , " + origin + " , to " + result);
        return result;
    }

    /**
     * Deletes the export target named in downloadInfo; nothing happens before play info has been
     * processed.
     */
    private void deleteTempFile() {
        if (downloadInfo != null && downloadInfo.getSavePath() != null && !"".equals(downloadInfo.getSavePath())) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "delete temp file :" + downloadInfo.getSavePath());
            new File(downloadInfo.getSavePath()).delete();
        }
    }

    /**
     * Runs on the work thread for message 900005 and picks the most specific error code before
     * failing the task with type 101.
     */
    private void processCgiError(int playId, int errCode) {
        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process cig error , playId  :" + playId + "errorCode :" + errCode);

        String myCgiErrorCode = "";
        int winErrorCode = 0;
        int errorCode = 0;
        // The detailed code string is fetched only for a positive play id, and the play is stopped
        // on the CGI client in the same block.
        if (playId > 0 && cgiTask != null && cgiTask.getCgiParams() != null) {
            myCgiErrorCode = cgiTask.getCgiParams().getPlayErrorCodeStr(playId);
            String[] emsg = null;
            if (!TextUtils.isEmpty(myCgiErrorCode)) {
                emsg = myCgiErrorCode.split(";");
            }
            // The string is split on ';': the first part is read as winErrorCode and the second
            // part, cut at its first '.', as errorCode, so "1300;2001.5" gives 1300 and 2001.
            if (emsg != null && emsg.length >= 2) {
                winErrorCode = NumberParser.parseIntOrDefault(emsg[0], 0);
                String str = emsg[1];
                // Only the text before the first '.' is parsed, since a string containing a dot
                // would not parse as an int.
                if (!TextUtils.isEmpty(str) && str.contains(".")) {
                    str = str.split("[.]")[0];
                }
                errorCode = NumberParser.parseIntOrDefault(str, 0);
            }
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(playId=%d), err:%s", playId, myCgiErrorCode);
            cgiTask.getCgiParams().stopPlay(playId);
        }
        // When no detailed code was found, the code from the callback is used.
        if (winErrorCode == 0) {
            winErrorCode = errCode;
        }
        // The parsed second code wins when it is non-zero, so the example above reports and fails
        // with 2001.
        reportCode(101, errorCode != 0 ? errorCode : winErrorCode);
        handleError(101, errorCode != 0 ? errorCode : winErrorCode);
    }

    /**
     * Once the state is 5 no transition is applied here; only start() resets it, with a direct
     * set.
     */
    private void updateStatus(int newStatus) {
        if (status.get() == 5) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "update download status , new :" + DownloadStatusText.getTransferStatusName(1, newStatus) + " , current is CANCELLED.");
            return;
        }
        // getAndSet returns the previous state so the log shows both ends of the transition.
        int old = status.getAndSet(newStatus);
        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "update download status , from :" + DownloadStatusText.getTransferStatusName(1, old) + " to " + DownloadStatusText.getTransferStatusName(1, status.get()));
    }

    /**************************
     *   Composition Part
     **************************/
    private void startTranscode() {
        // Checked again because a cancel can happen between updateStatus(2) and this call.
        if (status.get() == 5) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "start canceled, but CANCELLED");
            return;
        }

        // The exporter writes straight to the save path and reports back through exportListener,
        // whose callbacks are posted to the work thread.
        exporter = new MediaCompositionFileExporter(context, composition, videoComposition, null, downloadInfo.getSavePath(), exportListener);
        // Asks the encoder for all-intra video frames.
        exporter.setOption("ENCODER_VIDEO_ALL_I_FRAME", Boolean.TRUE.toString());
        exporter.start();
    }

    /**
     * Stops the exporter only during transcoding; in other states there is no running export to
     * stop.
     */
    private void cancelTranscode() {
        if (status.get() != 3) {
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "cancel transcode, but status :" + DownloadStatusText.getTransferStatusName(1, status.get()));
            return;
        }

        if (exporter != null) {
            exporter.stop();
        }
    }

    /**
     * Moves to state 3 on the first exporter callback and starts the progress ticks that message
     * 1000002 keeps going.
     */
    private void onExportStart() {
        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process export start .");
        updateStatus(3);

        // Sends an immediate progress value instead of waiting 500 ms for the first tick.
        onExportProgress();
        workHandler.sendEmptyMessageDelayed(1000002, 500);
    }

    /**
     * Reads the exporter status as a percentage and scales it, so a status of 45 gives 0.45, then
     * schedules the next tick in 500 ms.
     */
    private void onExportProgress() {
        percent = exporter.getStatus() / 100f;
        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process transcode progress :" + percent);
        notifyProgress(percent);

        workHandler.sendEmptyMessageDelayed(1000002, 500);
    }

    /**
     * Sets progress to 1 and clears the tick before moving to state 4; the thread is stopped
     * before the finish report and listener callback.
     */
    private void onExportFinished() {
        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process export finished .");
        percent = 1.0f;
        notifyProgress(1.0f);
        // Any progress tick still queued would call exporter.getStatus after completion, so it is
        // removed first.
        workHandler.removeMessages(1000002);
        updateStatus(4);
        stopWorkThread();
        reportFinish();

        notifyFinished();
    }

    /**
     * Stops the progress ticks, then fails the task as type 103 with the given code.
     */
    private void onExportFailed(int error) {
        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process export failed error code :" + error);
        workHandler.removeMessages(1000002);
        handleError(103, error);
    }

    /**
     * Only stops progress ticks; the state change and file cleanup are done by cancel().
     */
    private void onExportCanceled() {
        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process export canceled .");
        workHandler.removeMessages(1000002);
    }

    /**************************
     *   Thread Part
     **************************/
    private void startWorkThread() { // destroyed the last one, and create new
        // The previous thread is stopped first so each task has at most one live work thread.
        stopWorkThread();
        handlerThread = new HandlerThread("MediaDownloadTask");
        handlerThread.start();
        workHandler = new MessageHandler(handlerThread.getLooper());
    }

    /**
     * Clears every queued message before quitting the looper, so ticks and CGI replies for the old
     * run are dropped.
     */
    private void stopWorkThread() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            // Quits workHandler's looper when handlerThread has one; handlerThread.quit below then
            // acts on the same thread.
            if (handlerThread.getLooper() != null) {
                workHandler.getLooper().quit();
            }
        }

        // Both quit calls are safe to repeat, so this method can be called again after a stop.
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**************************
     *   Error Report Part
     **************************/
    private void handleError(int errType, int errCode) {
        // Stops the thread before changing state, so queued work does not run after a failure; a
        // cancelled task stays in state 5.
        Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag, "process error : " + errCode);
        stopWorkThread();
        updateStatus(6);
        reportFailure(errType, errCode);
        notifyError(errCode);
    }

    /**
     * Called only after play info is processed, so the listener receives a filled-in downloadInfo.
     */
    private void notifyTaskCreated() {
        // after cgi get data and so on
        if (callback != null) {
            callback.onDownloadStart(taskId, downloadInfo);
        }
    }

    /**
     * The progress value goes out on the work thread, since onExportProgress and onExportFinished
     * run there.
     */
    private void notifyProgress(float percent) {
        if (callback != null) {
            callback.onDownloadProgress(taskId, downloadInfo, percent);
        }
    }

    private void notifyFinished() {
        if (callback != null) {
            callback.onDownloadComplete(taskId, downloadInfo);
        }
    }

    /**
     * Failures are sent to onDownloadStatusChanged with the error code instead of a status.
     */
    private void notifyError(int errCode) {
        if (callback != null) {
            callback.onDownloadStatusChanged(taskId, downloadInfo, errCode);
        }
    }

    /**
     * Sends start events in a fixed order: a new session id made from a random UUID and the
     * player's unique id, then task id, user info and definition with video info.
     */
    private void reportTaskStart() {
        dispatchEvent(7100, 0, 0, "", UUID.randomUUID().toString() + "_" + PlayerUtils.getUniqueId());
        dispatchEvent(7000, 0, 0, "", taskId);
        dispatchEvent(7006, 0, 0, "", this.userInfo);
        dispatchEvent(7005, 0, 0, this.definition, this.playerVideoInfo);
    }

    /**
     * The error is sent as "type.code", for example "103.5", with finish reason 2 and the progress
     * reached.
     */
    private void reportFailure(int err, int code) {
        String errorCode = String.valueOf(err) + "." + String.valueOf(code);

        Map<String, Object> params = new HashMap<>();
        params.put("download_code", errorCode);
        params.put("download_finish_reason", 2);
        params.put("download_progress", percent);
        dispatchEvent(7004, 0, 0, "", params);
    }

    /**
     * Finish reason 0 marks a completed download.
     */
    private void reportFinish() {
        Map<String, Object> params = new HashMap<>();
        params.put("download_finish_reason", 0);
        params.put("download_progress", percent);
        dispatchEvent(7003, 0, 0, "", params);
    }

    /**
     * Finish reason 1 marks a cancel.
     */
    private void reportCancel() {
        Map<String, Object> params = new HashMap<>();
        params.put("download_finish_reason", 1);
        params.put("download_progress", percent);
        dispatchEvent(7001, 0, 0, "", params);
    }

    /**
     * Reports 0 when the play manager's download type is 3 and 1 for any other value.
     */
    private void reportDownloadKit(IPlayManager playManager) {
        Map<String, Object> params = new HashMap<>();
        params.put("downloadkit", playManager.getDWType() == 3 ? 0 : 1);
        dispatchEvent(7010, 0, 0, "", params);
    }

    /**
     * Module 0 sends event 7011 with no code, otherwise the code is "module.code", as "101.2001"
     * from processCgiError.
     */
    private void reportCode(int module, int errCode) {
        String errorCode = "";

        Map<String, Object> params = new HashMap<>();

        if (module != 0) {
            errorCode = String.valueOf(module) + "." + String.valueOf(errCode);
            params.put("code", errorCode);
        }

        dispatchEvent(7011, 0, 0, "", params);
    }

    /**
     * Report failures are logged and swallowed so reporting never breaks the download flow.
     */
    protected void dispatchEvent(int eventId, int param1, int param2, String url, Object obj) {
        try {
            // The sink is cast to PlayerEventListener; a failed cast is caught and logged by the
            // block below.
            if (playerPlugin != null) {
                ((PlayerEventListener) playerPlugin).onEvent(eventId, param1, param2, url, obj);
            }
        } catch (Exception e) {
            Logger.log(logTag, e);
        }
    }

    /**************************
     *   Query Part
     **************************/

    @Override
    public int getTaskId() {
        return this.taskId;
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

    /********************
     *   Inner Class
     *******************/
    private class CgiTask {
        /**
         * Holds the request parameters for one CGI play call and the play id it was given, which
         * identifies replies for that call.
         */
        private TVK_UserInfo userInfo;
        private TVK_PlayerVideoInfo playerVideoInfo;
        private String definition;
        private int useCache;
        private VodCgiClient cgiParams;
        private int format;
        private int playId;

        /**
         * Builds a VodCgiClient carrying the user's VIP flag, login cookie and open API
         * credentials.
         */
        public CgiTask(TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo, String definition, int format) {
            this.userInfo = userInfo;
            this.playerVideoInfo = playerVideoInfo;
            this.definition = definition;
            // A null, empty or "auto" definition is sent as "shd".
            if (definition == null || "".equals(definition) || "auto".equals(definition)) {
                this.definition = "shd";
            }
            // The "usecacheflag" config value is parsed as an integer; without it the cache flag
            // stays 0.
            if (playerVideoInfo.getConfigMap() != null && playerVideoInfo.getConfigMap().get("usecacheflag") != null) {
                this.useCache = Integer.valueOf(playerVideoInfo.getConfigMap().get("usecacheflag"));
            }
            this.format = format;
            this.cgiParams = new VodCgiClient();
            this.cgiParams.setIsVip(this.userInfo.isVip());
            this.cgiParams.setCookie(this.userInfo.getLoginCookie());
            this.cgiParams.setOpenApi(this.userInfo.getOpenId(), this.userInfo.getAccessToken(), this.userInfo.getOauthConsumeKey(), this.userInfo.getPf());
        }

        /**
         * Sends the download-kit report, then the request; the returned play id is kept for
         * matching replies.
         */
        public void startPlay(PlayInfoListener playInfoListener) {
            reportDownloadKit(cgiParams);
            // Only logged; the request call does not take it.
            boolean useProxy = false;

            playId = cgiParams.startOnlineOrOfflinePlay(context, format, playerVideoInfo.getPlayType(), playerVideoInfo.getVid(), definition, playerVideoInfo.isNeedCharge(),
                    playerVideoInfo.isDrm(), useCache, playInfoListener, playerVideoInfo.getExtraRequestParamsMap(), playerVideoInfo.getProxyExtraMap());
            Logger.log("MediaDownloadTranscoderTask.java", 0, 40, logTag,
                    "processCGI\uff0csend out request | vid=" + playerVideoInfo.getVid() + " | def=" + definition + " | format= " + getDownloadTypeName(format) + " | playDWID = " + playId + " | use proxy : "
                            + useProxy);
        }

        public int getPlayId() {
            return playId;
        }

        public VodCgiClient getCgiParams() {
            return this.cgiParams;
        }
    } // end cgi task

    /**
     * Runs on the task's HandlerThread and sends each message code to its step, so CGI and export
     * steps never run at the same time.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 9000xx come from playInfoListener and 100000x from exportListener or the
            // progress tick.
            switch (msg.what) {
            case 900004:
                processPlayInfo(msg.arg1, (VideoInfo) msg.obj);
                break;
            case 900005:
                processCgiError(msg.arg1, msg.arg2);
                break;
            case 1000001:
                onExportStart();
                break;
            case 1000002:
                onExportProgress();
                break;
            case 1000003:
                onExportFinished();
                break;
            case 1000005:
                onExportCanceled();
                break;
            case 1000004:
                onExportFailed(msg.arg1);
                break;
            default:
                break;
            }
        }
    }

    //------------Download Task Builder-------------------
    static class Builder {
        /**
         * Fields default to null or 0, so unset start and end times mean the whole video.
         */
        private android.content.Context context;
        private int taskId;
        private TVK_UserInfo userInfo;
        private TVK_PlayerVideoInfo playerVideoInfo;
        private String definition;
        private int format;
        private long startTime;
        private long endTime;
        private String savedFolder;
        private DownloadListener2 callback;

        Builder setContext(android.content.Context context) {
            this.context = context;
            return this;
        }

        Builder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        Builder setUserInfo(TVK_UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        Builder setPlayerVideoInfo(TVK_PlayerVideoInfo playerVideoInfo) {
            this.playerVideoInfo = playerVideoInfo;
            return this;
        }

        Builder setDefinition(String definition) {
            this.definition = definition;
            return this;
        }

        Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        /**
         * Times are in milliseconds, the same unit the trim code uses.
         */
        Builder setStartTime(long startTimeg) {
            this.startTime = startTimeg;
            return this;
        }

        Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        Builder setSavedFolder(String savedFolder) {
            this.savedFolder = savedFolder;
            return this;
        }

        Builder setCallback(DownloadListener2 callback) {
            this.callback = callback;
            return this;
        }
    }// end builder

    //-----------Public Helper------------------------
    private int mapDownloadType(int type) { // set API type
        // Type 2 maps to 4, the sectioned download type; 1 and every other value map to the whole
        // MP4 type 1.
        if (type == 1) {
            return 1;
        } else if (type == 2) {
            return 4;
        } else {
            return 1;
        }
    }

    /**
     * Gives log names for the CGI download types; 5 can arrive from the CGI reply even though
     * mapDownloadType never produces it.
     */
    private String getDownloadTypeName(int format) {
        if (format == 1) {
            return "WHOLE_MP4";
        } else if (format == 4) {
            return "MP4_5MIN";
        } else if (format == 5) {
            return "MP4_20MIN";
        } else if (format == 3) {
            return "HLS";
        } else {
            return "UNKNOWN";
        }
    }

    @Override
    public String toString() {
        // Builds a one-line summary for logs; the section count is always written as 1.
        StringBuilder buffer = new StringBuilder();
        buffer.append("mediaTranscoderTask { ");
        buffer.append("vid : ").append(playerVideoInfo.getVid()).append(" | ");
        buffer.append("sections , count : ").append("1 ").append(" | ");
        buffer.append("definition : ").append(definition).append(" | ");
        buffer.append("startTime :").append(startTime).append(" | ");
        buffer.append("endTime : ").append(endTime).append(" | ");
        buffer.append("status : ").append(DownloadStatusText.getTransferStatusName(1, status.get())).append(" | ");
        buffer.append("duration : ").append(duration).append(" | ");
        buffer.append("size : ").append(downloadedSize).append(" | ");
        buffer.append("percent : ").append(percent).append(" | ");
        buffer.append("savedFolder :").append(savedFolder).append(" | ");
        return buffer.toString();
    }
}
