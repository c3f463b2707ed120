package com.tencent.moka.mediaplayer.view;

import android.view.View;

import com.tencent.moka.mediaplayer.playernative.VideoFrameParams;
import com.tencent.moka.mediaplayer.renderview.IRenderMgr;

import java.nio.ByteBuffer;

/**
 * Contract for a video render target. It accepts frames as buffers, arrays or frame params,
 * exposes the display view, and reports status, output frames and size changes through listeners.
 */
public interface VideoRenderer {
    interface PlayerEventListener {

        void onPlayerStatusChanged(int what, int arg1, int arg2, int arg3);

        void onPlayerReady(Object mediaPlayerListener);

        void onPlayerError(Object mediaPlayerListener);

        void onPlayerRelease(Object mediaPlayerListener);
    }

    /**
     * The surface events under the names the player manager uses: the view reports a created
     * surface as onPlayerReady, a destroyed one as onPlayerError, a changed one as onPlayerRelease
     * and a new layout as onPlayerStatusChanged.
     */
    interface SurfaceListener extends PlayerEventListener {

        void onSurfaceCreated(Object surface);

        void onSurfaceDestroyed(Object surface);

        void onSurfaceChanged(Object surface);

        void onLayoutChanged(int left, int top, int right, int bottom);

        @Override
        default void onPlayerReady(Object surface) {
            onSurfaceCreated(surface);
        }

        @Override
        default void onPlayerError(Object surface) {
            onSurfaceDestroyed(surface);
        }

        @Override
        default void onPlayerRelease(Object surface) {
            onSurfaceChanged(surface);
        }

        @Override
        default void onPlayerStatusChanged(int left, int top, int right, int bottom) {
            onLayoutChanged(left, top, right, bottom);
        }
    }

    interface FilterRenderProperties {
        /**
         * 【set】filter type
         *
         * @param type -filter type
         */
        void setFilterType(PostProcessorParameters.FilterType type);

        /**
         * 【set】filter intensity 强度值
         *
         * @param intensity -intensity value
         * @param index  -index
         */
        void setFilterIntensity(float intensity, int index);
    }

    interface VideoOutputFrameListener {

        /**
         * Multi-frame variant. mixType and degree apply to the whole frameParams array.
         */
        void onVideoFrameOutput(VideoFrameParams[] frameParams, boolean mixType, int degree, int xyaxis, long jitter,
                int curFormatId);

        /**
         * 以byte[]形式输出一帧
         *
         * @param imgY           Y分量数据
         * @param imgUV          UV分量数据
         * @param imgV           V分量数据
         * @param strideY        Y分量stride
         * @param strideUV       UV分量stride
         * @param imageWidth     帧宽度
         * @param imageHeight    帧高度
         * @param degree         图像旋转角度
         * @param displayXYaxis  图像镜像
         * @param jitter         误差帧
         * @param curFormatId    yuv格式
         */
        void onVideoFrameOutput(byte[] imgY, byte[] imgUV, byte[] imgV, int strideY, int strideUV,
                int imageWidth, int imageHeight, float playRate, boolean xyaxis, int degree, int displayXYaxis,
                long jitter, int curFormatId);
    }

    interface VideoSizeChangeListener {
        void onVideoSizeChanged(int videoWidth, int videoHeight, float ratio);
    }

    boolean isViewAvailable();

    /**
     * Declared to throw, so callers must handle failure when switching the render type.
     */
    void setRenderType(int renderType) throws Exception;
    /**
     * 设置后处理模式
     *
     * @param type -后处理类型
     */
    void setPostProcessingModel(int type) throws Exception;

    boolean isRenderEnabled();

