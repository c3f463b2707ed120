package com.tencent.moka.mediaplayer.renderview;

/**
 * The child view a VideoRenderView draws into (a SurfaceView or a TextureView), reporting its
 * surface (a SurfaceHolder or a SurfaceTexture) as it comes and goes.
 */
public interface RenderSurface {

    interface RenderViewCallBack {
        void onViewCreated(Object surface, int width, int height);

        void onViewChanged(Object surface, int width, int height);

        void onViewDestroyed(Object surface);
    }

    void setViewCallBack(RenderViewCallBack callBack);

    /** Whether the view hides what is behind it until video is drawn. */
    void setOpaqueInfo(boolean opaque);

    /** Sizes the view to width x height inside its parent; 0 x 0 fills it. */
    void updateViewport(int width, int height);

    void setFixedSize(int videoWidth, int videoHeight);

    void setRotationDegree(int degree);

    void setXYaxis(int xyaxis);

    /** Whether frames are drawn by a render manager (true) or by the decoder itself. */
    void setRenderType(boolean byRenderManager);

    void setDecodeMode(int mode);
}
