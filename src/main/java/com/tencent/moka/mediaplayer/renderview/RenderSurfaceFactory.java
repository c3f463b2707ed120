/*
 * Creates the child view a VideoRenderView draws into and adapts it to RenderSurface. A
 * SurfaceView or TextureView registers itself as its own lifecycle listener and forwards surface
 * creation, resize and destruction to the RenderViewCallBack. The surface object passed along is a
 * SurfaceHolder or a SurfaceTexture, depending on the view. setViewCallBack must be called before
 * the surface appears, because a null callback drops those notices. Flip, render type and decode
 * mode do nothing in both views.
 */
package com.tencent.moka.mediaplayer.renderview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

/** Makes the surface child of a VideoRenderView: a TextureView when asked for, else a SurfaceView. */
public class RenderSurfaceFactory {

    public static RenderSurface createRenderView(Context context, boolean useTextureView, boolean useSurfaceView,
            boolean useGlRender, boolean postProcessEnabled) {
        // Only the first two flags decide the view. A TextureView is made only when a texture view
        // is asked for and a surface view isn't; for example, both true gives a SurfaceView.
        return useTextureView && !useSurfaceView ? new TextureSurface(context) : new HolderSurface(context);
    }

    /**
     * Sizes of 0 or less become MATCH_PARENT, and the view is centred. For example, (640, 0) gives
     * a 640-pixel-wide view at full height.
     */
    private static void applyLayout(android.view.View view, int width, int height) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                width > 0 ? width : FrameLayout.LayoutParams.MATCH_PARENT,
                height > 0 ? height : FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = android.view.Gravity.CENTER;
        view.setLayoutParams(lp);
    }

    static class HolderSurface extends SurfaceView implements RenderSurface, SurfaceHolder.Callback {
        private RenderViewCallBack callBack;

        HolderSurface(Context context) {
            super(context);
            // Registering itself is what routes the holder's lifecycle to callBack.
            getHolder().addCallback(this);
        }

        @Override
        public void setViewCallBack(RenderViewCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void setOpaqueInfo(boolean opaque) {
            // A non-opaque view goes into the media-overlay layer; an opaque one keeps the default
            // ordering.
            setZOrderMediaOverlay(!opaque);
        }

        @Override
        public void updateViewport(int width, int height) {
            applyLayout(this, width, height);
        }

        @Override
        public void setFixedSize(int videoWidth, int videoHeight) {
            // Fixes the buffer size, which the holder then scales to the view's size.
            getHolder().setFixedSize(videoWidth, videoHeight);
        }

        @Override
        public void setRotationDegree(int degree) {
            // View.setRotation turns the whole child view, not the decoded picture.
            setRotation(degree);
        }

        @Override
        public void setXYaxis(int xyaxis) {
        }

        @Override
        public void setRenderType(boolean byRenderManager) {
        }

        @Override
        public void setDecodeMode(int mode) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (callBack != null) {
                // surfaceCreated carries no size, so the view's current size is sent; it can be 0
                // before layout.
                callBack.onViewCreated(holder, getWidth(), getHeight());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (callBack != null) {
                callBack.onViewChanged(holder, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (callBack != null) {
                callBack.onViewDestroyed(holder);
            }
        }
    }

    static class TextureSurface extends TextureView implements RenderSurface, TextureView.SurfaceTextureListener {
        private RenderViewCallBack callBack;

        TextureSurface(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        @Override
        public void setViewCallBack(RenderViewCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void setOpaqueInfo(boolean opaque) {
            setOpaque(opaque);
        }

        @Override
        public void updateViewport(int width, int height) {
            applyLayout(this, width, height);
        }

        @Override
        public void setFixedSize(int videoWidth, int videoHeight) {
            SurfaceTexture texture = getSurfaceTexture();
            // Applied only once the texture exists and both sizes are positive. A call made before
            // onSurfaceTextureAvailable is dropped and not retried.
            if (texture != null && videoWidth > 0 && videoHeight > 0) {
                texture.setDefaultBufferSize(videoWidth, videoHeight);
            }
        }

        @Override
        public void setRotationDegree(int degree) {
            setRotation(degree);
        }

        @Override
        public void setXYaxis(int xyaxis) {
        }

        @Override
        public void setRenderType(boolean byRenderManager) {
        }

        @Override
        public void setDecodeMode(int mode) {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (callBack != null) {
                callBack.onViewCreated(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (callBack != null) {
                callBack.onViewChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (callBack != null) {
                callBack.onViewDestroyed(surface);
            }
            // Returning true lets the TextureView release the SurfaceTexture after this call, so
            // the callback must stop using it.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
