/*
 * Runs a software-decoded player on top of BasePlayer. initDecoder configures the decoder and
 * renderer and may start decoding at once; the onVideoData callbacks turn decoded frames into
 * renderer calls; onEvent turns decoder events into player state changes and then passes them to
 * the listener. videoWidth, videoHeight and the current renderer are shared by these paths: frames
 * and size events overwrite the size, and applyVideoSize pushes it to whichever renderer is
 * current. Frames are dropped while the state says nothing should be drawn. Stop and error codes
 * set STOPPED and release the decoder before notifying the listener, while completion codes 1 and
 * 81 notify first.
 */
package com.tencent.moka.mediaplayer.player;

import android.content.Context;

import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.moka.mediaplayer.playernative.VideoFrameParams;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

/**
 * Media Player
 *
 */

public class SoftwareDecodeMediaPlayer extends BasePlayer{

    /**
     * Incremented for each frame that passes the state checks in either onVideoData overload and
     * never reset, so event 101 fires only for the first such frame of this instance.
     */
    private int frameCount = 0;
    /**
     * Kept apart from frameCount so extra frames never trigger the first-frame event.
     */
    private int extraFrameCount = 0;
    /**
     * Read from integer properties 48 and 49 in initDecoder when a renderer exists, otherwise left
     * at 0; both are passed unchanged with every render call.
     */
    private int renderOptionX = 0;
    private int renderOptionY = 0;

    public SoftwareDecodeMediaPlayer(Context context, int decodeMode, VideoRenderer view, DecoderPlayer.DecoderCallback listener, int width, int height, long playerId) {
        // playerId is narrowed to int for the base constructor, so values outside the int range
        // wrap.
        super(context, (int) playerId, listener, 0, 0, decodeMode);
        videoWidth = width;
        videoHeight = height;

        videoRenderer = view;
    }

