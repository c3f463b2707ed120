/*
 * Implements VideoRenderer over a Surface without drawing anything itself. The two frame callbacks
 * pass their data unchanged to a VideoOutputFrameListener. The display setters are no-ops, and the
 * view and render-manager queries return null, 0 or false. getRenderObject exposes the Surface,
 * and isRenderEnabled reports whether one is still held, so after release the renderer reports
 * itself disabled. MediaCompositionFileExporter builds one around its offscreen surface as the
 * transcoder's progress reporter.
 */
package com.tencent.moka.mediaplayer.composition.exporter;

import android.view.Surface;
import android.view.View;

import com.tencent.moka.mediaplayer.playernative.VideoFrameParams;
import com.tencent.moka.mediaplayer.renderview.IRenderMgr;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

import java.nio.ByteBuffer;

public class SurfaceVideoOutput implements VideoRenderer {

    private Surface surface;

    public SurfaceVideoOutput(Surface surface) {
        this.surface = surface;
    }

    /**
     * Receives forwarded frames; it is null until set, and frames arriving while it is null are
     * dropped.
     */
    private VideoOutputFrameListener listener = null;
    @Override
    public void setOnVideoOutputFrameListener(VideoOutputFrameListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards planar byte-array frames to the listener with every argument unchanged.
     */
    @Override
    public void renderByteArrayFrame(byte[] yArray, byte[] uArray, byte[] vArray, int sizeY, int sizeU, int sizeV, int degree, float w_h_ratio, boolean mirror, int width, int height, long pts, int maxMeanValue) {
        if (listener != null) {
            listener.onVideoFrameOutput(yArray, uArray, vArray, sizeY, sizeU, sizeV, degree, w_h_ratio, mirror, width, height, pts, maxMeanValue);
        }
    }
    /**
     * Forwards frame-parameter arrays to the listener's other overload unchanged.
     */
    @Override
    public void renderFrames(VideoFrameParams[] frames, boolean mirror, int format, int width, long pts, int maxMeanValue) {
        if (listener != null) {
            listener.onVideoFrameOutput(frames, mirror, format, width, pts, maxMeanValue);
        }
    }

    @Override
    public IRenderMgr getRenderMgr() {
        return null;
    }
    @Override
    public void renderByteBufferFrame(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int sizeY, int sizeU, int sizeV, int degree, int format, float w_h_ratio, boolean mirror, int supportYV12Render, int maxMeanValue) {
    }

    @Override
    public void setRenderType(int renderType) {

    }

    @Override
    public int getCurrentRenderType() {
        return 0;
    }

    @Override
    public void setPlayerEventListener(PlayerEventListener listener) {

    }

    @Override
    public void removePlayerEventListener(PlayerEventListener listener) {

    }

    /**
     * Ignores its argument; isRenderEnabled depends only on whether a surface is held.
     */
    @Override
    public void setRenderEnabled(boolean isRenderEnabled) {

    }

    @Override
    public boolean isRenderEnabled() {
        return surface != null;
    }

    @Override
    public void setVideoSize(int width, int height) {

    }

    @Override
    public void setViewport(int width, int height) {

    }

    @Override
    public void setScaleRatio(int width, int height, float degree) {

    }

    @Override
    public void setDegree(int degree) {

    }

    @Override
    public void setXYaxis(int xyaxis) {

    }

    @Override
    public void setPostProcessingModel(int model) {

    }

    @Override
    public View getCurrentDisplayView() {
        return null;
    }

    /**
     * Returns the wrapped surface, or null after release.
     */
    @Override
    public Object getRenderObject() {
        return surface;
    }

    @Override
    public int getViewWidth() {
        return 0;
    }

    @Override
    public int getViewHeight() {
        return 0;
    }

    @Override
    public void setVideoSizeChangeListener(VideoSizeChangeListener listener) {

    }

    @Override
    public boolean isViewAvailable() {
        return false;
    }

    @Override
    public void setSubtitleString(String string) {

    }

    @Override
    public FilterRenderProperties getFilterRenderProperties() {
        return null;
    }

    /** Stops rendering into the surface; releaseSurface also releases the surface itself. */
    public void release(boolean releaseSurface) {
        if (releaseSurface && surface != null) {
            surface.release();
        }
        // Afterwards getRenderObject returns null and isRenderEnabled returns false, whichever way
        // releaseSurface was set.
        surface = null;
    }
}
