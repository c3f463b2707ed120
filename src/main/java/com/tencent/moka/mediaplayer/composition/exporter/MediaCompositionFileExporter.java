/*
 * Runs a composition export through MediaTranscoderMgr into an offscreen Surface built on a
 * SurfaceTexture that this class creates and releases. onExportStart builds the surface, a
 * SurfaceVideoOutput progress reporter and the transcoder, then sets the data source. onExportStop
 * stops a running export and notifies a cancel. onExportResume and onExportFinished tear down the
 * transcoder and the surface. Fields such as state, prepared and transcoderMgr are inherited from
 * the superclass.
 */
package com.tencent.moka.mediaplayer.composition.exporter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

import com.tencent.moka.mediaplayer.composition.api.DisplayControl;
import com.tencent.moka.mediaplayer.composition.api.IAudioMix;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IVideoComposition;
import com.tencent.moka.mediaplayer.util.Logger;

/**
 * @des : 媒体合成导出实现类，基类完成属性设置，此类完成具体工作
 */
public class MediaCompositionFileExporter extends MediaCompositionBaseExporter {

    /**
     * Surface the transcoder's reporter wraps; it is null until onExportStart creates it and null
     * again after releaseSurface.
     */
    private Surface surface;

    /**
     * Backing texture of surface, kept so it can be released together with it.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * Releases and nulls both objects, so repeated calls do nothing and the next onExportStart
     * builds a new pair.
     */
    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public MediaCompositionFileExporter(Context context,
            IMediaComposition composition,
            IVideoComposition videoComposition,
            IAudioMix audioMix,
            String outputFilePath,
            DisplayControl control) {
        super(context, composition, videoComposition, audioMix, outputFilePath, control);
    }

    /**
     * Below API 14 no surface is created, so the export fails with 123/111. An existing transcoder,
     * and a reporter whose surface is kept, are reused. Extras, config and data source are applied only after
     * initTranscoder succeeds; a failed init reports 123/101 and stops there.
     */
    @Override
    protected void onExportStart() {
        if (surface == null || !surface.isValid()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
               surfaceTexture = new SurfaceTexture(0);
               surface = new Surface(surfaceTexture);
               // A new surface drops the old reporter, so that a SurfaceVideoOutput wrapping this
               // surface is created below.
               progressReporter = null;
            }
        }
        if (surface == null || !surface.isValid()) {
            Logger.log("MediaCompositionFileExporter.java", 0, 10, "MediaPlayerMgr", "surface is invalid");
            handleError(123, 111, 0);
            return;
        }
        if (progressReporter == null) {
            progressReporter = new SurfaceVideoOutput(surface);
        }
        if (transcoderMgr == null) {
            transcoderMgr = new MediaTranscoderMgr(context, progressReporter);
        }
        // prepared records whether initTranscoder succeeded; onExportResume releases the
        // transcoder only when it is true.
        prepared = transcoderMgr.initTranscoder(transcoderListener, this.outputPath, videoWidth, videoHeight, getDefaultProgress());
        if (prepared) {
            transcoderMgr.setExtraParams(extras);
        } else {
            Logger.log("MediaCompositionFileExporter.java", 0, 10, "MediaPlayerMgr", "init Transcoder failed");
            handleError(123, 101, 0);
            return;
        }
        transcoderMgr.setEventListener(this.eventPlugin);
        transcoderMgr.setExportType(0);
        transcoderMgr.setDataSource(context, this.dataSourcePath);
    }

    @Override
    protected void onExportStop() {
        // Only states 1 and 2 lead to a stop; a null state or any other value is just logged.
        if (state == null) {
            Logger.log("MediaCompositionFileExporter.java", 0, 10, "MediaPlayerMgr", "handleCancelExport- error state : null ");
        } else if (state.get() != 1 && state.get() != 2) {
            Logger.log("MediaCompositionFileExporter.java", 0, 10, "MediaPlayerMgr", "handleCancelExport- error state :" + state.get());
        } else {
            Logger.log("MediaCompositionFileExporter.java", 0, 40, "MediaPlayerMgr", "handleCancelExport- state :" + stateNames.get(state.get()) + " , mIsInit :" + prepared);
            if (transcoderMgr != null) {
                transcoderMgr.stop();
            }
            // The state and lastProgress both return to 0 before listeners are told of the cancel.
            setState(0);
            reportExportStop();
            lastProgress = 0;
            notifyExportCancel();
        }
    }

    @Override
    protected void onExportResume() {
        Logger.log("MediaCompositionFileExporter.java", 0, 40, "MediaPlayerMgr", "handleReleaseExport- state :" + stateNames.get(state.get()) + " , mIsInit :" + prepared);
        // An unprepared transcoder is kept, so the next onExportStart reuses it; the reporter and
        // surface are dropped either way.
        if (transcoderMgr != null && prepared) {
            transcoderMgr.release();
            transcoderMgr = null;
        }
        progressReporter = null;
        releaseSurface();
    }

    @Override
    protected void onExportFinished() {
        // Stop and release failures are caught and printed, so the surface release and the reset
        // to state 0 below still run.
        try {
            if (transcoderMgr != null) {
                transcoderMgr.stop();
                transcoderMgr.release();
                transcoderMgr = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prepared = false;
        releaseSurface();
        setState(0);
    }
}
