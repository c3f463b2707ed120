/*
 * Drives playback and preview of compositions, clip pairs and single files by building an
 * ExportController session, turning it into a TVK_PlayerVideoInfo config and opening it on a
 * MediaPlayerManager. Most transport and listener calls pass straight through to that manager. For
 * the composition, clip-pair and file opens, openInner installs frameListener on the
 * VideoRenderer, so each decoded frame is drawn through the render targets the session returns for
 * the frame's time and track ids, or through one default full-frame target when it returns none.
 * sizeChangeListener is installed only by openComposition and either rewrites that default
 * target's texture coordinates or sets a view scale ratio. stop and release detach both listeners
 * and drop the session; release also nulls the view, the target list and trackIds, which the open
 * and frame paths dereference.
 */
package com.tencent.moka.mediaplayer.composition.render;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.composition.MediaCompositionHelper;
import com.tencent.moka.mediaplayer.composition.api.CompositionPlayer;
import com.tencent.moka.mediaplayer.composition.api.IAudioMixInputParams;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.api.RectLayoutF;
import com.tencent.moka.mediaplayer.composition.definition.FitCalculator;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.sync.FrameSemaphore;
import com.tencent.moka.mediaplayer.gpupostprocessor.QuadTargetAttribute;
import com.tencent.moka.mediaplayer.gpupostprocessor.RenderTarget;
import com.tencent.moka.mediaplayer.gpupostprocessor.TexCoordFactory;
import com.tencent.moka.mediaplayer.gpupostprocessor.VideoRenderManager;
import com.tencent.moka.mediaplayer.logic.MediaPlayerManager;
import com.tencent.moka.mediaplayer.playernative.VideoFrameParams;
import com.tencent.moka.mediaplayer.renderview.IRenderMgr;
import com.tencent.moka.mediaplayer.renderview.VideoRenderView;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.view.PostProcessorParameters.FilterType;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多轨音视频合成器， 以及单轨道音视频合成器入口.
 * 支持多轨道合成预览
 * 单轨道合成预览
 * 单文件播放，合成文件播放，等内容
 */
public class MediaCompositionPlayer implements CompositionPlayer {

    /**
     * Render view shared with playerManager. It delivers frames and size changes to the two
     * listeners below and is cast to VideoRenderView to get the render semaphore; it is null after
     * release.
     */
    private VideoRenderer playerView;

    private Context context;

    /*播放器管理器*/
    private MediaPlayerManager playerManager;

    /*每次合成会话管理器*/
    private ExportController session;

    /*每次合成的 track ids 关联*/
    private List<Integer> trackIds = new ArrayList<>();

    /*外部设置的额外播放参数*/
    private Map<String, String> extraParams;

    /*最后一个尺寸记录*/
    private float lastScale = 1;

    /**
     * Single full-frame target used when the session yields no targets. It is created lazily by
     * initDefaultRenderTarget or updateRenderTarget and is the only entry placed in renderTargets.
     */
    private RenderTarget renderTarget = null;

    /**
     * List handed to the draw calls on the default path; it holds at most renderTarget and is
     * nulled by release.
     */
    private List<RenderTarget> renderTargets = new ArrayList<>();

    /**
     * Last filter applied to the view, so applyFilterType touches the view's filter properties
     * only when the first target's type changes.
     */
    private FilterType filterType = FilterType.NONE;

    /**
     * Semaphore taken from the view for each frame. This class releases it only on the
     * missing-render-manager return and on the exception path.
     */
    private FrameSemaphore renderSem = null;


    /*不需要使用裁剪模式*/
    private boolean needRectUpdate = false;

    /**
     * The manager is built over the same renderer, so manager playback and this class's frame
     * listener both work against one view.
     */
    public MediaCompositionPlayer(Context context, VideoRenderer videoRenderer) {
        this.context = context;
        this.playerView = videoRenderer;

        playerManager = new MediaPlayerManager(context, videoRenderer);

    }

