/*
 * Hosts one swappable RenderSurface child and hands decoded video frames to a render manager that
 * it creates lazily over that surface's drawing target. The surface callback records readiness and
 * the surface object. The first frame after that builds a manager: SoftwareRenderMgr when
 * post-processing is off, otherwise VideoRenderManager for model 2 or VrRenderMgr for other
 * models. Settings such as axis, crop, VR pattern and filter are kept in fields so they can be
 * replayed into each new manager or view. Reset methods stop the manager and swap in a fresh child
 * view. The player must call setRenderType before a reset rebuilds the view, because rebuilding
 * needs viewChosen to be set.
 */
package com.tencent.moka.mediaplayer.renderview;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.gpupostprocessor.VideoRenderManager;
import com.tencent.moka.mediaplayer.playernative.VideoFrameParams;
import com.tencent.moka.mediaplayer.sync.FrameSemaphore;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.view.PostProcessorParameters;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.mediaplayer.vr.VrRenderMgr;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FrameLayout container that owns the active RenderSurface child and the IRenderMgr drawing into
 * it; most fields are shared between the surface callbacks, the frame render calls and the reset
 * methods.
 */
public class VideoRenderView extends FrameLayout implements VideoRenderer {
    private Context context = null;
    /**
     * Random value chosen at construction; it appears only in log lines and getSeriableNO, to tell
     * instances apart.
     */
    private int serialNo = 0;
    /**
     * Drawing target reported by the current view's callback; it is cleared whenever the view is
     * replaced, and readers check surfaceReady before using it.
     */
    private Object surface = null;

    private RenderSurface currentView = null;
    /**
     * Earlier view that is kept attached after a reset when reset_del_view is false; it is removed
     * on the next reset or setRenderType.
     */
    private RenderSurface lastView = null;
    /**
     * View being replaced inside setRenderType when the current view has no size; it is detached
     * and removed on the main thread.
     */
    private RenderSurface previousView = null;

    /**
     * Active render manager, or null; the render calls create it lazily, and every teardown path
     * stops it and sets it back to null.
     */
    private IRenderMgr renderMgr = null;

    private boolean surfaceReady = false;

    private List<PlayerEventListener> listeners = null;

    /**
     * Last type accepted by setRenderType; onViewChanged and setDegree act on value 3 and
     * setDegree also acts on value 2.
     */
    private int displayViewType = 1;
    /**
     * Set by setRenderType and cleared by the resets; a reset rebuilds the child view only while
     * this is true.
     */
    private boolean viewChosen = false;

    private boolean postProcessEnabled = false;
    /**
     * Chooses the manager class when post-processing is on: 2 builds a VideoRenderManager, and any
     * other value builds a VrRenderMgr.
     */
    private int postProcessingModel = 0;

    private boolean useTextureView = false;
    private boolean useSurfaceView = false;
    private boolean useGlRender = false;

    /**
     * Last surface size accepted in onViewChanged, used to ignore repeat callbacks that carry the
     * same size.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Source frame geometry from the last rendered byte-array frame; a change fires
     * videoSizeListener. The resets zero these fields so the next frame reports its size again.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private float videoRatio = 0;

    /**
     * Settings keyed by VIDEO_RENDER_CONFIG that survive manager re-creation; applyVrConfig pushes
     * them into each new post-processing manager.
     */
    private HashMap<IRenderMgr.VIDEO_RENDER_CONFIG, Object> vrConfig = new HashMap<IRenderMgr.VIDEO_RENDER_CONFIG, Object>();
    private FilterRenderProperties filterListener = null;
    private PostProcessorParameters postProcessorParams = null;
    private VideoOutputFrameListener outputFrameListener = null;
    private VideoSizeChangeListener videoSizeListener = null;

