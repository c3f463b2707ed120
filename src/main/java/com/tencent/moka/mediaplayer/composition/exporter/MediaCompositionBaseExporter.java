/*
 * Validates a media composition and output path, then runs an export through a four-state machine
 * (IDLE, RUNNING, EXPORTING, COMPLETE) held in an atomic integer. startExport turns the
 * composition into an XML data source path, sends start events to a report plugin and posts a
 * start message to a dedicated HandlerThread. On that thread the overridable onExport hooks run
 * and the listener callbacks are delivered. The transcoderListener callbacks move the state
 * forward and post those callback messages. Failures go through handleError, which maps codes,
 * tells the listener, reports and ends the worker thread, while getStatus derives a 0 to 100
 * progress from the transcoder's position and duration.
 */
package com.tencent.moka.mediaplayer.composition.exporter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.composition.api.DisplayControl;
import com.tencent.moka.mediaplayer.composition.api.IAudioMix;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.api.IVideoComposition;
import com.tencent.moka.mediaplayer.composition.api.PlaybackControl;
import com.tencent.moka.mediaplayer.composition.definition.DefinitionManager;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.plugin.PluginManager;
import com.tencent.moka.mediaplayer.report2.ReportFactory;
import com.tencent.moka.mediaplayer.report2.ReportSink;
import com.tencent.moka.mediaplayer.util.ErrorCodes;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.wrapper.AuthChecker;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements PlaybackControl through start, stop, getStatus and setOption; the onExport hooks are
 * empty here so subclasses can supply the actual export work.
 */
public class MediaCompositionBaseExporter  implements PlaybackControl {

    protected Context context;
    protected IMediaComposition composition;
    protected IVideoComposition videoComposition;
    protected IAudioMix audioMix;
    protected String outputPath;
    protected DisplayControl exportListener;
    /**
     * Used only to print readable state names in log lines.
     */
    protected Map<Integer, String> stateNames;
    /**
     * Created by the first setState call, which the constructor makes, so it is non-null once
     * construction finishes.
     */
    protected AtomicInteger state;
    /**
     * Rebound to a new ExportHandler each time initWorkerThread runs; quitWorkerThread keeps this
     * reference but clears workerThread.
     */
    protected ExportHandler handler;
     protected HandlerThread workerThread;
     protected PluginManager eventPlugin;
    protected MediaTranscoderMgr transcoderMgr;
     protected SurfaceVideoOutput progressReporter;
     
     
     
    protected String dataSourcePath;
    protected int videoWidth;
    protected int videoHeight;
    /**
     * Created on the first setOption call; putting the same key again replaces the earlier value.
     */
    protected Map<String, String> extras;
    protected boolean prepared = false;
    protected boolean stopped = false;
    /**
     * Last progress value computed, reused so progress does not fall back to 0 after a momentary
     * zero reading or once the export leaves EXPORTING.
     */
    protected int lastProgress = 0;
    /**
     * Transcoder duration, reset to 0 by each startExport and fetched lazily by getStatus.
     */
    private long duration = 0;
    protected TVK_UserInfo userInfo = null;
    