    /**
     * Installed by openInner. Both overloads follow the same order: take the semaphore, look up
     * the session's targets, check the render manager, then draw through VideoRenderManager.
     */
    private VideoRenderer.VideoOutputFrameListener frameListener = new VideoRenderer.VideoOutputFrameListener() {

        // Planar byte-array path. It drops end-of-stream frames before touching the semaphore, and
        // it uses trackIds as openComposition left them, because this overload never refreshes
        // them.
        @Override
        public void onVideoFrameOutput(byte[] data0, byte[] data1, byte[] data2, int width, int height, int linesize0, int linesize1, float mTxRotateX, boolean sideBySide, int dataFormat, int displayMode, long pts, int flag) {
            /* flag 为 256 或 pts 为负表示结束帧 */
            if (flag == 256 || pts < 0) {
                Logger.log("MediaCompositionPlayer.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, this is eof frame");
                return;
            }
            // Re-read from the view on every frame; the cast assumes playerView is a
            // VideoRenderView.
            renderSem = ((VideoRenderView) playerView).getRenderSem();
            if (renderSem == null) {
                Logger.log("MediaCompositionPlayer.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, the  mRenderSem is null");
                return;
            }
            // Blocks until the view's semaphore is free; every exit that follows before a draw
            // releases it again.
            renderSem.acquire();
            List<RenderTarget> targets = null;
            try {
                if (session != null) {
                    // The session is queried with pts divided by 1000, so a pts of 2500000 looks
                    // up time 2500.
                    targets = session.getRenderTargets(pts / 1000, trackIds);
                }
                IRenderMgr renderMgr = playerView.getRenderMgr();
                // Drawing needs the VideoRenderManager API, so a missing or different IRenderMgr
                // skips the frame.
                if (renderMgr == null || !(renderMgr instanceof VideoRenderManager)) {
                    Logger.log("MediaCompositionPlayer.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, : renderMgr is null or not VERenderMgr");

                    renderSem.release();
                    return;
                }
                if (targets == null || targets.size() == 0) {
                    // When there is no session or no target for this time, the frame falls back to
                    // the lazily created full-frame target, whose coordinates may already have
                    // been changed by updateRenderTarget.
                    initDefaultRenderTarget();
                    ((VideoRenderManager) renderMgr).drawFrameWithTargets(data0, data1, data2,
                            width, height, linesize0, linesize1, renderTargets);
                }else {
                    // Only the first target's filter type drives the view-wide filter; filters set
                    // on later targets are not applied here.
                    applyFilterType(targets.get(0).getFilterType());
                    ((VideoRenderManager) renderMgr).drawFrameWithTargets(data0, data1, data2,
                            width, height, linesize0, linesize1, targets);

                }

            } catch (Exception e) {
                // Any exception in lookup or drawing frees the semaphore so later frames are not
                // left waiting.
                e.printStackTrace();
                Logger.log("MediaCompositionPlayer.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, has exception: " + e.toString());
                renderSem.release();
            }
        }

        // Multi-track path. Unlike the byte-array overload, it has no end-of-stream check, and it
        // rebuilds trackIds from the frames' trackID values before each target lookup.
        @Override
        public void onVideoFrameOutput(VideoFrameParams[] videoFrames, boolean forceRenderCurrentSurface, int displayMode, int flag, long pts, int sourceLutFilter) {
            renderSem = ((VideoRenderView) playerView).getRenderSem();
            if (renderSem == null) {
                Logger.log("MediaCompositionPlayer.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, the  mRenderSem is null");
                return;
            }
            renderSem.acquire();

            List<RenderTarget> targets = null;
            try {
                if (session != null) {
                    // Must run before getRenderTargets, which reads trackIds; it replaces the ids
                    // left by openComposition or an earlier frame with the ids present in this
                    // frame set.
                    updateTrackIds(videoFrames);
                    targets = session.getRenderTargets(pts / 1000, trackIds);
                }
                IRenderMgr renderMgr = playerView.getRenderMgr();
                if (renderMgr == null || !(renderMgr instanceof VideoRenderManager)) {
                    Logger.log("MediaCompositionPlayer.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, : renderMgr is null or not VERenderMgr");

                    // As on the byte-array path above, the semaphore is released on this return.
                    renderSem.release();
                    return;
                }
                if (targets == null || targets.size() == 0) {
                    initDefaultRenderTarget();
                    ((VideoRenderManager) renderMgr).drawFrameParams(videoFrames, renderTargets);
                }else {
                    applyFilterType(targets.get(0).getFilterType());

                    ((VideoRenderManager) renderMgr).drawFrameParams(videoFrames, targets);

                }


            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("MediaCompositionPlayer.java", 0, 10, "MediaPlayerMgr", "onVideoOutputFrame, has exception: " + e.toString());
                renderSem.release();
            }
        }

    };