    /**
     * Receives lifecycle events only from whichever RenderSurface currently holds it; replaced
     * views have it detached so their late events cannot change this state.
     */
    private RenderSurface.RenderViewCallBack viewCallBack = new RenderSurface.RenderViewCallBack() {
        @Override
        public void onViewCreated(Object surfaceObj, int width, int height) {
            // Readiness is set first, so getRenderObject and the lazy creation in the frame calls
            // see the surface as soon as listeners are notified.
            surfaceReady = true;
            Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "onViewCreated, NO: " + serialNo + ", w: " + width + ", h: " + height + ", pw: " + getWidth() + ", ph: " + getHeight());

            surface = surfaceObj;

            // Builds a post-processing manager right away only when none exists; when
            // post-processing is off, the SoftwareRenderMgr is created later, on the first frame.
            if (postProcessEnabled && renderMgr == null) {
                // 模式2使用gpupostprocessor渲染，其余使用vr渲染
                if (postProcessingModel == 2) {
                    // Sizes the manager from the child view's current width and height rather than
                    // the callback's width and height.
                    renderMgr = new VideoRenderManager(context, surface, ((View) currentView).getWidth(),
                            ((View) currentView).getHeight());
                } else {
                    renderMgr = new VrRenderMgr(context, surface, ((View) currentView).getWidth(),
                            ((View) currentView).getHeight());
                }
                // A new manager has no settings yet, so the saved VR pattern and filter are
                // applied to it at once.
                applyVrConfig();

            }
            notifyViewCreated(surfaceObj);
        }

        @Override
        public void onViewChanged(Object surfaceObj, int width, int height) {
            // Acts only on a real size change; for example, two callbacks with 1080x1920 in a row
            // run this block once. Because the stored size starts at 0x0, the first callback with
            // a non-zero size always runs it.
            if (viewWidth != width || viewHeight != height) {
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "onViewChanged, NO: " + serialNo + ", w: " + width + ", h: " + height + ", pw: " + getWidth() + ", ph: " + getHeight());
                viewWidth = width;
                viewHeight = height;

                surface = surfaceObj;
                if (renderMgr != null) {
                    renderMgr.setSurfaceSize(viewWidth, viewHeight);
                }
                try {
                    // Only display type 3 asks the manager to refresh after a resize; the refresh
                    // is wrapped so that a failure is only logged.
                    if (displayViewType == 3 && renderMgr != null) {
                        renderMgr.refresh();
                    }
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
                notifyViewChanged(surfaceObj);
            }

        }