    /**
     * Runs on the worker thread's looper, so every hook and listener notification dispatched here
     * runs on that thread, in the order the messages were posted.
     */
    protected class ExportHandler extends Handler {
        ExportHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
          case ExportMessageId.MSG_START_EXPORT:
            MediaCompositionBaseExporter.this.onExportStart();
            break;   
          case ExportMessageId.MSG_STOP_EXPORT:
            MediaCompositionBaseExporter.this.onExportStop();
            break;
          case ExportMessageId.MSG_RESUME_EXPORT:
            MediaCompositionBaseExporter.this.onExportResume();
            break;
          case ExportMessageId.MSG_QUIT_THREAD:
            // Runs only after every message queued ahead of it; Looper.quit then discards anything
            // still pending, so messages posted after this point are never handled.
            getLooper().quit();
            break;
          case ExportMessageId.MSG_EXPORT_START_CB:
            MediaCompositionBaseExporter.this.notifyExportStart();
            break;
          case ExportMessageId.MSG_EXPORT_COMPLETE_CB:
            MediaCompositionBaseExporter.this.notifyExportComplete();
            break;
          case ExportMessageId.MSG_EXPORT_CANCEL_CB:
            MediaCompositionBaseExporter.this.notifyExportCancel();
            break;
          case ExportMessageId.MSG_EXPORT_ERROR_CB:
              // The error is forwarded as what 122 with extra taken from the boxed Integer in
              // msg.obj; retry 0 makes handleError use the default model.
              MediaCompositionBaseExporter.this.handleError(122,
                      ((Integer) msg.obj).intValue(), 0);
              break;
          default:
              break;
          }
        }
    };
    
    /**
     * Each callback first checks the current state and logs and ignores a callback that arrives in
     * an unexpected state, so late or repeated transcoder events cannot move the state backward.
     */
    protected ExportCallback transcoderListener = new ExportCallback() {
        @Override
        public void onExportStart() {
            if (state.get() != ExportState.RUNNING) {
                Logger.log("MediaCompositionBaseExporter.java", 0, 20, "MediaPlayerMgr",
                        "onTranscoderBegin , state error :" + state.get());
                return;
            }
            // Only the RUNNING to EXPORTING step is accepted here; getStatus computes live
            // progress only from this point.
            setState(ExportState.EXPORTING);
            if (handler != null) {
                handler.sendEmptyMessage(ExportMessageId.MSG_EXPORT_START_CB);
            }
        }

        @Override
        public void onExportFinish() {
            if (state.get() != ExportState.EXPORTING) {
                Logger.log("MediaCompositionBaseExporter.java", 0, 20, "MediaPlayerMgr",
                        "onTranscoderComplete , state error :" + state.get());
                return;
            }
            setState(ExportState.COMPLETE);
            if (handler != null) {
                handler.sendEmptyMessage(ExportMessageId.MSG_EXPORT_COMPLETE_CB);
            }
            // The complete message is posted before the quit message, so the listener still gets
            // it before the looper stops.
            quitWorkerThread();
            reportExportComplete();
        }

        @Override
        public void onExportCancel() {
            // Cancel is accepted from RUNNING or EXPORTING and returns the exporter to IDLE, which
            // lets startExport run again.
            if (state.get() == ExportState.IDLE || state.get() == ExportState.COMPLETE) {
                Logger.log("MediaCompositionBaseExporter.java", 0, 20, "MediaPlayerMgr",
                        "onTranscoderCanceled , state error :" + state.get());
                return;
            }
            setState(ExportState.IDLE);
            if (handler != null) {
                handler.sendEmptyMessage(ExportMessageId.MSG_EXPORT_CANCEL_CB);
            }
        }

        @Override
        public void onExportError(int what, int extra, int detailCode) {
            if (state.get() == ExportState.IDLE || state.get() == ExportState.COMPLETE) {
                Logger.log("MediaCompositionBaseExporter.java", 0, 20, "MediaPlayerMgr",
                        "onTranscoderFailed , state error :" + state.get());
                return;
            }
            setState(ExportState.IDLE);
            // handleError runs on whichever thread called this callback, not on the worker thread.
            handleError(what, extra, detailCode);
        }
    };
    
    protected MediaCompositionBaseExporter(Context context, IMediaComposition composition, IVideoComposition videoComposition,
            IAudioMix audioMix, String outputPath, DisplayControl exportListener) {

        if (context == null) {
            throw new IllegalArgumentException("exporter,context is null");
        }
        if (composition == null) {
            throw new IllegalArgumentException("exporter , media composition is null");
        }
        List<IMediaTrack> videos = composition.getVideoTracks();
        List<IMediaTrack> audios = composition.getAudioTracks();
        // Throws only when both track lists are null or empty; one non-empty list is enough.
        if ((videos == null || videos.size() == 0) && (audios == null || audios.size() == 0)) {
            throw new IllegalArgumentException("exporter , media asserts is null");
        }

        if (outputPath == null || "".equals(outputPath)) {
            throw new IllegalArgumentException("exporter , output file path is null");
        }

        // Any existing file at the output path is deleted here, before the listener check below,
        // so even a constructor that then throws has removed it.
        File outputFile = new File(outputPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }

        if (exportListener == null) {
            throw new IllegalArgumentException("exporter , listener is null");
        }

        this.context = context;
        this.composition = composition;
        this.videoComposition = videoComposition;
        this.audioMix = audioMix;
        this.outputPath = outputPath;
        this.exportListener = exportListener;

        // Without a video composition the size comes from the definition chosen for the
        // composition; selectDefinition is called once for width and once for height.
        if (this.videoComposition == null) {
            videoWidth = DefinitionManager.getInstance().selectDefinition(this.composition).width;
            videoHeight = DefinitionManager.getInstance().selectDefinition(this.composition).height;
        } else {
            videoWidth = this.videoComposition.getWidth();
            videoHeight = this.videoComposition.getHeight();
        }
        
        // State names must exist before setState so its log line can name both states; the worker
        // thread starts here and is restarted later by startExport if it was quit.
        initStateNames();
        initWorkerThread();
        eventPlugin = new PluginManager();
        ReportSink reportMgr = ReportFactory.newExportReportMgr(context);
        eventPlugin.addPlugin((PlayerEventListener) reportMgr);
        setState(ExportState.IDLE);
    }
    
    @Override
    public void start() {
        startExport((TVK_UserInfo) null);
    }
    
    public void startExport(TVK_UserInfo userInfo) {
        
        // An authorization failure reports what 123, extra 105 and leaves the state unchanged.
        if (!AuthChecker.isAuthorized()) {
            Logger.log("MediaCompositionBaseExporter.java", 0, 10, "MediaPlayerMgr",
                    "startExport fail, because unAuthorized or authorized failed!");
            handleError(123, 105, 0);
            return;
        }
        
        // Start is accepted only in IDLE; after a completed export the state stays COMPLETE, so a
        // second start reports what 123, extra 102.
        if (state.get() != ExportState.IDLE) {
            Logger.log("MediaCompositionBaseExporter.java", 0, 10, "MediaPlayerMgr",
                    "startExport_SYNC, error state: " + stateNames.get(state.get()));
            handleError(123, 102, 0);
            return;
        }
        
        stopped = false;
        // RUNNING is set before building the XML and is reverted to IDLE below if no data source
        // path results.
        setState(ExportState.RUNNING);
        
        try {
            dataSourcePath = CompositionXmlExporter.exportComposition(composition, videoComposition, audioMix);
        } catch (Exception e) {
            Logger.log("MediaCompositionBaseExporter.java", 0, 10, "MediaPlayerMgr",
                    "startExport_SYNC, build composition xml has exception: " + e.toString());
            // A build exception is treated exactly like an empty result, ending in what 123, extra
            // 107.
            dataSourcePath = "";
        }
        if (TextUtils.isEmpty(dataSourcePath)) {
            Logger.log("MediaCompositionBaseExporter.java", 0, 10, "MediaPlayerMgr",
                    "startExport_SYNC, data source xml path is empty");
            setState(ExportState.IDLE);
            handleError(123, 107, 0);
            return ;
        }
        // Clearing the cached duration makes getStatus read it again from the transcoder for this
        // run.
        duration = 0;
        this.userInfo = userInfo;
        if (this.userInfo == null) {
            this.userInfo = new TVK_UserInfo();
        }
        
        Logger.log("MediaCompositionBaseExporter.java", 0, 40, "MediaPlayerMgr",
                "start_SYNC- state :" + stateNames.get(state.get()) + " , data source :"
                        + dataSourcePath);

        // The start events are dispatched before the start message is posted, so the report plugin
        // sees the flow id and user info before any export work runs.
        pushExportStartEvents();
        // quitWorkerThread clears workerThread after a finished, stopped or failed run, so a new
        // thread and handler are created here.
        if (workerThread == null) {
            initWorkerThread();
        }
        if (handler != null) {
            handler.sendEmptyMessage(ExportMessageId.MSG_START_EXPORT);
        }
    }
    
    @Override
    public void stop() {
        // onExportStop runs directly on the caller's thread rather than through the stop message,
        // and the state is not changed here.
        this.stopped = true;
        onExportStop();
        quitWorkerThread();
    }


    /** The export's progress, 0 to 100. */
    public int getProgress() {
        return getStatus();
    }

    public void cancel() {
        stop();
    }

    @Override
    public int getStatus() {
        
        // Example: position 30000 and duration 120000 give 100 * 30000 / 120000 = 25; a later
        // reading of 0 while lastProgress is 25 returns 25 again.
        int progress = 0;
        if (state.get() == ExportState.EXPORTING) {
            long position = transcoderMgr.getCurrentPosition();
            // A duration of 0 means not yet known; once the transcoder reports a non-zero value it
            // is cached until the next startExport.
            if (duration == 0) {
                duration = transcoderMgr.getDuration();
            }
            if (duration != 0) {
                progress = (int) (100L * position / duration);
                if (progress <= 0 && lastProgress != 0) {
                    progress = lastProgress;
                }
                lastProgress = progress;
            }
        } else if (state.get() == ExportState.COMPLETE) {
            progress = 100;
            lastProgress = 100;
        } else {
            // In IDLE or RUNNING the last computed value is returned, so progress after a cancel
            // or error stays where it stopped.
            progress = (lastProgress > 0 ? lastProgress : 0);
        }
        return progress;
    }
    
    @Override
    public void setOption(String key, String value) {
        if (extras == null) {
            extras = new HashMap<String, String>(1);
        }
        extras.put(key, value);
    }    
    
    /**
     * The first call creates the atomic with the given value, so its getAndSet returns that same
     * value and logs a transition from the state to itself.
     */
    protected void setState(int next) {
        if (state == null) {
            state = new AtomicInteger(next);
        }
        int pre = state.getAndSet(next);
        Logger.log("MediaCompositionBaseExporter.java", 0, 40, "MediaPlayerMgr",
                "Set transcoder state " + stateNames.get(pre) + " | ----> | "
                + stateNames.get(next));
    }
    
    private void initStateNames() {
        stateNames = new HashMap<Integer, String>();
        stateNames.put(ExportState.IDLE, "IDEL");
        stateNames.put(ExportState.RUNNING, "PREPARING");
        stateNames.put(ExportState.EXPORTING, "RUNNING");
        stateNames.put(ExportState.COMPLETE, "COMPLETE");
    }

    
    /**
     * Each call starts a new named HandlerThread and binds a new handler to its looper; getLooper
     * waits until the thread's looper is ready.
     */
    private void initWorkerThread() {
        workerThread = new HandlerThread("MediaCompositionExporter");
        workerThread.start();
        handler = new ExportHandler(workerThread.getLooper());
    }

    /**
     * Ends the worker thread once the messages already queued have run, when an export completes,
     * is stopped or fails; the next startExport starts a new one.
     */
    private void quitWorkerThread() {
        if (workerThread != null) {
            // Setting workerThread to null makes any later call do nothing until initWorkerThread
            // runs again, so the quit message is posted only once per thread.
            handler.sendEmptyMessage(ExportMessageId.MSG_QUIT_THREAD);
            workerThread = null;
        }
    }
    
    /**
     * Called on the worker thread for the start message; onExportResume is reached the same way,
     * while onExportStop is also called from stop on the caller's thread.
     */
    protected void onExportStart() {
        
    }
    
    protected void onExportStop() {
        
    }
    protected void onExportResume() {
        
    }
    
    /**
     * Called by handleError after the error has been reported, before the worker thread is told to
     * quit.
     */
    protected void onExportFinished() {
        
    }
    
    /**
     * Export start, complete and cancel are passed to the DisplayControl listener as
     * onSurfaceCreated, release and onSurfaceDestroyed respectively.
     */
    protected void notifyExportStart() {
        if (exportListener != null) {
            exportListener.onSurfaceCreated();
        }
    }

    protected void notifyExportComplete() {
        if (exportListener != null) {
            exportListener.release();
        }
    }

    protected void notifyExportCancel() {
        if (exportListener != null) {
            exportListener.onSurfaceDestroyed();
        }
    }

    /**
     * Example: what 5, extra 7, retry 3 gives model 10007, passed as-is to the listener, and code
     * 7 in the report string 7.<errorCode>. With retry 0 or what 122 the default model is used
     * instead.
     */
    protected void handleError(int what, int extra, int retry) {

        Logger.log("MediaCompositionBaseExporter.java", 0, 10, "MediaPlayerMgr",
                "callOnErrorCB = " + what + ",what = " + extra + ",detailErrCode= " + retry);
        int errorCode = ErrorCodes.toErrorCode(what, extra, retry, 2);
        int model;
        int code;
        if ((retry > 0) && (what != 122)) {
            model = extra + 10000;
        } else {
            model = ErrorCodes.getDefaultModel();
        }

        Logger.log("MediaCompositionBaseExporter.java", 0, 40, "MediaPlayerMgr",
                "callOnErrorCB,model:" + model + ",what = " + errorCode);

        if (exportListener != null) {
            exportListener.onSizeChanged(model, errorCode);
        }
        // Removes the 10000 offset added above so the report carries the plain extra value.
        code = model > 10000 ? model - 10000 : model;
        reportExportError(code + "." + errorCode);
        // The subclass finish hook runs before the worker thread is told to quit; messages already
        // queued ahead of the quit message still run.
        onExportFinished();
        quitWorkerThread();
    }
    
    /**
     * Uses the video composition's frame rate, or 25 when none was given.
     */
    protected int getDefaultProgress() {
        return videoComposition != null ? videoComposition.getFrameRate() : 25;
    }
    
    protected void pushExportStartEvents() {
        // Each start gets a new flow id, a random UUID joined to a suffix by an underscore; event
        // 6100 carries this id and event 6000 then carries the user info.
        String flowId = UUID.randomUUID().toString() + "_" + PlayerUtils.getFlowIdSuffix();
        dispatchEvent(6100, 0, 0, "", flowId);
        dispatchEvent(6000, 0, 0, "", userInfo);
        Logger.log("MediaCompositionBaseExporter.java", 0, 40, "MediaPlayerMgr",
                "startExportEvent, push EXPORT_State_Flow_ID and EXPORT_State_Start ,flowID = "
                + flowId);
    }
    
    /**
     * The composition duration is divided by 1000, and progress is sent as a fraction from 0 to 1,
     * computed through getStatus.
     */
    protected void reportExportError(String export_code) {
        HashMap<String, Object> reportMap = new HashMap<String, Object>();
        reportMap.put("export_code", export_code);
        reportMap.put("export_finish_reason", 2);
        reportMap.put("export_duration", composition.getDuration() / 1000.0f);
        reportMap.put("export_progress", getStatus() / 100.0f);
        dispatchEvent(6006, 0, 0, "", reportMap);
    }

    protected void reportExportStop() {
        // Unlike the other report methods, any exception while building this report is caught and
        // printed rather than passed to the caller.
        try {
            HashMap<String, Object> reportMap = new HashMap<String, Object>();
            reportMap.put("export_finish_reason", 1);// 0-完成，1-取消，2-失败
            reportMap.put("export_duration", composition.getDuration() / 1000.0f);
            reportMap.put("export_progress", getStatus() / 100.0f);
            dispatchEvent(6007, 0, 0, "", reportMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void reportExportComplete() {
        HashMap<String, Object> reportMap = new HashMap<String, Object>();
        reportMap.put("export_finish_reason", 0);// 0-完成，1-取消，2-失败
        reportMap.put("export_duration", composition.getDuration() / 1000.0f);
        // Progress is reported as 1 directly, not read from getStatus.
        reportMap.put("export_progress", 1f);
        dispatchEvent(6007, 0, 0, "", reportMap);
    }
    
    /**
     * Exceptions thrown by the plugins are caught and logged, so a reporting failure never
     * interrupts the export flow that dispatched the event.
     */
    protected void dispatchEvent(int eventId, int eventStatusValue, int eventStatusExtra, String eventMsg,
            Object object) {
        try {
            if (eventPlugin != null) {
                eventPlugin.onEvent(eventId, eventStatusValue, eventStatusExtra, eventMsg, object);
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
    }
    
    /**
     * Values 1 to 4 are commands to the worker thread; values 11 to 14 deliver transcoder
     * callbacks on it.
     */
    private static interface ExportMessageId {
        int MSG_START_EXPORT = 1;
        int MSG_STOP_EXPORT = 2;
        int MSG_RESUME_EXPORT = 3;
        int MSG_QUIT_THREAD = 4;
        int MSG_EXPORT_START_CB = 11;
        int MSG_EXPORT_COMPLETE_CB = 12;
        int MSG_EXPORT_CANCEL_CB = 13;
        int MSG_EXPORT_ERROR_CB = 14;
    }

    /**
     * The labels printed for these states come from stateNames, where RUNNING is logged as
     * PREPARING and EXPORTING as RUNNING.
     */
    private static interface ExportState {
        int IDLE = 0;
        int RUNNING = 1;
        int EXPORTING = 2;
        int COMPLETE = 3;
    }

}