    /**
     * Installed only by openComposition, and it reads the session's width and height as the
     * destination size. needRectUpdate starts false and nothing in this class sets it, so the
     * scale branch is the one taken.
     */
    private VideoRenderer.VideoSizeChangeListener sizeChangeListener = new VideoRenderer.VideoSizeChangeListener() {
        @Override
        public void onVideoSizeChanged(int w, int h, float sar) {

            if (needRectUpdate) {
                // FitCalculator fits the source size and sample aspect ratio into the session's
                // output size; the resulting rect becomes the default target's texture
                // coordinates.
                RectLayoutF rectLayout = FitCalculator.getInstance().getLayout(w, h, sar, session.getWidth(),
                        session.getHeight());
                Logger.log("MediaCompositionPlayer.java", 0, 40, "MediaPlayerMgr",
                        "onVideoSizeChange, : need update rectLayout :" + rectLayout.toString() + ", width:" +
                                w + ", height:" + h + ", dstWidth:" + session.getWidth()
                                + ", dstHeight:" + session.getHeight());

                updateRenderTarget(rectLayout);
            } else {
                // Only a changed scale reaches the view. Because lastScale starts at 1, a first
                // computed scale of 1 makes no view call.
                float scale = FitCalculator.getInstance().getScale(w, h, sar, session.getWidth(),
                        session.getHeight());
                if (scale != lastScale) {
                    Logger.log("MediaCompositionPlayer.java", 0, 40, "MediaPlayerMgr",
                            "onVideoSizeChange, : need scale :" + scale + ", mLastScale:" + lastScale +
                                    ", width:" + w + ", height:" + h + ", dstWidth:" + session.getWidth()
                                    + ", dstHeight:" + session.getHeight());

                    playerView.setScaleRatio(-1, -1, scale);
                    // Recorded after the view call, so repeated size events with the same scale
                    // are ignored.
                    lastScale = scale;
                }

            }

        }
    };

    /**
     * Installs the size listener and seeds trackIds with the first video track's type, so the
     * composition needs at least one video track, then opens a new DefaultExportController.
     * trackIds is not cleared here; without a stop in between, each open appends another id.
     */
    @Override
    public void openComposition(Context context, IMediaComposition composition) {
        playerView.setVideoSizeChangeListener(sizeChangeListener);
        trackIds.add(composition.getVideoTracks().get(0).getTrackType());
        session = new DefaultExportController();
        session.setComposition(composition);
        openInner(context, session);

    }

    /**
     * Opens through a session built from a video clip, an audio clip and mix params. Unlike
     * openComposition, it neither installs the size listener nor adds a track id.
     */
    @Override
    public void openClipPair(Context context, IMediaTrackClip videoTrack, IMediaTrackClip audioTrack, IAudioMixInputParams audioMixParams) {
        session = new DefaultExportController();
        session.setClipPair(videoTrack, audioTrack, audioMixParams);
        openInner(context, session);
    }

    /**
     * Opens one file trimmed to startTime and endTime through a session; buildPlayerInfo then
     * picks the config from the session's getMode().
     */
    @Override
    public void openFile(Context context, String url, long startTime, long endTime) {
        session = new DefaultExportController();
        session.setFile(url, startTime, endTime);
        openInner(context, session);
    }

    /**
     * Bypasses the session: the manager opens the vid directly, and no frame or size listener is
     * installed here.
     */
    @Override
    public void openVideo(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo, String vid, long startTime, long endTime) {
        playerManager.openMediaPlayer(context, userInfo, playerVideoInfo, vid, startTime, endTime);
    }

    /**
     * Hands the vid to playerManager.switchDefinition without creating a session or installing
     * listeners.
     */
    @Override
    public void openUrl(TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo, String vid) {
        playerManager.switchDefinition(userInfo, playerVideoInfo, vid);
    }

    /*播放速率*/

    @Override
    public void setPlaySpeed(float vRate) {
        playerManager.setSpeed(vRate);

    }

    @Override
    public void start() {
        playerManager.start();
    }

    @Override
    public void pause() {
        playerManager.pause();
    }

    /**
     * Stops playback, detaches the listeners and ends the session. trackIds is cleared so a later
     * open starts from an empty list, while the render targets and the view are kept.
     */
    @Override
    public void stop() {
        playerManager.stop();
        detachViewListeners();
        /* clean old data */
        renderSem = null;
        if (session != null) {
            session.release();
            session = null;
        }
        trackIds.clear();

    }