        @Override
        public void onViewDestroyed(Object surfaceObj) {
            Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "surfaceDestoryed, NO: " + serialNo);
            // Readiness is cleared before stopping, so frame calls that arrive during teardown do
            // not build a new manager over a dead surface.
            surfaceReady = false;
            try {
                if (renderMgr != null) {
                    Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "onViewDestroyed, stop glrender, NO: " + serialNo);
                    renderMgr.stop();
                }
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
            // The reference is dropped even when stop() throws, so the next ready surface always
            // gets a fresh manager.
            renderMgr = null;
            notifyViewDestroyed(surfaceObj);
        }
    };
    /**
     * Settings saved so they can be replayed into a new SoftwareRenderMgr (axis, crop) or into a
     * rebuilt view (axis); crop values of 0, 0 and 1.0 count as unset.
     */
    private int xyAxis = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;
    private float cropRatio = 1.0f;
    /**
     * Set by the first isViewAvailable call when logo reset is allowed; nothing in this class
     * clears it, so that reset runs at most once per instance.
     */
    private boolean haveReset = false;

    /**
     * Uses the application context for the view and the managers, so no Activity is held. With
     * this constructor the surface-view, GL and post-processing flags keep their false defaults.
     */
    public VideoRenderView(Context context, boolean useTextureView) {
        super(context.getApplicationContext());
        this.context = context.getApplicationContext();
        this.useTextureView = useTextureView;
        serialNo = new Random().nextInt();
        // TextureView only exists from API 14, so older devices fall back to the non-texture path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.useTextureView = false;
        }
        initViews();
    }

    /**
     * Same as the other constructor, but the caller also picks the surface-view, GL and
     * post-processing options passed to RenderSurfaceFactory.
     */
    public VideoRenderView(Context context, boolean useTextureView, boolean useSurfaceView,
            boolean useGlRender, boolean postProcessEnabled) {
        super(context.getApplicationContext());
        this.context = context.getApplicationContext();
        this.useTextureView = useTextureView;
        this.useSurfaceView = useSurfaceView;
        this.useGlRender = useGlRender;
        this.postProcessEnabled = postProcessEnabled;
        serialNo = new Random().nextInt();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.useTextureView = false;
        }
        initViews();
    }

    /**
     * Adds the first child view, centred and filling the container, and registers the shared
     * callback on it; the surface is not ready until that callback fires.
     */
    private void initViews() {
        LayoutParams containLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams currentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        currentParams.gravity = Gravity.CENTER;

        this.setLayoutParams(containLayoutParams);

        currentView = RenderSurfaceFactory.createRenderView(this.context, useTextureView, useSurfaceView,
                useGlRender, postProcessEnabled);
        currentView.setViewCallBack(viewCallBack);
        this.addView((View) currentView, currentParams);
    }

    /**
     * Builds the FilterRenderProperties handed out by getFilterRenderProperties;
     * postProcessorParams keeps the filter type so it can be replayed.
     */
    private void initFilterProperties() {
        if (null == postProcessorParams) {
            postProcessorParams = new PostProcessorParameters();
        }
        filterListener = new FilterRenderProperties() {

            @Override
            public void setFilterType(PostProcessorParameters.FilterType type) {
                // Forwards to the manager only while post-processing is active; the type is still
                // stored below, so applyVrConfig can apply it to a manager created later.
                if (postProcessEnabled && renderMgr != null) {
                    renderMgr.setFilter(type.getValue());
                }
                postProcessorParams.setFilterType(type);
            }

            @Override
            public void setFilterIntensity(float intensity, int type) {
                // Intensity goes only to a live manager and is not stored, so a manager created
                // later does not receive it.
                if (postProcessEnabled && renderMgr != null) {
                    renderMgr.setFilterIntensity(intensity, type);
                }
            }

        };

    }

    /**
     * Examples: type 2 with use_beautifyface off sets the model to 0 and writes the flag directly;
     * type 1 is accepted on any API level; type 0 or 2 below API 17 throws; on API 17 or higher,
     * type 0 turns post-processing off through setPostProcessEnabled.
     */
    @Override
    public void setPostProcessingModel(int type) throws Exception {
        if (!MediaPlayerConfig.PlayerConfig.use_beautifyface && type == 2) {
            postProcessingModel = 0;
            postProcessEnabled = false;
        } else if (type == 1 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            postProcessingModel = type;
            setPostProcessEnabled(type != 0);
        } else {
            throw new Exception("set Post-Processing Model faild, because API level < 17");
        }
    }

    /**
     * Does nothing unless the flag actually flips. On a flip the old manager is stopped, because
     * its kind depends on the flag; a replacement is built now only if enabling and the surface is
     * ready. Otherwise the next frame builds it through createRenderMgr.
     */
    private void setPostProcessEnabled(boolean enabled) {
        if (postProcessEnabled != enabled) {
            if (renderMgr != null) {
                renderMgr.stop();
                renderMgr = null;
            }
            if (enabled && surfaceReady) {
                // notice 渲染类型，切换创建的渲染manager
                if (postProcessingModel == 2) {
                    renderMgr = new VideoRenderManager(context, surface,
                            ((View) currentView).getWidth(), ((View) currentView).getHeight());
                } else {
                    renderMgr = new VrRenderMgr(context, surface,
                            ((View) currentView).getWidth(), ((View) currentView).getHeight());
                }
                applyVrConfig();
            }
        }
        postProcessEnabled = enabled;

    }

    @Override
    public int getCurrentRenderType() {
        return postProcessingModel;
    }

    /**
     * Listeners are stored in a CopyOnWriteArrayList, so the notify loops can run while listeners
     * are added or removed; adding the same listener twice has no effect.
     */
    @Override
    public void setPlayerEventListener(PlayerEventListener listener) {
        if (null == listeners) {
            listeners = new CopyOnWriteArrayList<PlayerEventListener>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removePlayerEventListener(PlayerEventListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Sends the surface-created event to each non-null listener through onPlayerReady.
     */
    private void notifyViewCreated(Object obj) {
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                if (listener != null) {
                    listener.onPlayerReady(obj);
                }
            }
        }
    }

    /**
     * Sends the surface-destroyed event to each non-null listener through onPlayerError.
     */
    private void notifyViewDestroyed(Object obj) {
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                if (listener != null) {
                    listener.onPlayerError(obj);
                }
            }
        }
    }

    /**
     * Sends the surface-resized event to each non-null listener through onPlayerRelease.
     */
    private void notifyViewChanged(Object obj) {
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                if (listener != null) {
                    listener.onPlayerRelease(obj);
                }
            }
        }
    }

    /**
     * With post-processing on, rendering also needs a built manager; with it off, a ready surface
     * is enough, because the software manager is created on demand.
     */
    @Override
    public boolean isRenderEnabled() {
        return postProcessEnabled ? surfaceReady && renderMgr != null : surfaceReady;
    }

    /**
     * Picks the display mode. If the child view has no size yet, the view is rebuilt first, and
     * any type other than 3 then throws. Types 1 and 2 set the view's render type to false and
     * type 3 sets it to true; any other type throws. Finally the manager is started when
     * post-processing is on, or discarded when it is off.
     */
    @Override
    public void setRenderType(int renderType) throws Exception {
        Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "chooseDisplayView, viewID: " + renderType + ", NO: " + serialNo +
                ", w: " + ((View) currentView).getWidth() + ", h: " + ((View) currentView).getHeight() + ", pw: " + getWidth() + ", ph: " + getHeight());
        viewChosen = true;
        int width = ((View) currentView).getWidth();
        int height = ((View) currentView).getHeight();
        // A zero-sized child cannot give a usable surface, so this branch drops all surface state
        // and replaces the view with a new one from the factory.
        if (width <= 0 || height <= 0) {
            Logger.log("TVK_PlayerVideoView.java", 0, 10, "MediaPlayerMgr", "chooseDisplayView, view size is error, w: " + width + ", h: " + height);
            previousView = currentView;
            surfaceReady = false;
            surface = null;
            if (renderMgr != null) {
                renderMgr.stop();
            }
            renderMgr = null;
            currentView = null;
            currentView = RenderSurfaceFactory.createRenderView(this.context, useTextureView, useSurfaceView,
                    useGlRender, postProcessEnabled);
            currentView.setViewCallBack(viewCallBack);
            // Android views may only be changed on the main thread, so off-main callers hand the
            // view swap to ExecutorHolder; in that case the swap may finish after this method
            // returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
                    lastView = null;
                } else {
                    if (lastView != null) {
                        this.removeView((View) lastView);
                    }
                    lastView = null;
                }

                // The callback is detached before removal so the old view's destroy event cannot
                // clear the new view's state.
                previousView.setViewCallBack(null);
                this.removeView((View) previousView);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;

                ((View) currentView).setVisibility(View.VISIBLE);
                this.addView((View) currentView, params);
                this.requestLayout();
            } else {
                ExecutorHolder.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
                                lastView = null;
                            } else {
                                if (lastView != null) {
                                    VideoRenderView.this.removeView((View) lastView);
                                }
                                lastView = null;
                            }

                            previousView.setViewCallBack(null);
                            VideoRenderView.this.removeView((View) previousView);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            params.gravity = Gravity.CENTER;

                            ((View) currentView).setVisibility(View.VISIBLE);
                            VideoRenderView.this.addView((View) currentView, params);
                            VideoRenderView.this.requestLayout();
                        } catch (Exception e) {

                        }
                    }
                });
            }
            // Only type 3 continues after a forced rebuild; the other types throw here, after the
            // new view is already in place.
            if (renderType != 3) {
                throw new Exception("chooseView failed, view size error");
            }
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
                    lastView = null;
                } else {
                    if (lastView != null) {
                        this.removeView((View) lastView);
                    }
                    lastView = null;
                }
                // The child view already has a size, so it is kept: it is marked opaque, its
                // viewport is reset to 0x0 and it is given focus.
                currentView.setOpaqueInfo(true);
                currentView.updateViewport(0, 0);
                ((View) currentView).requestFocus();
            } else {
                ExecutorHolder.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
                            lastView = null;
                        } else {
                            if (lastView != null) {
                                VideoRenderView.this.removeView((View) lastView);
                            }
                            lastView = null;
                        }
                        currentView.setOpaqueInfo(true);
                        currentView.updateViewport(0, 0);
                        ((View) currentView).requestFocus();
                    }
                });
            }
        }

        if (renderType == 1) {
            currentView.setRenderType(false);
        } else if (renderType == 2) {
            currentView.setRenderType(false);
        } else if (renderType == 3) {
            currentView.setRenderType(true);
        } else {
            throw new Exception("chooseView failed, not contain this view");
        }

        displayViewType = renderType;

        // With post-processing on, an existing manager is started here; with it off, any manager
        // is thrown away, and the next frame builds a software one.
        if (postProcessEnabled) {
            if (renderMgr != null) {
                renderMgr.start();
            }
        } else {
            try {
                if (renderMgr != null) {
                    Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "chooseDisplayView, stop glrender, NO: " + serialNo);
                    renderMgr.stop();
                }
            } catch (Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
            renderMgr = null;
        }

    }

    @Override
    public void setVideoSize(int videoW, int videoH) {
        Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "setFixedSize, vW: " + videoW + ", vH: " + videoH + ", NO: " + serialNo);
        // Ignores non-positive sizes; a valid size is fixed on the child and a relayout is
        // requested on the main thread.
        if (videoW > 0 && videoH > 0) {
            currentView.setFixedSize(videoW, videoH);
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ((View) currentView).requestLayout();
            } else {
                ExecutorHolder.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ((View) currentView).requestLayout();
                    }
                });

            }
        }
    }

    /**
     * With post-processing on, returns the manager's object, or null until a manager exists; with
     * it off, returns the surface while it is ready, otherwise null.
     */
    @Override
    public Object getRenderObject() {
        if (postProcessEnabled) {
            if (renderMgr != null) {
                return renderMgr.getRenderObject();
            }
        } else {
            if (surfaceReady) {
                return surface;
            }
        }

        return null;
    }

    @Override
    public int getViewWidth() {
        return ((View) currentView).getWidth();
    }

    @Override
    public int getViewHeight() {
        return ((View) currentView).getHeight();
    }

    @Override
    public void setXYaxis(int xyaxis) {
        currentView.setXYaxis(xyaxis);
        // The axis is stored on every call. The stored value is replayed into a new
        // SoftwareRenderMgr and into views rebuilt by a reset.
        if (renderMgr != null) {
            renderMgr.setXYaxis(xyaxis);
        }
        xyAxis = xyaxis;
        ((View) currentView).requestLayout();
    }

    /**
     * Saves the pattern in vrConfig even when no manager exists, so applyVrConfig applies it to
     * the next post-processing manager.
     */
    public void setVrViewPattern(int pattern) {
        if (postProcessEnabled && renderMgr != null) {
            renderMgr.setVrViewPattern(pattern);
        }
        if (vrConfig != null) {
            vrConfig.put(IRenderMgr.VIDEO_RENDER_CONFIG.VRPATTERN, pattern);
        }
    }

    /**
     * Applies the crop to a live manager and stores it for a software manager created later.
     */
    @Override
    public void setScaleRatio(int screenWidth, int screenHeight, float scaleRatio) {
        if (renderMgr != null) {
            renderMgr.setScaleRatio(screenWidth, screenHeight, scaleRatio);
        }
        cropWidth = screenWidth;
        cropHeight = screenHeight;
        cropRatio = scaleRatio;
    }

    /**
     * Called from the frame paths while renderMgr is null. A zero-sized child only gets a layout
     * request posted and no manager, so the next frame tries again. A null surface also returns
     * without a manager.
     */
    private void createRenderMgr() {
        int width = ((View) currentView).getWidth();
        int height = ((View) currentView).getHeight();
        if (width <= 0 || height <= 0) {
            ExecutorHolder.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log("TVK_PlayerVideoView.java", 0, 10, "MediaPlayerMgr", "-------------drawFrame, request layout ");
                    // Forces the child back to MATCH_PARENT before relayout, so a size fixed
                    // earlier cannot keep it at zero.
                    ViewGroup.LayoutParams lp = ((View) currentView).getLayoutParams();
                    lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    ((View) currentView).setLayoutParams(lp);
                    ((View) currentView).requestLayout();
                    ((View) currentView).requestFocus();

                    VideoRenderView.this.requestLayout();
                }
            });
            Logger.log("TVK_PlayerVideoView.java", 0, 10, "MediaPlayerMgr", "-------------drawFrame, view size is error, w: " + width + ", h: " + height);
        } else {
            if (surface == null || width <= 0 || height <= 0) {
                Logger.log("TVK_PlayerVideoView.java", 0, 10, "MediaPlayerMgr", "drawFrame, mSurfaceOrHolder is null");
            } else {
                if (postProcessEnabled) {
                    // Post-processing managers are built only when missing. Building one goes
                    // through applyVrConfig, which replays the saved VR pattern and filter.
                    if (renderMgr == null) {
                        if (postProcessingModel == 2) {
                            renderMgr = new VideoRenderManager(context, surface,
                                    ((View) currentView).getWidth(), ((View) currentView).getHeight());
                        } else {
                            renderMgr = new VrRenderMgr(context, surface,
                                    ((View) currentView).getWidth(), ((View) currentView).getHeight());
                        }
                        applyVrConfig();
                    }

                } else {
                    // A new software manager has no settings yet, so the stored axis and crop are
                    // replayed into it; each is skipped when still at its default.
                    renderMgr = new SoftwareRenderMgr(surface, width, height);
                    if (xyAxis != 0) {
                        renderMgr.setXYaxis(xyAxis);
                    }

                    if (cropWidth != 0 || cropHeight != 0 || cropRatio != 1.0f) {
                        renderMgr.setScaleRatio(cropWidth, cropHeight, cropRatio);
                    }
                }
            }
        }

    }

    /**
     * Builds the manager on demand, reports source-size changes, then either passes the planes to
     * the output listener (model 2 with a listener set) or to the manager.
     */
    @Override
    public void renderByteArrayFrame(byte[] y, byte[] u, byte[] v, int srcWidth, int srcHeight, int dstWidth,
            int dstHeight, float srcRatio, boolean isRotate, int xyaxis, int backingFrameType,
            long timestamp, int frmRate) {
        // 渲染对象不存在且surface可用时才创建
        if (renderMgr == null && surfaceReady) {
            Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "-------------drawFrame, create glRender-------------, w: " +
                    ((View) currentView).getWidth() + ", h: " + ((View) currentView).getHeight() + ", pw: " + getWidth() + ", ph: " + getHeight());
            createRenderMgr();
        }

        // Example: after a reset the stored size is 0x0, so the first 1280x720 frame fires the
        // listener and stores 1280x720; later frames of the same size and ratio do not fire it.
        if (this.videoWidth != srcWidth || this.videoHeight != srcHeight || this.videoRatio != srcRatio) {
            // 通知宽高改变
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(srcWidth, srcHeight, srcRatio);
            } else {
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "drawFrame, video size change but listener is null ");
            }
            this.videoWidth = srcWidth;
            this.videoHeight = srcHeight;
            this.videoRatio = srcRatio;
        }

        // In model 2 with a listener, the manager does not draw these planes; the listener
        // receives them instead.
        if (this.postProcessingModel == 2 && outputFrameListener != null) {
            outputFrameListener.onVideoFrameOutput(y, u, v, srcWidth, srcHeight,
                    dstWidth, dstHeight, srcRatio, isRotate, xyaxis, backingFrameType, timestamp, frmRate);
        } else if (renderMgr != null) {
            renderMgr.renderFrame(y, u, v, srcWidth, srcHeight, dstWidth, dstHeight, srcRatio, isRotate, xyaxis,
                    backingFrameType);
        }
    }

    /**
     * Same lazy creation as the byte-array path, but without size tracking or the output listener;
     * the frame goes only to the manager.
     */
    @Override
    public void renderByteBufferFrame(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int srcWidth,
            int srcHeight, int dstWidth, int dstHeight, int scaleType, float srcRatio,
            boolean isRotate, int xyaxis, int backingFrameType) {

        // 渲染对象不存在且surface可用时才创建
        if (renderMgr == null && surfaceReady) {
            Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "-------------drawFrame, create glRender-------------, w: " +
                    ((View) currentView).getWidth() + ", h: " + ((View) currentView).getHeight() + ", pw: " + getWidth() + ", ph: " + getHeight());
            createRenderMgr();
        }

        if (renderMgr != null) {
            renderMgr.renderFrame(yBuffer, uBuffer, vBuffer, srcWidth, srcHeight, dstWidth, dstHeight, scaleType,
                    srcRatio, isRotate, xyaxis, backingFrameType);
        }

    }

    /**
     * Batch path: the output listener in model 2 receives the whole array, but the manager draws
     * only videoFrames[0], so the array must have at least one element on that path.
     */
    @Override
    public void renderFrames(VideoFrameParams[] videoFrames, boolean playStart, int decodeMode, int xyaxis,
            long blockId, int frameNum) {
        // 渲染对象不存在且surface可用时才创建
        if (renderMgr == null && surfaceReady) {
            Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "-------------drawFrame, create glRender-------------, w: " +
                    ((View) currentView).getWidth() + ", h: " + ((View) currentView).getHeight() + ", pw: " + getWidth() + ", ph: " + getHeight());
            createRenderMgr();
        }
        if (this.postProcessingModel == 2 && outputFrameListener != null) {
            outputFrameListener.onVideoFrameOutput(videoFrames, playStart, decodeMode, xyaxis, blockId, frameNum);
        } else if (renderMgr != null) {
            renderMgr.renderFrame(videoFrames[0].yData, videoFrames[0].uData,
                    videoFrames[0].vData, videoFrames[0].srcWidth, videoFrames[0].srcHeight, videoFrames[0].dstWidth,
                    videoFrames[0].dstHeight, videoFrames[0].rotation, playStart, decodeMode, xyaxis);
        }
    }

    /**
     * Always stops and drops the manager. When enabled is true, the surface is ready and a render
     * type was chosen, it also swaps in a new child view. In every case it clears the chosen state
     * and the tracked video size and resets the crop ratio to 1.0.
     */
    @Override
    public void setRenderEnabled(boolean enabled) {
        try {
            if (renderMgr != null) {
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "resetView, stop glrender, NO: " + serialNo);
                renderMgr.stop();
                renderMgr = null;
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
        if (surfaceReady && viewChosen && enabled) {
            LayoutParams currentParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            currentParams.gravity = Gravity.CENTER;

            // Surface state is cleared before the swap; the new view's own callback sets it again
            // when its surface exists.
            surfaceReady = false;
            surface = null;
            renderMgr = null;
            currentView.setViewCallBack(null);
            RenderSurface tempRenderView = RenderSurfaceFactory.createRenderView(this.context, useTextureView,
                    useSurfaceView, useGlRender, postProcessEnabled);
            tempRenderView.setViewCallBack(viewCallBack);
            ((View) tempRenderView).setVisibility(View.VISIBLE);
            tempRenderView.setOpaqueInfo(true);
            // The new view inherits the stored axis; the old view is made non-opaque and loses the
            // callback, so it stays attached without updating state.
            tempRenderView.setXYaxis(xyAxis);
            currentView.setOpaqueInfo(false);
            // reset_del_view removes the old view at once; otherwise it is kept as lastView and
            // removed at the next reset or setRenderType.
            if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
                this.removeView((View) currentView);
                lastView = null;
            } else {
                if (lastView != null) {
                    this.removeView((View) lastView);
                }
                lastView = currentView;
            }

            this.addView((View) tempRenderView, currentParams);
            currentView = tempRenderView;
        } else {
            renderMgr = null;
        }
        viewChosen = false;
        videoWidth = 0;
        videoHeight = 0;
        videoRatio = 0;
        cropRatio = 1.0f;
        Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "resetView , NO: " + serialNo);

    }

    /**
     * Example: with is_allow_reset_logo on, the first call stops the manager, rebuilds the view if
     * a surface is ready and a type was chosen, and returns false; later calls return true. With
     * the flag off it always returns true.
     */
    @Override
    public boolean isViewAvailable() {
        boolean bResult = false;
        if (MediaPlayerConfig.PlayerConfig.is_allow_reset_logo) {
            if (haveReset) {
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "resetForLogo, reset" + serialNo + ", return, mHaveReset");
                bResult = true;
            } else {
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "resetForLogo, reset" + serialNo + ", mHaveReset: " + haveReset);
                haveReset = true;
                try {
                    if (renderMgr != null) {
                        Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "resetForLogo, stop glrender, NO: " + serialNo);
                        renderMgr.stop();
                        renderMgr = null;
                    }
                } catch (Exception e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
                if (surfaceReady && viewChosen) {
                    LayoutParams currentParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    currentParams.gravity = Gravity.CENTER;

                    surfaceReady = false;
                    surface = null;
                    renderMgr = null;
                    currentView.setViewCallBack(null);
                    RenderSurface tempRenderView = RenderSurfaceFactory.createRenderView(this.context, useTextureView,
                            useSurfaceView, useGlRender, postProcessEnabled);
                    tempRenderView.setViewCallBack(viewCallBack);
                    ((View) tempRenderView).setVisibility(View.VISIBLE);
                    tempRenderView.setOpaqueInfo(true);
                    tempRenderView.setXYaxis(xyAxis);
                    currentView.setOpaqueInfo(false);
                    // Unlike setRenderEnabled, this always removes the old view at once, whatever
                    // reset_del_view says.
                    this.removeView((View) currentView);
                    lastView = null;
                    this.addView((View) tempRenderView, currentParams);
                    currentView = tempRenderView;
                } else {
                    renderMgr = null;
                }
                viewChosen = false;
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "resetForLogo , NO: " + serialNo);
            }
        } else {
            bResult = true;
        }
        return bResult;
    }

    @Override
    public View getCurrentDisplayView() {
        return (View) currentView;
    }

    @Override
    public void setSubtitleString(String str) {
    }

    public String getSeriableNO() {
        return String.valueOf(serialNo);
    }

    /**
     * Created on first request and then reused, so every caller gets the same
     * FilterRenderProperties.
     */
    @Override
    public FilterRenderProperties getFilterRenderProperties() {
        if (filterListener == null) {
            initFilterProperties();
        }
        return filterListener;
    }

    /**
     * Positive degrees only: for type 3 the render type is set to false and decode mode to 0; for
     * type 2 the rotation is applied, a relayout is requested and decode mode is set to 2. A
     * degree of 0 or less, or type 1, changes nothing.
     */
    @Override
    public void setDegree(int degree) {
        if (degree > 0 && this.displayViewType == 3) {
            currentView.setRenderType(false);
            currentView.setDecodeMode(0);
        } else if (degree > 0 && this.displayViewType == 2) {
            try {
                currentView.setRotationDegree(degree);
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    ((View) currentView).requestLayout();
                } else {
                    ExecutorHolder.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ((View) currentView).requestLayout();
                        }
                    });
                }
                currentView.setDecodeMode(2);
            } catch (Exception e) {
                // Any exception from the rotation steps ends up here, and only a log line records
                // it.
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "setdegree not in main looper ");
            }
        }
    }

    /**
     * vr配置
     */
    private void applyVrConfig() {
        // glmanager创立之后，需要下发的config
        if (postProcessEnabled && vrConfig != null && renderMgr != null) {

            // The pattern was saved as an Integer by setVrViewPattern, so the cast here matches
            // that type.
            if (vrConfig.containsKey(IRenderMgr.VIDEO_RENDER_CONFIG.VRPATTERN)) {
                int pattern = (Integer) vrConfig.get(IRenderMgr.VIDEO_RENDER_CONFIG.VRPATTERN);
                renderMgr.setVrViewPattern(pattern);
            }

            // postProcessorParams exists only after getFilterRenderProperties has been called;
            // until then no filter is replayed.
            if (postProcessorParams != null) {
                renderMgr.setFilter(postProcessorParams.getFilterType());
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "Filter: changed " + postProcessorParams.getFilterType());
                renderMgr.setFilter(postProcessorParams.getColorBlindType());
                Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "setColorBlindnessType " + postProcessorParams.getColorBlindType());
            }

            Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "VRConfig updated " + vrConfig.toString());
        }
    }

    /**
     * A size of 0x0 is what setRenderType passes to this same viewport update.
     */
    @Override
    public void setViewport(int width, int height) {
        if (null != currentView) {
            currentView.updateViewport(width, height);
        }
    }

    private void notifySizeChanged(int w, int h, int oldw, int oldh) {
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                if (listener != null) {
                    listener.onPlayerStatusChanged(w, h, oldw, oldh);
                }
            }
        }
    }

    /**
     * Forwards container size changes to every listener after the superclass has handled them.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifySizeChanged(w, h, oldw, oldh);
        Logger.log("TVK_PlayerVideoView.java", 0, 40, "MediaPlayerMgr", "onSizeChanged, w:" + w + ", h:" + h + ", oldw:" + oldw + ", oldh:" + oldh);
    }

    @Override
    public void setOnVideoOutputFrameListener(VideoOutputFrameListener listener) {
        this.outputFrameListener = listener;
    }

    @Override
    public void setVideoSizeChangeListener(VideoSizeChangeListener listener) {
        this.videoSizeListener = listener;
    }

    @Override
    public IRenderMgr getRenderMgr() {
        return renderMgr;
    }

    /**
     * Only a VideoRenderManager exposes a frame semaphore; returns null for other managers or when
     * no manager exists.
     */
    public FrameSemaphore getRenderSem() {
        if (renderMgr == null)
            return null;

        return renderMgr instanceof VideoRenderManager ? ((VideoRenderManager) renderMgr)
                .getFrameSemaphore() : null;
    }
}