    @Override
    public int initDecoder() {
        Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr","initDecoder ");

        try {
            if(videoRenderer != null) {
                // Render type 3 is set here, and updateVideoView sets the same type on any
                // replacement view.
                videoRenderer.setRenderType(3);
                videoRenderer.getViewWidth();
                videoRenderer.getViewHeight();
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }

        // 设置soft decoder
        if (MediaPlayerConfig.PlayerConfig.is_use_soft_decode_mode_old) {
            // The configuration flag picks one of two value pairs for extra parameters 54 and 55;
            // either pair is set before super.initDecoder runs.
            mDecPlayer.setExtraParameters(mNativeCallback, 54, 5, 0, 0);
            mDecPlayer.setExtraParameters(mNativeCallback, 55, 11, 0, 0);
        } else {
            mDecPlayer.setExtraParameters(mNativeCallback, 54, 1, 0, 0);
            mDecPlayer.setExtraParameters(mNativeCallback, 55, 7, 0, 0);
        }

        if(videoRenderer != null) {
            renderOptionX = getIntProperty(48);
            renderOptionY = getIntProperty(49);
        }

        // Applies the size given to the constructor; nothing happens while either dimension is 0.
        applyVideoSize();

        super.initDecoder();

        // 直接启动播放
        decoderInitialized = true;
        try {
            // decoderInitialized is set just before this check, so a start requested before
            // initialization is carried out here; a failure in startDecoding is logged, not
            // rethrown.
            if(startWhenReady) {
                startDecoding();
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }

        // Returns 1 in every case, because exceptions above are caught and logged.
        return 1;
    }
    
    private void applyVideoSize() {
        // Nothing happens while either dimension is 0 or there is no renderer, so an early call
        // has no effect.
        if(videoWidth != 0 && videoHeight != 0 && videoRenderer != null) {
            // Property 39 is compared with 90, 180 and 270 and passed to setDegree. Example: a
            // 1920x1080 video with 90 gives setDegree(90) and setVideoSize(1080, 1920).
            int degree = getIntProperty(39);
            if (degree == 90 || degree == 270) {

                videoRenderer.setDegree(degree);
                videoRenderer.setVideoSize(videoHeight, videoWidth);

            } else if(degree == 180) {

                videoRenderer.setDegree(degree);
                videoRenderer.setVideoSize(videoWidth, videoHeight);

            } else {

                // Any other value, including 0, sets only the size and leaves the renderer's
                // earlier degree as it was.
                videoRenderer.setVideoSize(videoWidth, videoHeight);
            }
        }
    }

    @Override
    public void updateVideoView(VideoRenderer dispView) {
        Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr","updateVideoView, dispView is null: " + (dispView == null));
        VideoRenderer tempView = videoRenderer;
        // The new view replaces the old one even when null; later frames are then still counted
        // and reported, but not drawn.
        videoRenderer = dispView;
        try {
            if (videoRenderer != null) {
                videoRenderer.setRenderType(3);
                // Gives the replacement view the same render type and the latest frame size.
                applyVideoSize();
            }
        } catch (Exception e) {
            Logger.logException("MediaPlayerMgr", e);
        }
    }

    @Override
    public void startDecoding() throws Exception {
        super.startDecoding();
    }

    @Override
    public void onVideoData(byte yPic[], byte uPic[], byte vPic[], int dataStride, int uvStride, int width, int height, int firstTimeStamp, long timeStamp, int reserved1) {
        // Frames are dropped before playback starts, while paused and after stop, without touching
        // frameCount or the size. PAUSED_SEEKING is not in this list, so this overload still
        // renders during a paused seek.
        if (mPlayerState == PlayerState.IDLE
                || mPlayerState == PlayerState.INITIALIZED
                || mPlayerState == PlayerState.PREPARING
                || mPlayerState == PlayerState.PREPARED
                || mPlayerState == PlayerState.PAUSED
                || mPlayerState == PlayerState.STOPPED) {
            Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr","onVideoData, picture cannot render because state error : " + mPlayerState);
            return;
        }

        // Here the listener hears of the frame before event 101; the frame-array overload raises
        // event 101 first.
        listener.onVideoFrame(timeStamp);

        if(frameCount == 0) {
            listener.onEvent(101, null, getCurrentPosition(), 0);
        }

        ++frameCount;

        // The size follows each frame, so a later applyVideoSize uses the latest decoded
        // dimensions.
        videoWidth  = width;
        videoHeight = height;
        if(videoRenderer != null) {
            try {
                // Render errors are caught per frame, so one failing frame does not end the
                // callback.
                videoRenderer.renderByteArrayFrame(yPic, uPic, vPic, dataStride, uvStride, width, height, firstTimeStamp, false, renderOptionX, renderOptionY, timeStamp, reserved1);
            } catch(Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        }
    }

    @Override
    public void onVideoData(VideoFrameParams[] frameParams, long timeStamp, int reserved1) {
        // Same state filter as the planar overload, plus PAUSED_SEEKING.
        if (mPlayerState == PlayerState.IDLE
                || mPlayerState == PlayerState.INITIALIZED
                || mPlayerState == PlayerState.PREPARING
                || mPlayerState == PlayerState.PREPARED
                || mPlayerState == PlayerState.PAUSED
                || mPlayerState == PlayerState.PAUSED_SEEKING
                || mPlayerState == PlayerState.STOPPED) {
            Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr","onVideoData, picture cannot render because state error : " + mPlayerState);
            return;
        }

        // Null or empty arrays are dropped after the state check and before any counter or
        // listener call.
        if(frameParams == null || frameParams.length == 0) {
            Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr","onVideoData, video frameParams is invalid ");
            return;
        }

        if(frameCount == 0) {
            listener.onEvent(101, null, getCurrentPosition(), 0);
        }

        listener.onVideoFrame(timeStamp);

        ++frameCount;
        // Only the first entry's destination size is stored, even when several frame parameters
        // are rendered.
        videoWidth  = frameParams[0].dstWidth;
        videoHeight = frameParams[0].dstHeight;
        if(videoRenderer != null) {
            try {
                videoRenderer.renderFrames(frameParams, false, renderOptionX, renderOptionY, timeStamp, reserved1);
            } catch(Exception e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        }
    }

    @Override
    public void onExtraVideoData(byte yPic[], byte uPic[], byte vPic[], int dataStride, int uvStride, int width, int height) {
        // A looser filter than onVideoData: extra frames are skipped only in IDLE, INITIALIZED and
        // STOPPED, so they still render while preparing or paused.
        if (mPlayerState == PlayerState.IDLE
                || mPlayerState == PlayerState.INITIALIZED
                || mPlayerState == PlayerState.STOPPED) {
            Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr","onExtraVideoData,picture cannot render because state error : " + mPlayerState);
            return;
        }

        Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr","onExtraVideoData,  receive one frame");
        // Extra frames get no listener call and no first-frame event.
        ++extraFrameCount;

        videoWidth  = width;
        videoHeight = height;
        if(videoRenderer != null) {
            try{
                // Timestamps and the reserved value are passed as 0.
                videoRenderer.renderByteArrayFrame(yPic, uPic, vPic, dataStride, uvStride, width, height, 0, false, renderOptionX, renderOptionY, 0, 0);
            }catch (Exception e){
                Logger.logException("MediaPlayerMgr", e);
            }
        }
    }

    @Override
    public void onEvent(int event, byte[] data, long arg1, long arg2) {

        // Each case may update mPlayerState and then forward its code to the listener. arg1 and
        // arg2 always pass through unchanged, while data is forwarded by some cases and replaced
        // with null by others.
        switch(event) {

            case 0:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_PREPARED");

                // Accepted only while PREPARING; in any other state the event is logged and never
                // reaches the listener.
                if(PlayerState.PREPARING != mPlayerState) {
                    Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_PREPARED state error : " + mPlayerState);
                    return;
                }

                mPlayerState = PlayerState.PREPARED;

                // Here arg1 and arg2 are stored as the video width and height, narrowed to int.
                videoWidth = (int)arg1;
                videoHeight = (int)arg2;

                if(listener != null) {
                    listener.onEvent(0, null, arg1, arg2);
                }

                break;
            case 2:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_SEEK_COMPLETED");

                // Seek completion returns the player to the state it seeked from (STARTED_SEEKING
                // to STARTED, PAUSED_SEEKING to PAUSED) and is ignored outside a seek.
                if(mPlayerState != PlayerState.STARTED_SEEKING && mPlayerState != PlayerState.PAUSED_SEEKING) {
                    Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_SEEK_COMPLETED state error : " + mPlayerState);
                    return;
                }

                if(mPlayerState == PlayerState.STARTED_SEEKING) {
                    mPlayerState = PlayerState.STARTED;
                }else if(mPlayerState == PlayerState.PAUSED_SEEKING) {
                    mPlayerState = PlayerState.PAUSED;
                }

                if(listener != null) {
                    listener.onEvent(2, null, arg1, arg2);
                }

                break;

            // The new size is stored and forwarded with no state check and no applyVideoSize call,
            // so the renderer is not resized here.
            case 3:
                videoWidth = (int)arg1;
                videoHeight = (int)arg2;

                if(listener != null) {
                    listener.onEvent(3, null, arg1, arg2);
                }

                break;
            case 1:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_COMPLETED");

                // The STOPPED check makes completion run once: the listener is told first, then
                // onPlaybackCompleted runs, then the decoder is released. A repeat event is
                // ignored.
                if(PlayerState.STOPPED != mPlayerState) {
                    mPlayerState = PlayerState.STOPPED;
                    if(listener != null) {
                        listener.onEvent(1, null, arg1, arg2);
                    }
                    onPlaybackCompleted();
                    releaseDecoder();
                }
                break;
            case 10:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_COMPLETED");

                // Unlike code 1, the decoder is released before the listener is notified, and
                // onPlaybackCompleted is not called.
                if(PlayerState.STOPPED != mPlayerState) {
                    mPlayerState = PlayerState.STOPPED;
                    releaseDecoder();
                    if(listener != null) {
                        listener.onEvent(10, null, arg1, arg2);
                    }
                }
                break;
            case 8:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_NOMORE_DATA ");

                // Codes 8 through 21 in the cases below only forward to the listener, with no
                // state change; 8, 6, 7, 15, 16 and 17 send null data, and the rest send the
                // received data.
                if(listener != null) {
                    listener.onEvent(8, null, arg1, arg2);
                }
                break;

            case 6:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_START_BUFFERING ");

                if(listener != null) {
                    listener.onEvent(6, null, arg1, arg2);
                }
                break;
            case 7:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_ENDOF_BUFFERING ");

                if(listener != null) {
                    listener.onEvent(7, null, arg1, arg2);
                }
                break;

            case 11:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_SWITCH_URL ");

                if(listener != null) {
                    listener.onEvent(11, data, arg1, arg2);
                }
                break;

            case 9:
                if(listener != null) {
                    listener.onEvent(9, data, arg1, arg2);
                }
                break;
            case 13:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_SUB_FINISH ");

                if(listener != null) {
                    listener.onEvent(13, data, arg1, arg2);
                }
                break;
            case 14:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_SUB_ERROR ");

                if(listener != null) {
                    listener.onEvent(14, data, arg1, arg2);
                }
                break;
            case 15:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_SKIP_LOTS_OF_FRAMES ");

                if(listener != null) {
                    listener.onEvent(15, null, arg1, arg2);
                }
                break;
            case 16:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_READY_SWITCH_DEF ");

                if(listener != null) {
                    listener.onEvent(16, null, arg1, arg2);
                }
                break;
            case 17:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_CHANGED_SWITCH_DEF ");

                if(listener != null) {
                    listener.onEvent(17, null, arg1, arg2);
                }
                break;

            case 12:
                if(listener != null)
                    listener.onEvent(12, data, arg1, arg2);
                break;
            case 18:
                if(listener != null) {
                    listener.onEvent(18, data, arg1, arg2);
                }
                break;
            case 19:
                if(listener != null) {
                    listener.onEvent(19, data, arg1, arg2);
                }
                break;
            case 20:
                if(listener != null) {
                    listener.onEvent(20, data, arg1, arg2);
                }
                break;
            case 21:
                if(listener != null) {
                    listener.onEvent(21, data, arg1, arg2);
                }
                break;

            case 22:
                // Code 22 is consumed here and never reaches the listener, unlike unlisted codes,
                // which fall to default.
                break;

            case 50:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_ERR_UNKNOW ");

                // Stops whatever the current state; codes 51 and 53 below act only while
                // PREPARING.
                mPlayerState = PlayerState.STOPPED;
                releaseDecoder();
                if(listener != null) {
                    listener.onEvent(50, null, arg1, arg2);
                }
                break;
            case 51:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_URL_ERROR ");
                // In any state other than PREPARING, this event is logged and dropped.
                if(PlayerState.PREPARING != mPlayerState) {
                    Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_URL_ERROR state error : " + mPlayerState);
                    return;
                }
                mPlayerState = PlayerState.STOPPED;
                releaseDecoder();
                if(listener != null) {
                    listener.onEvent(51, null, arg1, arg2);
                }
                break;
            case 52:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_NET_ERROR ");

                mPlayerState = PlayerState.STOPPED;
                releaseDecoder();
                if(listener != null) {
                    listener.onEvent(52, null, arg1, arg2);
                }
                break;
            case 53:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_OPEN_FAILED ");

                if(PlayerState.PREPARING != mPlayerState) {
                    Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_OPEN_FAILED state error : " + mPlayerState);
                    return;
                }
                mPlayerState = PlayerState.STOPPED;
                releaseDecoder();
                if(listener != null) {
                    listener.onEvent(53, null, arg1, arg2);
                }
                break;
            case 54:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_ERR_TIMEOUT ");

                mPlayerState = PlayerState.STOPPED;
                releaseDecoder();
                if(listener != null) {
                    listener.onEvent(54, null, arg1, arg2);
                }
                break;
            case 55:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_HW_DEC_FAIL ");

                // Code 55 releases the decoder but neither changes mPlayerState nor notifies the
                // listener.
                releaseDecoder();
                break;
            case 56:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_STREAM_ERR ");

                mPlayerState = PlayerState.STOPPED;
                releaseDecoder();
                if(listener != null) {
                    listener.onEvent(56, null, arg1, arg2);
                }
                break;

            case 81:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle Encoder_MSG_Completed");

                // Same as code 1: it runs once, notifying the listener before onPlaybackCompleted
                // and release.
                if(PlayerState.STOPPED != mPlayerState) {
                    mPlayerState = PlayerState.STOPPED;
                    if(listener != null) {
                        listener.onEvent(81, null, arg1, arg2);
                    }
                    onPlaybackCompleted();
                    releaseDecoder();
                }

                break;

            case 82:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle Encoder_MSG_Cancelled");

                if(listener != null) {
                    listener.onEvent(82, null, arg1, arg2);
                }

                break;

            case 83:
                Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle Encoder_MSG_OnPrepared");

                // Same as code 0: PREPARING becomes PREPARED, and arg1 and arg2 are stored as the
                // size.
                if(PlayerState.PREPARING != mPlayerState) {
                    Logger.log("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle Encoder_MSG_OnPrepared state error : " + mPlayerState);
                    return;
                }

                mPlayerState = PlayerState.PREPARED;

                videoWidth = (int)arg1;
                videoHeight = (int)arg2;

                if(listener != null) {
                    listener.onEvent(83, null, arg1, arg2);
                }

                break;

            case 130:
            case 131:
            case 132:
            case 133:
            case 150:
            case 151:
            case 152:
            case 153:
            case 154:
            case 155:
                // These codes share one path: STOPPED, decoder released, then the original code
                // and data forwarded.
                Logger.log("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle encoder error msg ");
                mPlayerState = PlayerState.STOPPED;
                releaseDecoder();
                if(listener != null) {
                    listener.onEvent(event, data, arg1, arg2);
                }
                break;

            default:
                if(listener != null) {
                    // Unlisted codes pass straight through with their data and no state change.
                    listener.onEvent(event, data, arg1, arg2);
                }
                break;
        }
    }
}