    /**
     * Teardown after which the instance can't be reopened. Beyond what stop does (except resetting
     * renderSem), it releases the manager and nulls playerView, extraParams, the render targets
     * and trackIds.
     */
    @Override
    public void release() {
        playerManager.release();
        detachViewListeners();
        playerView = null;
        if (session != null) {
            session.release();
            session = null;
        }
        if (extraParams != null) {
            extraParams.clear();
            extraParams = null;
        }
        releaseRenderTargets();
        trackIds.clear();
        trackIds = null;
    }

    /**
     * Forwards the int to playerManager.seekTo, so it acts as a seek position.
     */
    @Override
    public void setRenderMode(int position) {
        playerManager.seekTo(position);
    }

    /**
     * Forwards the int as a position to playerManager.seekToAccurate.
     */
    @Override
    public void setScaleMode(int position) {
        playerManager.seekToAccurate(position);
    }

    /**
     * Forwards the int as a position to playerManager.seekToFast.
     */
    @Override
    public void setAudioTrack(int position) {
        playerManager.seekToFast(position);
    }

    /**
     * Inverts the flag, so enabled=true calls setPaused(false); the manager's result is returned
     * unchanged.
     */
    @Override
    public boolean enableAudio(boolean enabled) {
        return playerManager.setPaused(!enabled);
    }

    @Override
    public void setLooping(boolean loopback) {
        playerManager.setLoopback(loopback);
    }

    @Override
    public void setPlayRange(boolean loopback, long min, long max) {
        playerManager.setLoopbackRange(loopback, min, max);
    }

    @Override
    public long getCurrentPosition() {
        return playerManager.getCurrentPosition2();
    }

    @Override
    public boolean isPaused() {
        return playerManager.isPaused();
    }

    @Override
    public boolean isPlaying() {
        return playerManager.isPlaying();
    }

    /**
     * Each listener setter below forwards to a manager method whose name differs from the
     * setter's; the mapping written here is what takes effect, e.g. this InfoListener goes to
     * addInfoCallback.
     */
    @Override
    public void setOnVideoSizeChangedListener(MediaPlayerApi.InfoListener listener) {
        playerManager.addInfoCallback(listener);
    }

    @Override
    public void setOnProgressListener(MediaPlayerApi.CompletionListener listener) {
        playerManager.addNetCallback(listener);
    }

    @Override
    public void setOnSeekListener(MediaPlayerApi.OnSeekListener listener) {
        playerManager.addUserCallback(listener);
    }

    @Override
    public void setOnStateChangeListener(MediaPlayerApi.OnStateChangeListener listener) {
        playerManager.addGestureCallback(listener);
    }

    @Override
    public void setOnErrorListener(MediaPlayerApi.OnErrorListener listener) {
        playerManager.addLoadCallback(listener);
    }

    @Override
    public void setOnCompletionListener(MediaPlayerApi.OnCompletionListener listener) {
        playerManager.addProgressCallback(listener);
    }

    @Override
    public void setOnInfoListener(MediaPlayerApi.FrameListener listener) {
        playerManager.setFrameListener(listener);
    }

    /*设置播放器入口*/

    private void openInner(Context context, ExportController session) {

        // The config is built first, so a map passed to setHeaders before this open is attached to
        // it.
        TVK_PlayerVideoInfo playerInfo = buildPlayerInfo(session);
        // The GL drawing path: the view hands each decoded frame to frameListener, which draws it
        // through the session's render targets. detachViewListeners removes it again.
        if (playerView != null) {
            playerView.setOnVideoOutputFrameListener(frameListener);
        }

        Logger.log("MediaCompositionPlayer.java", 0, 40, "MediaPlayerMgr",
                "open inner - params \n" + session.getOutputPath() + "\n start time :" + session.getStartTime()
                        + "\n end time :" + session.getEndTime());
        // Opens session.getOutputPath() with the session's start and end times and a new empty
        // TVK_UserInfo.
        playerManager.openUrlWithInfo(context, session.getOutputPath(), session.getStartTime(),
                session.getEndTime(), new TVK_UserInfo(), playerInfo);
    }

