/*
 * Exports a media composition by rendering each decoded video frame through a GPU post-processor
 * and passing the rendered bytes to a transcoder for encoding. onExportStart wires the chain: a
 * VideoRenderManager supplies a surface, a SurfaceVideoOutput on that surface reports frames to
 * outputFrameListener, and a MediaTranscoderMgr is built on that output. For each frame the
 * listener queues a FrameInfo with size, timestamp and flags, waits on the render semaphore, asks
 * RenderCompositor for targets and draws. The post-processor is given recordListener, whose
 * writeFrame hands bytes to encodeVideoFrame, which pairs them with the oldest queued FrameInfo,
 * so queue order must match draw order. A frame flagged 256 ends the stream, and the marker
 * reaches the encoder after the next encoded frame or through a one-second fallback.
 */
package com.tencent.moka.mediaplayer.composition.exporter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.tencent.moka.mediaplayer.composition.api.DisplayControl;
import com.tencent.moka.mediaplayer.composition.api.IAudioMix;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IVideoComposition;
import com.tencent.moka.mediaplayer.composition.compositor.RenderCompositor;
import com.tencent.moka.mediaplayer.sync.FrameSemaphore;
import com.tencent.moka.mediaplayer.gpupostprocessor.ImageEncoder;
import com.tencent.moka.mediaplayer.gpupostprocessor.QuadTargetAttribute;
import com.tencent.moka.mediaplayer.gpupostprocessor.RenderTarget;
import com.tencent.moka.mediaplayer.gpupostprocessor.TexCoordFactory;
import com.tencent.moka.mediaplayer.gpupostprocessor.VideoRenderManager;
import com.tencent.moka.mediaplayer.playernative.VideoFrameParams;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.view.PostProcessorParameters.FilterType;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

import java.util.ArrayList;
import java.util.List;

public class MediaCompositionDataExporter extends MediaCompositionBaseExporter {

    /**
     * Metadata for one frame from the moment it is queued for drawing until its rendered bytes
     * reach the encoder; instances are recycled through freeFrames by obtainFrame.
     */
    private class FrameInfo {
        public int width = 0;
        public int height = 0;
        public int srcWidth = 0;
        public int srcHeight = 0;
        public int rotation = 0;
        public long timestamp = 0;
        public int flags = 0;

        public FrameInfo(){

        }

        /**
         * The destination size goes into width and height, which encodeVideoFrame passes to the
         * encoder for normal frames, while srcWidth and srcHeight are read only when the
         * end-of-stream marker is sent.
         */
        public void set(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int rotation, long timestamp, int flags){
            this.srcWidth = srcWidth;
            this.srcHeight = srcHeight;
            this.width = dstWidth;
            this.height = dstHeight;
            this.rotation = rotation;
            this.timestamp = timestamp;
            this.flags = flags;
        }

        /**
         * Zeroes every field so a recycled instance carries nothing from its previous frame;
         * obtainFrame calls it before handing out a pooled instance.
         */
        public void reset(){
            this.srcWidth = 0;
            this.srcHeight = 0;
            this.width = 0;
            this.height = 0;
            this.rotation = 0;
            this.timestamp = 0;
            this.flags = 0;
        }


    }


    /**
     * FIFO of frames queued for drawing whose rendered bytes have not yet been encoded;
     * enqueueFrame and replaceLastFrame add at the tail, pollFrame removes from the front, all
     * under the exporter's monitor.
     */
    private List<FrameInfo> videoFrameQueue = new ArrayList<>();
    /**
     * Pool of spent FrameInfo objects; encodeVideoFrame returns each encoded entry here and
     * obtainFrame takes from its front.
     */
    private List<FrameInfo> freeFrames      = new ArrayList<>();
    /**
     * Passed to RenderCompositor.compose; the constructor seeds it with the first video track's
     * type, recordTrackIds replaces it on the parameter-array path, and the teardown hooks clear
     * it or set it to null.
     */
    private List<Integer> trackIds = new ArrayList<Integer>();
    private VideoRenderManager postProcessor;

    /**
     * Built lazily as the fallback when the compositor returns no targets; renderTargets holds
     * only this one entry.
     */
    private RenderTarget renderTarget = null;
    private List<RenderTarget> renderTargets = new ArrayList<RenderTarget>();