    void setRenderEnabled(boolean enabled);
    /**
     * 设置画面旋转角度
     *
     * @param degree -旋转角度
     */
    void setDegree(int degree);
    /**
     * 设置画面对称方式
     *
     * @param xyaxis -镜像指示
     */
    void setXYaxis(int xyaxis);
    /**
     * 渲染一帧
     *
     * @param xPiexles              -用于渲染平面Y或者RGB数据
     * @param uPiexles              -用于渲染平面U/UV数据
     * @param vPiexles              -用于渲染平面V数据
     * @param uiFrameWidth2D        -帧宽度
     * @param uiFrameHeight2D       -帧高度
     * @param x_rowBytes            -Y行间距
     * @param u_rowBytes            -U行间距
     * @param v_rowBytes            -V行间距
     * @param playRate              -播放速率
     * @param degree                -播放角度
     * @param xyaxis                -镜像指示
     * @param currentFormat         -画面格式
     */
    void renderByteBufferFrame(ByteBuffer xPiexles, ByteBuffer uPiexles, ByteBuffer vPiexles,
                               int uiFrameWidth2D, int uiFrameHeight2D, int x_rowBytes,
                               int u_rowBytes, int v_rowBytes,
                               float playRate, boolean xyaxis, int degree, int currentFormat);

    /**
     * 渲染一帧
     *
     * @param xPiexles              -用于渲染平面Y
     * @param uvPiexles             -用于渲染平面UV
     * @param vPiexles              -用于渲染平面V
     * @param uiFrameWidth2D        -帧宽度
     * @param uiFrameHeight2D       -帧高度
     * @param x_rowBytes            -Y行间距
     * @param uv_rowBytes           -UV行间距
     * @param playRate              -播放速率
     * @param degree                -播放角度
     * @param xyaxis                -镜像指示
     * @param jitter                -误差帧
     * @param currentFormat         -现在画面格式
     */
    void renderByteArrayFrame(byte[] xPiexles, byte[] uvPiexles, byte[] vPiexles,
                              int uiFrameWidth2D, int uiFrameHeight2D, int x_rowBytes, int uv_rowBytes,
                              float playRate,
                              boolean xyaxis, int degree, int displayXYaxis, long jitter, int currentFormat);

    /**
     * 渲染接口
     *
     * @param pPiexles               -帧数据
     * @param nFrameMixType          -多连视频画面组合方式
     * @param nInputFrameCount       -帧数量
     * @param nDisplayDegree         -显示进行旋转度
     * @param jitter                 -误差帧
     * @param uCurrentPlayPortNumber -渲染通道编号
     */
    void renderFrames(VideoFrameParams[] pPiexles, boolean nFrameMixType, int nInputFrameCount, int nDisplayDegree,
            long jitter, int uCurrentPlayPortNumber);

    void setSubtitleString(String text);

    View getCurrentDisplayView();

    void setViewport(int width, int height);

    int getViewHeight();

    int getViewWidth();

    void setScaleRatio(int width, int height, float ratio);
    /**
     * 渲染类型
     */
    int getCurrentRenderType();

    void setPlayerEventListener(PlayerEventListener listener);

    /**
     * Pass the same instance given to setPlayerEventListener.
     */
    void removePlayerEventListener(PlayerEventListener listener);
    /**
     * 获取特效渲染管理器
     */
    IRenderMgr getRenderMgr();
    /**
     * 获取后处理管理器
     */
    FilterRenderProperties getFilterRenderProperties();
    /**
     * 设置帧回调
     */
    void setOnVideoOutputFrameListener(VideoOutputFrameListener listener);
    /**
     * 设置视频画面变化回调
     */
    void setVideoSizeChangeListener(VideoSizeChangeListener listener);
    /**
     * 获取渲染对象
     */
    Object getRenderObject();

    void setVideoSize(int videoWidth, int videoHeight);

    /** Whether the view has a surface to render into. */
    default boolean isSurfaceReady() {
        return getRenderObject() != null;
    }

    /** A stopped view renders nothing until it is enabled again. */
    default void setStopped(boolean stopped) {
        setRenderEnabled(!stopped);
    }
}