    /**
     * Maps session.getMode() to player config. Modes 1 to 4 write the same numbered keys (504 and
     * 505 the session size, 503 a helper value from that size, 506 the layer count, the rest
     * fixed) plus playmode video_composition, and differ only in software_play and
     * keep_last_frame. Mode 0 sets only software_play; any other mode leaves the config map empty.
     */
    private TVK_PlayerVideoInfo buildPlayerInfo(ExportController session) {
        TVK_PlayerVideoInfo playerInfo = new TVK_PlayerVideoInfo();
        // 播放器配置参数，以参数编号为键
        Map<Integer, String> playerConfig = new HashMap<Integer, String>();
        // Mode 1 always sets software_play and is the only mode that also sets keep_last_frame.
        if (session.getMode() == 1) {
            playerConfig.put(504, String.valueOf(session.getWidth()));
            playerConfig.put(505, String.valueOf(session.getHeight()));
            playerConfig.put(500, String.valueOf(28));
            playerConfig.put(501, String.valueOf(77));
            playerConfig.put(502, String.valueOf(30));
            playerConfig.put(503, String.valueOf(MediaCompositionHelper.computeForSize(session.getWidth(), session.getHeight())));
            playerConfig.put(506, String.valueOf(session.getLayerCount()));

            playerConfig.put(507, String.valueOf(86018));
            playerConfig.put(508, String.valueOf(1));
            playerConfig.put(509, String.valueOf(32116));
            playerConfig.put(510, String.valueOf(2));
            playerConfig.put(511, String.valueOf(3));
            playerConfig.put(512, String.valueOf(48000));
            playerInfo.putExtraParam("playmode", "video_composition");
            playerInfo.putExtraParam("software_play", Boolean.TRUE.toString());
            playerInfo.putExtraParam("keep_last_frame", Boolean.TRUE.toString());


        } else if (session.getMode() == 2) {
            playerConfig.put(504, String.valueOf(session.getWidth()));
            playerConfig.put(505, String.valueOf(session.getHeight()));
            playerConfig.put(500, String.valueOf(28));
            playerConfig.put(501, String.valueOf(77));
            playerConfig.put(502, String.valueOf(30));
            playerConfig.put(503, String.valueOf(MediaCompositionHelper.computeForSize(session.getWidth(), session.getHeight())));
            playerConfig.put(506, String.valueOf(session.getLayerCount()));

            playerConfig.put(507, String.valueOf(86018));
            playerConfig.put(508, String.valueOf(1));
            playerConfig.put(509, String.valueOf(32116));
            playerConfig.put(510, String.valueOf(2));
            playerConfig.put(511, String.valueOf(3));
            playerConfig.put(512, String.valueOf(48000));
            playerInfo.putExtraParam("playmode", "video_composition");
            // Modes 2 and 4 set software_play only when the session reports isSwapped and the
            // global is_force_soft_when_has_rotation flag is on; the cast assumes a
            // DefaultExportController session.
            if (((DefaultExportController) session).isSwapped() && MediaPlayerConfig.PlayerConfig.is_force_soft_when_has_rotation) {
                playerInfo.putExtraParam("software_play", Boolean.TRUE.toString());
            }

        } else if (session.getMode() == 3) {

            // Mode 3 always sets software_play but not keep_last_frame.
            playerConfig.put(504, String.valueOf(session.getWidth()));
            playerConfig.put(505, String.valueOf(session.getHeight()));
            playerConfig.put(500, String.valueOf(28));
            playerConfig.put(501, String.valueOf(77));
            playerConfig.put(502, String.valueOf(30));
            playerConfig.put(503, String.valueOf(MediaCompositionHelper.computeForSize(session.getWidth(), session.getHeight())));
            playerConfig.put(506, String.valueOf(session.getLayerCount()));

            playerConfig.put(507, String.valueOf(86018));
            playerConfig.put(508, String.valueOf(1));
            playerConfig.put(509, String.valueOf(32116));
            playerConfig.put(510, String.valueOf(2));
            playerConfig.put(511, String.valueOf(3));
            playerConfig.put(512, String.valueOf(48000));
            playerInfo.putExtraParam("playmode", "video_composition");
            playerInfo.putExtraParam("software_play", Boolean.TRUE.toString());

        } else if (session.getMode() == 4) {

            playerConfig.put(504, String.valueOf(session.getWidth()));
            playerConfig.put(505, String.valueOf(session.getHeight()));
            playerConfig.put(500, String.valueOf(28));
            playerConfig.put(501, String.valueOf(77));
            playerConfig.put(502, String.valueOf(30));
            playerConfig.put(503, String.valueOf(MediaCompositionHelper.computeForSize(session.getWidth(), session.getHeight())));
            playerConfig.put(506, String.valueOf(session.getLayerCount()));

            playerConfig.put(507, String.valueOf(86018));
            playerConfig.put(508, String.valueOf(1));
            playerConfig.put(509, String.valueOf(32116));
            playerConfig.put(510, String.valueOf(2));
            playerConfig.put(511, String.valueOf(3));
            playerConfig.put(512, String.valueOf(48000));
            playerInfo.putExtraParam("playmode", "video_composition");
            if (((DefaultExportController) session).isSwapped() && MediaPlayerConfig.PlayerConfig.is_force_soft_when_has_rotation) {
                playerInfo.putExtraParam("software_play", Boolean.TRUE.toString());
            }

        }else if(session.getMode() == 0){
            // Mode 0 writes no numbered config, only software_play.
            playerInfo.putExtraParam("software_play", Boolean.TRUE.toString());
        }

        playerInfo.setPlayerConfigMap(playerConfig);
        // The map set by setHeaders is passed in; a new empty map is used when none was set.
        playerInfo.setExtraParams(extraParams == null ? new HashMap<String, String>() : extraParams);

        return playerInfo;
    }

