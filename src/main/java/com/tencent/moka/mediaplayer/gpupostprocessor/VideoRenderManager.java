/*
 * Renders decoded video frames with OpenGL ES on a dedicated render thread, to a window surface
 * made from the given target, to an offscreen surface, or to both. Producer threads call the
 * drawFrame variants, which push pixel data into RenderCore, set frameReady under frameLock and,
 * depending on the method and mode, post a renderFrame task to the TaskQueue. The render thread
 * creates RenderCore, initialises EGL with retries, waits once for the first frame or
 * prepareRender, then drains the queue while state is 2 and tears GL down after stopRender. A
 * FrameSemaphore is signalled when a queued render finishes and when the state check turns a frame
 * away. getRenderObject blocks until RenderCore's texture callback has built a
 * SurfaceTexture-backed output Surface; filter settings live in one EffectSettings reached by
 * RenderCore through a SettingsProvider.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.moka.mediaplayer.sync.FrameSemaphore;
import com.tencent.moka.mediaplayer.gpupostprocessor.effect.EffectSettings;
import com.tencent.moka.mediaplayer.gpupostprocessor.effect.SettingsProvider;
import com.tencent.moka.mediaplayer.gpupostprocessor.render.RenderCore;
import com.tencent.moka.mediaplayer.gpupostprocessor.render.FrameListener;
import com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles.EglCore;
import com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles.OffscreenSurface;
import com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles.WindowSurface;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.playernative.VideoFrameParams;
import com.tencent.moka.mediaplayer.renderview.IRenderMgr;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL;

public class VideoRenderManager implements IRenderMgr{

    private int width,height;
    private Context context;
    /**
     * Set to 1 in the constructor, 2 when the render thread is started and 3 by stopRender;
     * volatile because the render loop on another thread polls it.
     */
    private volatile int state = 0;
    /**
     * Both this and hasWindowSurface change only when the target is none of Surface, SurfaceHolder
     * or SurfaceTexture; then frames are drawn only to the offscreen surface.
     */
    private boolean offscreen = false;
    private boolean hasWindowSurface = true;
    private boolean glReady = false;
    /**
     * Counts initGL failures on the render thread; the retry loop gives up at 5.
     */
    private int initRetries = 0;

    private Object target = null;
    private Surface surface = null;
    private SurfaceTexture surfaceTexture = null;
    private Surface outputSurface = null;
    private boolean outputReady = false;
    private Object frameLock = new Object();
    /**
     * One-element array used both as the monitor and as the flag: the texture listener sets it and
     * notifies, and getRenderObject waits on it and then clears it.
     */
    private boolean[] surfaceReady = new boolean[]{false};
    /**
     * Set only by the texture listener; every draw method requires it to be true together with
     * state 2.
     */
    private Boolean ready = false;
    /**
     * Guarded by frameLock; the render thread waits for it once before entering its task loop.
     */
    private boolean frameReady = false;

    private EglCore glCore;
    private WindowSurface windowSurface;
    private OffscreenSurface offscreenSurface;
    private GL gl;
    private FrameListener textureListener;
    private RenderCore glRenderer;

    /**
     * The only route by which work reaches the render thread, where the EGL context is current.
     */
    private TaskQueue taskQueue = new TaskQueue();
    private Thread renderThread = null;

    /**
     * Filled per frame by addRenderTarget and emptied by flushRenderTargets after each successful
     * render.
     */
    private ArrayList<RenderTarget> renderTargets = new ArrayList<>();
    private List<RenderTarget> renderTargetList = new ArrayList<>();
    private EffectSettings filterChain = null;
    private SettingsProvider filterChainProvider = null;
    /**
     * 1 is chosen automatically when there is no window surface; in mode 1 both drawFrame
     * overloads queue a render themselves, while in other modes they only hand data to the
     * renderer.
     */
    private int renderMode = 0;
    private FrameSemaphore frameSemaphore = null;

    public VideoRenderManager(Context context, Object target, int w, int h) {
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------VERenderMgr Constructor" + w + "x" + h + "-------");
        state = 1;
        this.context = context;
        this.width = w;
        this.height = h;
        // Created at 0 and signalled once right away, so it already holds one signal before any
        // frame has been rendered.
        this.frameSemaphore = new FrameSemaphore(0);
        this.frameSemaphore.signal();

        this.filterChain = new EffectSettings();
        // RenderCore reads effect settings through this provider, which recreates filterChain if
        // it is null, so it never hands back null.
        this.filterChainProvider = new SettingsProvider() {
            @Override
            public EffectSettings getSettings() {
                if ( VideoRenderManager.this.filterChain == null ) {
                    VideoRenderManager.this.filterChain = new EffectSettings();
                }
                return VideoRenderManager.this.filterChain;
            }
        };

        this.target = target;
        // A SurfaceHolder yields its Surface and a SurfaceTexture is wrapped in a new Surface;
        // anything else, including null, switches to offscreen-only rendering in mode 1.
        if (target instanceof android.view.Surface) {
            this.surface = (Surface) target;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && target instanceof android.view.SurfaceHolder) {
            this.surface = ((SurfaceHolder)target).getSurface();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && target instanceof android.graphics.SurfaceTexture) {
            this.surface = new Surface((SurfaceTexture)target);
        } else {
            Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr","--------VERenderMgr-------, render surface is null");
            hasWindowSurface = false;
            offscreen = true;
            this.setMode(1);
        }
        createTextureListener();

        // The render thread starts only with a valid window surface or in offscreen mode;
        // otherwise state stays 1 and every draw call is turned away.
        if ( hasWindowSurface && (surface == null || !surface.isValid())) {
            Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr","--------VERenderMgr-------, render surface not valid");
        } else {
            this.state  = 2;
            renderThread = new RenderThread("VEGLThread");
            renderThread.start();
        }
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------VERenderMgr-------" +  width + " " + height);
    }
    @Override
    public void onSurfaceSizeChanged(int w, int h) {
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------onSurfaceSizeChanged-------" +  w + " " + h);
        this.width = w;
        this.height = h;
        if (glRenderer != null) {
            this.taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    glRenderer.onSurfaceChanged(
                            (javax.microedition.khronos.opengles.GL10)gl, width, height);
                }
            });
        }

    }

    /**
     * Pushes the three planes into the renderer on the caller's thread; a render is queued only in
     * mode 1, and that queued task is what signals the semaphore.
     */
    @Override
    public void drawFrame(final byte[] pixel_y, final byte[] pixel_u, final byte[] pixel_v,
                          final int width, final int height, final int stride_y,
                          final int stride_uv, float ratio, boolean rgb,final int orientation,int flip) {
        // A rejected frame still signals the semaphore, as a rendered frame would in mode 1.
        if ( !(this.state == 2 && this.ready) ) {
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","Render not running or ready ,state: " + this.state + "Ready?:" + this.ready);
            signalFrame();
            return ;
        }

        // Resets the renderer to state 0, the value the texture listener uses when it has no
        // output surface, before handing it CPU pixel data.
        glRenderer.setState(0);
        glRenderer.pushYuvFrame(pixel_y, pixel_u, pixel_v, stride_y, stride_uv, width, height);

        // Wakes the render thread if it is still parked in its first wait on frameLock.
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notifyAll();
        }

        if ( this.renderMode == 1 ) {

            this.taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    VideoRenderManager.this.renderFrame();
                    Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr",
                            "drawFrame-------> refreshCommonVideoList frame end, sem_realse ");
                    VideoRenderManager.this.frameSemaphore.signal();
                }
            });
        }
    }

    /**
     * Unlike drawFrame, always queues a render whatever the mode. The given targets are appended
     * before the push, then drawn, reset and cleared by that queued render.
     */
    public void drawFrameWithTargets(final byte[] pixel_y, final byte[] pixel_u, final byte[] pixel_v,
                          final int width, final int height, final int stride_y,
                          final int stride_uv, final List<RenderTarget> targets) {

        if ( !(this.state == 2 && this.ready) ) {
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","Render not running or ready ,state: " + this.state + "Ready?:" + this.ready);
            signalFrame();
            return ;
        }

        for ( RenderTarget t : targets) {
            addRenderTarget(t);
        }

        glRenderer.setState(0);
        glRenderer.pushYuvFrame(pixel_y, pixel_u, pixel_v, stride_y, stride_uv, width, height);

        synchronized (frameLock) {
            frameReady = true;
            frameLock.notifyAll();
        }

        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                VideoRenderManager.this.renderFrame();
                VideoRenderManager.this.frameSemaphore.signal();
            }
        });
    }

    /**
     * Hands no pixel data to the renderer: it registers the targets and queues a render of
     * whatever the renderer already holds.
     */
    public void drawFrameParams(final VideoFrameParams[] frameParams, final List<RenderTarget> targets) {

        if ( !(this.state == 2 && this.ready) ) {
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","Render not running or ready ,state: " + this.state + "Ready?:" + this.ready);
            signalFrame();
            return ;
        }

        for ( RenderTarget t : targets) {
            addRenderTarget(t);
        }

        glRenderer.setState(0);

        synchronized (frameLock) {
            frameReady = true;
            frameLock.notifyAll();
        }

        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                VideoRenderManager.this.renderFrame();
                VideoRenderManager.this.frameSemaphore.signal();
            }
        });
    }

    @Override
    public void drawFrame(final ByteBuffer pixel_y, final ByteBuffer pixel_u, final ByteBuffer pixel_v,
            final int format, final int width, final int height,
            final int stride_y, final int stride_uv, float ratio, boolean rgb, final int orientation, int flip) {

        if ( !(this.state == 2 && this.ready) ) {
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","Render not running or ready, state: " + this.state + "Ready?:" + this.ready);
            signalFrame();
            return ;
        }


        // Format 19 passes the three buffers to the renderer as they are.
        if ( format == 19 ) {

            try {
                glRenderer.setState(0);

                glRenderer.pushPlanarBuffers(pixel_y, pixel_u, pixel_v, format, stride_y, stride_uv, width, height);

                Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","VRGLRender--->drawFrame,Format: 420P" + width + " " + height);
            } catch (Exception e) {
                Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr","VR drawFrame exception",e.toString());
                // In mode 1 the render queued below still runs and signals, so signalling here as
                // well would count the frame twice.
                if ( this.renderMode != 1 ) {
                    this.frameSemaphore.signal();
                }
            }
        } else if ( format == 21 ) {

            try {
                Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","VRGLRender--->drawFrame,Format: NV12:" + width + " " + height);
                // Format 21 copies only the Y and U buffers into one direct buffer sized by their
                // limits, e.g. Y limit 2073600 plus U limit 1036800 gives 3110400 bytes, and the V
                // buffer is not read.
                int capacity = pixel_y.limit() + pixel_u.limit();
                ByteBuffer nativeBuffer = ByteBuffer.allocateDirect(capacity);

                nativeBuffer.put(pixel_y);
                nativeBuffer.put(pixel_u);

                this.drawFrameBuffer(nativeBuffer, format, stride_y, stride_uv, width, height);
            } catch (OutOfMemoryError e) {
                Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr", "out of memeory when allocate vr bytebuffer" );
                if ( this.renderMode != 1 ) {
                    this.frameSemaphore.signal();
                }
            }
        } else {
            Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr","unknown format",format);
            if ( this.renderMode != 1 ) {
                this.frameSemaphore.signal();
            }
        }

        // Reached after failures and unknown formats too, so the render thread's first wait ends
        // in any case.
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notifyAll();
        }

        if ( this.renderMode == 1 ) {
            this.taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    VideoRenderManager.this.renderFrame();
                    VideoRenderManager.this.frameSemaphore.signal();
                }
            });
        }
    }

    @Override
    public void setFilterIndex(final int filterIndex) {
        // Queued so the renderer changes filter on the render thread; after the queue is released
        // the change is dropped.
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                VideoRenderManager.this.glRenderer.applyFilter(filterIndex);
            }
        });
    }

    /**
     * Unlike the drawFrame methods, never signals the semaphore and never queues a render; the
     * caller or a later queued render does that.
     */
    public void drawFrameBuffer(final ByteBuffer buffer, final int format,
            final int stride_y, final int stride_uv, final int width, final int height) {
        if ( !(this.state == 2 && this.ready) ) {
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","Render not running or ready","state: " + this.state + "Ready?:" + this.ready);
            return ;
        }

        try {
            glRenderer.setState(0);
            glRenderer.pushByteBuffer(buffer, format, stride_y, stride_uv, width, height);

        } catch (Exception e) {
            Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr","VR drawFrame exception",e.toString());
        }

        synchronized (frameLock) {
            frameReady = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Runs only from queued tasks on the render thread. It draws the same target list to the
     * window surface, then to the offscreen surface, and only then resets and clears the targets.
     * If the window surface is invalid, nothing is drawn and the targets stay queued for the next
     * render.
     */
    private void renderFrame() {
        if ( this.hasWindowSurface && (surface == null || !surface.isValid())) {
            Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr","--------surface is invalid-------");
        } else {
            if ( this.hasWindowSurface ) {
                windowSurface.makeCurrent();
                glRenderer.drawTargets(
                        (javax.microedition.khronos.opengles.GL10)gl,
                        renderTargets);

                windowSurface.swapBuffers2();
            }
            if ( offscreen ) {
                offscreenSurface.makeCurrent();
                // Effects are switched on only around the offscreen pass and off again right after
                // it.
                filterChainProvider.getSettings().setEnabled(true);
                glRenderer.drawTargets(
                        (javax.microedition.khronos.opengles.GL10)gl,
                        renderTargets
                );
                filterChainProvider.getSettings().setEnabled(false);
            }

            flushRenderTargets();
        }
    }

    @Override
    public void setRotation(int rotate) {

    }

    @Override
    public void setScale(int w, int h, float ratio) {

    }

    @Override
    public void prepareRender() {
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------prepareRender-------");
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
    }

    @Override
    public void stopRender() {
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------stopRender-------");
        ready = false;
        state = 3;

        if ( frameSemaphore != null ) {
            frameSemaphore.signal();
        }

        synchronized (frameLock) {
            frameReady = false;
            frameLock.notify();
        }
    }

    @Override
    public void setFlip(int flip) {

    }

    /**
     * Runs on the render thread after the loop ends. The semaphore gets one last signal and is
     * dropped, so later signalFrame calls do nothing and getFrameSemaphore returns null.
     */
    private void destroyGL() {
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","destroyGL");

        if ( frameSemaphore != null ) {
            frameSemaphore.signal();
            frameSemaphore = null;
        }

        // The output surface and its SurfaceTexture go first, then the renderer, while the EGL
        // context and surfaces still exist. EglCore goes last because the surfaces were created
        // from it.
        if ( outputSurface != null ) {
            outputSurface.release();
        }
        if ( surfaceTexture != null ) {
            surfaceTexture.release();
        }
        if ( glRenderer != null ) {
            glRenderer.release();
        }
        glReady = false;

        if ( hasWindowSurface && windowSurface != null ) {
            windowSurface.release();
        }

        if ( offscreenSurface != null ) {
            offscreenSurface.release();
        }

        if ( glCore != null ) {
            glCore.release();
        }

        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------destroyGL-------");
    }

    @Override
    public void refreshRender() {

    }

    private void createTextureListener() {
        // RenderCore calls this with a texture id and sets ready whatever the id. With id 0 or
        // above on API 14+, a SurfaceTexture on that texture backs a new output Surface sized
        // width by height, and each frame arriving on it leads to drawLatestFrame. Every branch
        // sets surfaceReady and notifies, so getRenderObject stops waiting and returns null
        // whenever no output surface was made.
        textureListener = new FrameListener() {
            @Override
            public void onFrameAvailable(int textureId) {
                VideoRenderManager.this.ready = true;
                Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","onPrepared, textureId = " + textureId);

                if ( textureId >= 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","setSurfaceTextureId, has got output surface");
                        surfaceTexture = new SurfaceTexture(textureId);

                        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                            @Override
                            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                                drawLatestFrame();
                            }
                        });

                        surfaceTexture.setDefaultBufferSize(width, height);
                        outputSurface = new Surface(surfaceTexture);

                        if ( glRenderer != null ) {
                            glRenderer.setState(1);
                        }

                        // outputSurface is assigned before this notify, so the woken
                        // getRenderObject sees it.
                        synchronized (surfaceReady) {
                            surfaceReady[0] = true;
                            surfaceReady.notify();
                        }

                        outputReady = true;


                    } else {
                        outputSurface = null;
                        surfaceTexture = null;

                        if ( glRenderer != null ) {
                            glRenderer.setState(0);
                        }

                        synchronized (surfaceReady) {
                            surfaceReady[0] = true;
                            surfaceReady.notify();
                        }
                    }
                } else {
                    synchronized (surfaceReady) {
                        surfaceReady[0] = true;
                        surfaceReady.notify();
                    }
                }
            }
        };
    }

    /**
     * Latches the newest frame on the output SurfaceTexture into its texture via RenderCore, but
     * only while rendering is running and ready.
     */
    private void drawLatestFrame() {
        if ( !(this.state == 2 && this.ready) ) {
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","Render not running or ready","state: " + this.state + "Ready?:" + this.ready);
            return ;
        }
        this.glRenderer.updateTexture();
    }

    /**
     * Needs glRenderer to exist, so it runs only from RenderThread.run after RenderCore is built.
     * Any EGL objects left from an earlier attempt are released first, so a retry starts clean.
     * The offscreen surface is always created at width by height, and RenderCore gets a null GL
     * object in both callbacks. Exceptions go up to the retry loop.
     */
    private void initGL() {
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------initGL start-------");
        if ( windowSurface != null ) {
            windowSurface.release();
            windowSurface = null;
        }
        if ( offscreenSurface != null ) {
            offscreenSurface.release();
            offscreenSurface = null;
        }
        if ( glCore != null ) {
            glCore.release();
            glCore = null;
        }
        glCore = new EglCore(null, 3);
        if (surface != null && surface.isValid() && hasWindowSurface) {
            windowSurface = new WindowSurface(glCore, surface);
            windowSurface.makeCurrent();
        }
        offscreenSurface = new OffscreenSurface(glCore, width, height);

        if(hasWindowSurface) windowSurface.makeCurrent();
        else offscreenSurface.makeCurrent();
        gl = null;

        glRenderer.onSurfaceCreated(
                (javax.microedition.khronos.opengles.GL10)gl,
                (javax.microedition.khronos.egl.EGLConfig)null
        );
        glRenderer.onSurfaceChanged(
                (javax.microedition.khronos.opengles.GL10)gl,
                width, height
        );

        glReady = true;
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------initGL done-------");
    }

    /**
     * Owns the EGL context; every GL call in this class happens on this thread.
     */
    private class RenderThread extends Thread {

        public RenderThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------RenderThread start-------");

            // Built here, so until this point onSurfaceSizeChanged only updates the size fields.
            glRenderer = new RenderCore(textureListener, VideoRenderManager.this.filterChainProvider);

            // Retry GL initialisation up to five times, then go on regardless
            while (true) {
                if ( VideoRenderManager.this.initRetries >= 5 ) {
                    Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr","--------GL init retry reach max-------");
                    break;
                }
                try {
                    if (glReady) {
                        continue;
                    }
                    initGL();
                } catch (Exception e) {
                    Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr","initGL failed: " + e.toString());
                    VideoRenderManager.this.initRetries ++;
                    continue;
                }
                break;
            }

            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------RenderThread, initGL finished-------");

            // Passes surfaceTexture as it is at this moment; it is still null unless the texture
            // listener has already run.
            glRenderer.setSurfaceTexture(surfaceTexture);

            // Waits at most once, and only if neither a frame, prepareRender nor stopRender has
            // set or cleared frameReady yet; any notify ends the wait.
            synchronized (frameLock) {
                if ( state == 2 && !frameReady ) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        Logger.log("VERenderMgr.java", 0, 10, "MediaPlayerMgr","VideoData sync exception",e.toString());
                    }
                }
            }


            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","--------RenderThread ready to render-------: state: " + state);
            // Polls the queue with no pause between passes for as long as state stays 2.
            while ( state == 2 ) {
                taskQueue.runPending();
            }
            // Released before teardown so that tasks posted from now on are dropped; tasks left in
            // the queue are not run.
            taskQueue.release();

            if ( glRenderer != null ) {
                glRenderer.reset();
            }

            VideoRenderManager.this.destroyGL();
        }
    }

    @Override
    public Object getRenderObject() {
        if ( outputSurface != null ) {
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","getRenderObject, got it 1, " + outputSurface);
        } else {
            synchronized (surfaceReady) {
                if ( outputSurface == null ) {
                    while ( !surfaceReady[0] ) {
                        try {
                            surfaceReady.wait();
                        } catch (InterruptedException e) {
                            Logger.log("MediaPlayerMgr",e);
                        }
                    }
                }
                surfaceReady[0] = false;
            }
            Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","getRenderObject, got it, " + outputSurface);
        }
        return outputSurface;
    }

    private void addRenderTarget(RenderTarget target) {
        // Recreates the list if it is null, so targets can be added in any state.
        if ( this.renderTargets == null ) {
            this.renderTargets = new ArrayList<RenderTarget>();
        }
        this.renderTargets.add(target);
    }

    private void flushRenderTargets() {
        // Each target is reset and the list emptied, so a target list is drawn for one frame only.
        for ( RenderTarget t : this.renderTargets) {
            t.reset();
        }
        this.renderTargets.clear();
    }

    /**
     * The encoder becomes the source of the shared effect settings that RenderCore reads through
     * the provider.
     */
    public void setPostProcessor(ImageEncoder postProcessor) {
        if (this.filterChain == null)
            this.filterChain = new EffectSettings();
        this.filterChain.setSource(postProcessor);
    }

    public void setMode(int mode) {
        this.renderMode = mode;

        // Mode 1 sets flipped but not mirrored and mode 0 the reverse; any other mode keeps the
        // current orientation but still changes how drawFrame queues renders.
        if (this.renderMode == 1) {
            filterChain.setMirroredAndFlipped(false, true);
        } else if (this.renderMode == 0) {
            filterChain.setMirroredAndFlipped(true, false);
        }
    }

    private void signalFrame() {
        // Reads the field once into a local, since destroyGL on the render thread may null it
        // between the check and the call.
        FrameSemaphore sem = this.frameSemaphore;
        if ( sem != null ) {
            sem.signal();
        }
    }

    public FrameSemaphore getFrameSemaphore() {
        return this.frameSemaphore;
    }

    @Override
    public void setTint(float degree,int type_index)
    {
        // Changes the shared settings directly on the caller's thread rather than through the task
        // queue; RenderCore sees them through the provider.
        if (filterChain == null)
            filterChain = new EffectSettings();
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","tint" + degree);
        filterChain.setBrightness(degree,type_index);
        return;
    }

    @Override
    public void setColorBlindnessType(final String colorType)
    {
        // Like setTint, recreates the settings if needed and updates them directly on the caller's
        // thread.
        if (filterChain == null)
            filterChain = new EffectSettings();
        Logger.log("VERenderMgr.java", 0, 40, "MediaPlayerMgr","setColorBlindnessType : " + colorType );
        filterChain.setColorBlindType(colorType);
        return;

    }
}