    /**
     * Set when the end-of-stream frame arrives and cleared once encodeVideoFrame sends the marker;
     * the delayed fallback checks it so the marker is not sent twice.
     */
    private boolean eofReceived = false;

    /**
     * Last filter applied, compared in changeFilter so setFilterIndex runs only when the composed
     * filter changes.
     */
    private FilterType filterType = FilterType.NONE;

    /**
     * Taken from the post-processor in onExportStart; each frame callback acquires it before
     * drawing and, in this class, releases it only when drawing throws.
     */
    private FrameSemaphore renderSemaphore = null;


    public MediaCompositionDataExporter(Context context, IMediaComposition mediaComposition, IVideoComposition videoComposition, IAudioMix audioMainMix, String outPath, DisplayControl displayControl){
        super(context, mediaComposition,videoComposition, audioMainMix,outPath,displayControl);
        // The composition must have at least one video track, since get(0) fails on an empty track
        // list.
        trackIds.add(mediaComposition.getVideoTracks().get(0).getTrackType());
    }

    @Override
    protected void onExportStart() {
        // The surface fetched below comes from this manager, so it must exist before the output
        // and the transcoder are built.
        if (postProcessor == null){
            postProcessor = new VideoRenderManager(context,null,videoWidth,videoHeight);
        }
        Object surface = postProcessor.getRenderObject();
        // Without a surface there is nothing to carry decoded frames, so the export fails before
        // any transcoder is set up.
        if (surface == null)
        {
            Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr","surface is invalid");
            handleError(123,111,0);
            return;
        }
        // The semaphore is fetched only now because it belongs to this manager instance, which the
        // teardown hooks discard.
        postProcessor.setPostProcessor(recordListener);
        postProcessor.setMode(1);
        renderSemaphore = postProcessor.getFrameSemaphore();
        // onExportStop only stops the transcoder and keeps both objects, so a restart reuses them;
        // after onExportResume or onExportFinished they are null and rebuilt here.
        if (progressReporter == null){
            progressReporter = new SurfaceVideoOutput((Surface) surface);
            progressReporter.setOnVideoOutputFrameListener(outputFrameListener);
        }
        if (transcoderMgr == null){
            transcoderMgr = new MediaTranscoderMgr(context, progressReporter);
        }
        // Only a successful init goes on to set the data source; on failure prepared stays false
        // and the error is reported.
        prepared = transcoderMgr.initTranscoder(transcoderListener, outputPath, videoWidth, videoHeight, getDefaultProgress());
        if (prepared){
            transcoderMgr.setEventListener(eventPlugin);
            transcoderMgr.setExportType(1);
            transcoderMgr.setDataSource(context, dataSourcePath);
        }else {
            Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "init Transcoder failed");
            handleError(123, 101, 0);
        }
        // Cleared here so an end-of-stream flag left from a previous run cannot trigger the marker
        // in this one.
        eofReceived = false;
    }

    @Override
    protected void onExportStop() {
        if (state == null){
            Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "handleCancelExport- error state : null ");
            return;
        }
        // Only states 1 and 2 can be cancelled; any other state is just logged and nothing is torn
        // down.
        if( state.get() == 1
                || state.get() == 2) {
            Logger.log("MediaCompositionDataExporter.java", 0, 20, "MediaPlayerMgr", "handleCancelExport");
            // The transcoder is stopped but kept together with the output, while the render
            // manager and its semaphore are dropped.
            if (transcoderMgr != null){
                transcoderMgr.stop();
            }
            if (postProcessor != null){
                postProcessor.stopRender();
                postProcessor = null;
                renderSemaphore = null;
            }
            RenderCompositor.reset();
            // The list is emptied but kept, so after a stop it stays empty until recordTrackIds
            // refills it.
            trackIds.clear();
            clearQueues();
            clearRenderTargets();
            setState(0);
            reportExportStop();
            lastProgress = 0;
            notifyExportCancel();
        } else {
            Logger.log("MediaCompositionDataExporter.java", 0, 20, "MediaPlayerMgr", "handleCancelExport- error state :" + state.get());
        }
    }

    @Override
    protected void onExportResume() {
        // Unlike onExportStop, this releases the transcoder and output outright and drops trackIds
        // and recordListener; it neither checks nor changes the state.
        Logger.log("MediaCompositionDataExporter.java", 0, 40, "MediaPlayerMgr", "handleReleaseExport- state :" + state.get() + " , mIsInit :" + prepared);
        if (transcoderMgr != null) {
            transcoderMgr.release();
            transcoderMgr = null;
        }
        if (progressReporter != null) {
            progressReporter.release(false);
            progressReporter = null;
        }
        if (postProcessor != null) {
            postProcessor.stopRender();
            postProcessor = null;
            renderSemaphore = null;
        }
        RenderCompositor.reset();
        trackIds.clear();
        trackIds = null;
        clearQueues();
        clearRenderTargets();
        recordListener = null;
    }

    @Override
    protected void notifyExportStart() {
        // Guarded because a failed start can leave postProcessor null.
        if (postProcessor != null) {
            postProcessor.prepareRender();
        }
        if (exportListener != null){
            exportListener.onSurfaceCreated();
        }
    }

    @Override
    protected void notifyExportComplete() {
        // Stops rendering and drops the manager; the semaphore field is not cleared here.
        if (postProcessor != null) {
            postProcessor.stopRender();
            postProcessor = null;
        }
        if ( exportListener != null){
            exportListener.release();
        }
    }

    @Override
    protected void onExportFinished() {
        // Stop and release share one try, so an exception from either is printed and the teardown
        // below still runs; if stop throws, release and the null assignment are skipped.
        try {
            if (transcoderMgr != null) {
                transcoderMgr.stop();
                transcoderMgr.release();
                transcoderMgr = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressReporter != null) {
            progressReporter.release(false);
            progressReporter = null;
        }
        if (postProcessor != null) {
            postProcessor.stopRender();
            postProcessor = null;
            renderSemaphore = null;
        }
        RenderCompositor.reset();
        // Unlike onExportStop, this also clears prepared and sends no cancel notification.
        setState(0);
        prepared = false;
        trackIds.clear();
        trackIds = null;
        clearQueues();
        clearRenderTargets();
        recordListener = null;
    }

    /**
     * Receives frames from the surface output in two forms, raw planes or per-track parameter
     * arrays; each is queued, waits on the render semaphore and is drawn with composed or default
     * targets.
     */
    private VideoRenderer.VideoOutputFrameListener outputFrameListener = new VideoRenderer.VideoOutputFrameListener() {
        @Override
        public void onVideoFrameOutput(byte[] y, byte[] u, byte[] v, int width, int height, int yStride, int uvStride, float rotation, boolean mirror, int ySize, int colorSpace, long position, int frameFlags) {
            // stopped is checked again after acquire, because the wait on the semaphore can span a
            // cancel.
            if (stopped) {
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, user has canceled export, discard it!");
                return;
            }
            // 256 marks the end-of-stream frame
            if (frameFlags == 256){
                // The end-of-stream entry takes the place of the newest queued entry instead of
                // being added, and it is not drawn here; e.g. queue [A, B] becomes [A, EOF].
                replaceLastFrame(width, height, yStride, uvStride, (int)rotation, position, frameFlags);
                eofReceived = true;
                Logger.log("MediaCompositionDataExporter.java", 0, 40, "MediaPlayerMgr","onVideoOutputFrame, this is the eof frame");
                delayDealEofFrame();
                return;
            }

            // Negative positions are dropped before queueing, so they never take a FrameInfo or a
            // permit.
            if (position < 0){
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr","onVideoOutputFrame, position is invalid, discard it! ");
                return;
            }
            // Queued before drawing so the entry is already present when the rendered bytes reach
            // encodeVideoFrame.
            enqueueFrame(width, height, yStride, uvStride, (int)rotation, position, frameFlags);

            List<RenderTarget> rclRenderTarget = null;
            if(renderSemaphore == null){
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr","onVideoOutputFrame, the  mRenderSem is null");
                handleError(123,100,0);
            } else {
                // acquire sits outside the try, so the catch below releases only a permit this
                // call actually took.
                renderSemaphore.acquire();
                if (stopped){
                    Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr","onVideoOutputFrame, user has canceled export, discard it!");
                    return;
                }
                try {
                    if (videoComposition != null && videoComposition.getCompositorClass() != null) {
                        // The position is divided by 1000 with integer division before composing,
                        // e.g. 2,500,999 becomes 2500; this path passes trackIds as last set,
                        // without calling recordTrackIds.
                        rclRenderTarget = RenderCompositor.compose(videoComposition, position / 1000, trackIds);
                    }
                    if (postProcessor != null) {
                        // A null or empty result falls back to the single default target with
                        // default texture coordinates.
                        if (rclRenderTarget == null || rclRenderTarget.size() == 0) {
                            createDefaultRenderTarget();
                            postProcessor.drawFrameWithTargets(y, u, v, width, height, yStride, uvStride, renderTargets);
                        } else {
                            // Only the first composed target's filter type is applied.
                            changeFilter(rclRenderTarget.get(0).getFilterType());
                            postProcessor.drawFrameWithTargets(y, u, v, width, height, yStride, uvStride, rclRenderTarget);
                        }
                    } else {
                        Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, : renderMgr is null or not VERenderMgr");
                    }
                }catch (Exception ex){
                    handleError(123,100,0);
                    Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr","onVideoOutputFrame, has exception: " + ex.toString());
                    if (renderSemaphore != null) {
                        renderSemaphore.release();
                    }
                }
            }

        }

        @Override
        public void onVideoFrameOutput(VideoFrameParams[] videoFrameParams, boolean isNewSource, int sourceIDInExport, int layoutType, long videoFrameDuration, int colorSpace) {
            if (stopped) {
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, user has canceled export, discard it!");
                return;
            }
            // On this path videoFrameDuration serves as the frame's timestamp: it is queued,
            // divided by 1000 for composing and later passed to the encoder.
            if( videoFrameDuration < 0){
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr","onVideoOutputFrame, position is invalid, discard it! ");
                return;
            }

            // 256 marks the end-of-stream frame
            if (colorSpace == 256){
                // Unlike the raw-plane path, the end-of-stream entry is appended rather than
                // replacing the newest one, using the first parameter's sizes.
                enqueueFrame(videoFrameParams[0].srcWidth, videoFrameParams[0].srcHeight, videoFrameParams[0].dstWidth, videoFrameParams[0].dstHeight, videoFrameParams[0].rotation, videoFrameDuration, colorSpace);
                eofReceived = true;
                Logger.log("MediaCompositionDataExporter.java", 0, 40, "MediaPlayerMgr","onVideoOutputFrame, this is the eof frame");
                delayDealEofFrame();
                return;
            }

            // acquire is inside the try here, so this flag keeps the catch from releasing a permit
            // that was never taken.
            boolean acquired = false;
            try {
                // A value of 0 renders the frame and queues an entry like any other, so the
                // encoder consumes one entry per rendered frame.
                if (videoFrameDuration >= 0) {
                    enqueueFrame(videoFrameParams[0].srcWidth, videoFrameParams[0].srcHeight, videoFrameParams[0].dstWidth, videoFrameParams[0].dstHeight, videoFrameParams[0].rotation, videoFrameDuration, colorSpace);
                }
                List<RenderTarget> rclRenderTarget = null;
                if (renderSemaphore == null) {
                    Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, the  mRenderSem is null");
                    handleError(123, 100, 0);
                } else {
                    renderSemaphore.acquire();
                    acquired = true;
                    if (stopped) {
                        Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, user has canceled export, discard it!");
                        return;
                    }

                    if (videoComposition != null && videoComposition.getCompositorClass() != null) {
                        // Track ids come from this frame's parameters, in array order, before
                        // composing.
                        recordTrackIds(videoFrameParams);
                        rclRenderTarget = RenderCompositor.compose(videoComposition, videoFrameDuration / 1000, trackIds);
                    }
                    if (postProcessor != null) {
                        if (rclRenderTarget == null || rclRenderTarget.size() == 0) {
                            createDefaultRenderTarget();
                            // The whole parameter array is drawn with the same target choice as
                            // the raw-plane path.
                            postProcessor.drawFrameParams(videoFrameParams, renderTargets);
                        } else {
                            changeFilter(rclRenderTarget.get(0).getFilterType());
                            postProcessor.drawFrameParams(videoFrameParams, rclRenderTarget);
                        }
                    }
                }
            } catch (Exception ex) {
                handleError(123, 100, 0);
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, has exception: " + ex.toString());
                if (acquired && renderSemaphore != null) {
                    renderSemaphore.release();
                }
            }
        }
    };

    /**
     * encodeBitmap returns an empty string; writeFrame is the route rendered frame bytes take to
     * the encoder.
     */
    private ImageEncoder recordListener = new ImageEncoder() {

        @Override
        public String encodeBitmap(Bitmap bitmap) {
            return "";
        }

        @Override
        public void writeFrame(byte[] bytes, int rotationDegre, int mirrorFlag) {
            if (stopped) {
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "onRecordData, user has canceled export, discard it!");
                return;
            }
            // A null buffer is reported as an error and consumes no queue entry.
            if (bytes == null) {
                handleError(123, 112, 0);
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "onRecordData, data is invalid ");
                return;
            }
            encodeVideoFrame(bytes, rotationDegre, mirrorFlag);
        }
    };

    /**
     * 将数据帧塞入编码器
     */
    protected void encodeVideoFrame(byte[] data, int degree, int mirror) {
        try {
            // The bytes are paired with the oldest queued entry, whose destination size, timestamp
            // and flags go to the encoder; on an empty queue the bytes are dropped.
            FrameInfo frame = pollFrame();
            if (frame == null) {
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "setEncoderVideoFrame, get video data is null and return");
                return;
            }
            if (transcoderMgr != null) {
                transcoderMgr.setEncoderVideoData(data, 9, frame.width, frame.height, frame.timestamp, degree, mirror, frame.flags);
            }
            // Once an end-of-stream frame has arrived, the marker is sent as soon as the head is
            // that entry or the queue is empty; e.g. encoding A from [A, EOF] leaves EOF at the
            // head, so the marker carries EOF's source size and timestamp, and the entry stays
            // queued since it is only peeked.
            if (eofReceived) {
                FrameInfo peekFrame = peekFrame();
                if (peekFrame != null && peekFrame.flags == 256) {
                    Logger.log("MediaCompositionDataExporter.java", 0, 40, "MediaPlayerMgr", "setEncoderVideoFrame,  this is the eof!");
                    transcoderMgr.setEncoderVideoData(new byte[1], 9, peekFrame.srcWidth, peekFrame.srcHeight, peekFrame.timestamp, 0, 4, peekFrame.flags);
                    // Clearing the flag stops the delayed fallback from sending a second marker.
                    eofReceived = false;
                } else if (peekFrame == null) {
                    Logger.log("MediaCompositionDataExporter.java", 0, 40, "MediaPlayerMgr", "setEncoderVideoFrame,  this is the eof!");
                    transcoderMgr.setEncoderVideoData(new byte[1], 9, 0, 0, 0L, 0, 4, 256);
                    eofReceived = false;
                }
            }
            // this is the exporter, so the lock matches the synchronized queue helpers; the spent
            // entry goes back to the pool for obtainFrame.
            if (freeFrames != null) {
                synchronized (this) {
                    if (freeFrames != null) {
                        freeFrames.add(frame);
                    }
                }
            }
        } catch (Exception e) {
            handleError(123, 100, 0);
            Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "setEncoderVideoFrame, has exception :" + e.toString());
        }
    }

    /**
     * Fallback that sends the end-of-stream marker after 1000 ms if encodeVideoFrame has not
     * already sent it and the state is still 2; it leaves eofReceived set.
     */
    private void delayDealEofFrame() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (eofReceived) {
                    if (state.get() == 2){
                        try {
                            Logger.log("MediaCompositionDataExporter.java", 0, 40, "MediaPlayerMgr", "delayDealEOFFrame,  this is the eof!");
                            transcoderMgr.setEncoderVideoData(new byte[1], 9, 0, 0, 0L, 0, 4, 256);
                        }catch (Exception e){
                            Logger.logException("MediaPlayerMgr", e);
                        }

                    }
                }
            }
        }, 1000L);
    }

    /**
     * Clears first, so a null or empty array leaves an empty list; otherwise one id per parameter
     * in array order, duplicates kept.
     */
    private void recordTrackIds(VideoFrameParams[] videoFrameParamses) {
        trackIds.clear();
        if (videoFrameParamses == null || videoFrameParamses.length == 0){
            return;
        }
        for (int i = 0; i < videoFrameParamses.length; i++){
            trackIds.add(videoFrameParamses[i].trackID);
        }
    }

    /**
     * Built once and then only reset per frame, so the same single-element list goes to the
     * post-processor each time.
     */
    private void createDefaultRenderTarget() {
        if (renderTarget == null) {
            renderTarget = new RenderTarget();
            QuadTargetAttribute targetAttribute = new QuadTargetAttribute();
            QuadTargetAttribute.TexCoords coords = TexCoordFactory.defaultCoords();
            targetAttribute.setSourceCoords(coords);
            renderTarget.attachAttribute(null, targetAttribute);
            renderTarget.reset();
            // Cleared before adding so the list never holds more than this one target.
            renderTargets.clear();
            renderTargets.add(renderTarget);
        } else {
            renderTarget.reset();
        }

    }

    /**
     * Also drops the target itself, so the next default draw builds a fresh one.
     */
    private void clearRenderTargets() {
        if (renderTargets != null){
            renderTargets.clear();
        }
        renderTarget = null;
    }

    /**
     * filterType is updated only after setFilterIndex succeeds with a post-processor present, so a
     * failed or skipped change is retried on the next frame carrying that filter.
     */
    private void changeFilter(FilterType targetFilter) {
        if (filterType != targetFilter) {
            try {
                if (postProcessor != null) {
                    postProcessor.setFilterIndex(targetFilter.getValue());
                    filterType = targetFilter;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "changeFilter, has exception :" + e.toString());
            }

        }
    }

    /**
     * Appends a pooled or new FrameInfo at the tail, under the same monitor as the pool access in
     * encodeVideoFrame.
     */
    private synchronized void enqueueFrame(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int rotation, long timestamp, int flags){
        if (videoFrameQueue!= null){
            FrameInfo newFrame = obtainFrame();
            newFrame.set(srcWidth, srcHeight, dstWidth, dstHeight, rotation, timestamp, flags);
            videoFrameQueue.add(newFrame);
        }
    }

    /**
     * Drops the newest entry and appends the given one in its place; the dropped FrameInfo is not
     * returned to freeFrames, and on an empty queue [] simply becomes [EOF].
     */
    private synchronized void replaceLastFrame(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int rotation, long timestamp, int flags){
        if (videoFrameQueue!= null){
            if (!videoFrameQueue.isEmpty()) {
                int oldSeq = videoFrameQueue.size();
                videoFrameQueue.remove(oldSeq - 1);
            } else {
                Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "saveAndRemoveLastOne, mVideoDataQueue is empty and not remove last one");
            }
            FrameInfo newFrame = obtainFrame();
            newFrame.set(srcWidth, srcHeight, dstWidth, dstHeight, rotation, timestamp, flags);
            videoFrameQueue.add(newFrame);
        }
    }



    /**
     * Removing from the front keeps entries encoded in the order they were queued; returns null on
     * an empty queue.
     */
    private synchronized FrameInfo pollFrame() {
        FrameInfo frameData = null;
        if (videoFrameQueue != null && !videoFrameQueue.isEmpty()) {
            frameData = videoFrameQueue.remove(0);
        }
        if (frameData == null) {
            Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "no available data");

        }
        return frameData;
    }

    /**
     * Like pollFrame but leaves the head in place, so encodeVideoFrame can detect a pending
     * end-of-stream entry without consuming it.
     */
    private synchronized FrameInfo peekFrame() {
        FrameInfo frameData = null;
        if (videoFrameQueue != null && !videoFrameQueue.isEmpty()) {
            frameData = videoFrameQueue.get(0);
        }
        if (frameData == null) {
            Logger.log("MediaCompositionDataExporter.java", 0, 10, "MediaPlayerMgr", "no available data");
        }
        return frameData;
    }

    /**
     * Empties both the queue and the pool, so the next run starts with no pending entries and
     * allocates fresh FrameInfo objects.
     */
    private synchronized void clearQueues() {
        if (videoFrameQueue != null){
            videoFrameQueue.clear();
        }
        if (freeFrames != null){
            freeFrames.clear();
        }
    }

    /**
     * Reuses the oldest pooled instance after resetting it, otherwise allocates; its callers are
     * synchronized methods, so freeFrames is read under the exporter's monitor.
     */
    private synchronized FrameInfo obtainFrame(){
        FrameInfo frameData;
        if(freeFrames.isEmpty()){
            frameData = new FrameInfo();
        }else{
            frameData = freeFrames.remove(0);
            frameData.reset();
        }
        return  frameData;
    }
}