    /**
     * 单画面渲染时候，默认使用此种模式
     */
    private void initDefaultRenderTarget(){

        // Built once and reused: default texture coordinates, no filter, attached under a null
        // key, and made the only entry of renderTargets. If updateRenderTarget created the target
        // first, its rect coordinates are kept.
        if(renderTarget == null){
            renderTarget = new RenderTarget();
            QuadTargetAttribute targetAttribute = new QuadTargetAttribute();
            QuadTargetAttribute.TexCoords texCoords = TexCoordFactory.defaultCoords();
            renderTarget.setFilterType(FilterType.NONE);

            targetAttribute.setSourceCoords(texCoords);
            renderTarget.attachAttribute(null , targetAttribute);
            renderTargets.clear();
            renderTargets.add(renderTarget);

        }
        // Runs on every call, not only on creation, so once per frame on the default path.
        renderTarget.startRendering();
    }


    /**
     * Creates the default target from the rect if needed; otherwise it attaches a fresh attribute
     * with the rect coordinates to the existing target. renderTargets is untouched in that branch
     * because it already holds this same object.
     */
    private void updateRenderTarget(RectLayoutF rect){
        if(renderTarget == null){
            renderTarget = new RenderTarget();
            QuadTargetAttribute targetAttribute = new QuadTargetAttribute();
            QuadTargetAttribute.TexCoords texCoords = TexCoordFactory.fromRect(rect);
            renderTarget.setFilterType(FilterType.NONE);

            targetAttribute.setSourceCoords(texCoords);
            renderTarget.attachAttribute(null , targetAttribute);
            renderTargets.clear();
            renderTargets.add(renderTarget);

        }else {
            QuadTargetAttribute targetAttribute = new QuadTargetAttribute();
            QuadTargetAttribute.TexCoords texCoords = TexCoordFactory.fromRect(rect);
            renderTarget.setFilterType(FilterType.NONE);
            targetAttribute.setSourceCoords(texCoords);
            renderTarget.attachAttribute(null , targetAttribute);
        }
    }

    /*释放渲染资源*/
    private void releaseRenderTargets(){
        // Nulls both fields. release calls this after detaching the frame listener, which is what
        // reads renderTargets on the draw path.
        if(renderTargets != null){
            renderTargets.clear();
        }
        renderTarget = null;
        renderTargets = null;

    }

    /**
     * Stored as the same map object, not copied. buildPlayerInfo reads it at the next open, and
     * release clears that caller's map.
     */
    @Override
    public void setHeaders(Map<String, String> params) {
        extraParams = params;
    }

    /**
     * Skips the view when the type is unchanged. filterType is recorded only after both setters
     * succeed, so a failed attempt is tried again on the next frame.
     */
    private void applyFilterType(FilterType type) {
        if (playerView != null && this.filterType != type) {
            try {
                playerView.getFilterRenderProperties().setFilterType(type);
                playerView.getFilterRenderProperties().setFilterIntensity(0.0F, type.getValue());
                this.filterType = type;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing first means a null or empty frame array leaves trackIds empty rather than stale;
     * the ids keep frame order and duplicates.
     */
    private void updateTrackIds(VideoFrameParams[] videoFrames) {
        trackIds.clear();
        if(videoFrames == null || videoFrames.length == 0){
            return;
        }

        for (int i = 0; i < videoFrames.length; i++) {
            trackIds.add(videoFrames[i].trackID);
        }

    }


    /**
     * Marks the view stopped and removes both listeners so no further frame or size callbacks
     * reach this player; it does nothing once release has nulled the view.
     */
    private void detachViewListeners() {
        if(playerView != null){
            playerView.setStopped(true);
            playerView.setVideoSizeChangeListener(null);
            playerView.setOnVideoOutputFrameListener(null);
        }
    }

}
