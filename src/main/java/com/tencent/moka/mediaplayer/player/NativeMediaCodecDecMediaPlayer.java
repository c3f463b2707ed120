/*
 * Drives hardware decoding through a native wrapper. It hands that wrapper a rendering Surface
 * taken from a VideoRenderer, pushes device capability parameters to it, and turns native events
 * into player state changes and listener callbacks. initDecoder resolves the surface, sends codec,
 * memory and API-level parameters, sizes the renderer, then initializes and optionally starts the
 * base decoder. updateVideoView swaps the surface mid-play by stopping and restarting a running
 * decoder. mVideoWidth and mVideoHeight are written by the prepared and size-change events and
 * read by both setup paths, while mOwnSurface holds a Surface this class built so it can be
 * released when replaced.
 */
package com.tencent.moka.mediaplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

public class NativeMediaCodecDecMediaPlayer extends BasePlayer {
	/**
	 * Value returned by initDecoder when setup gets past every check; supplied by the caller
	 * through the constructor.
	 */
	private int successResult;
	/**
	 * Surface built here from a SurfaceTexture, kept so updateVideoView can release it once a
	 * different surface takes over.
	 */
	private Surface mOwnSurface;
	
	public NativeMediaCodecDecMediaPlayer(Context context, int playerId, VideoRenderer videoRenderer, DecoderPlayer.DecoderCallback listener,
			int startPos, int skipEndTime, int successResult, long waitForVideoRenderTime) {
		super(context, playerId, listener, startPos, skipEndTime,waitForVideoRenderTime);
		mVideoRenderer = videoRenderer;
		this.successResult=successResult;
	}

	private int checkCodecSupport() {
		int deviceSupport = 0;
		// Returns 0 before Jelly Bean or when the pixel count is below 76800; for example 176x144
		// gives 25344 and returns 0, while 320x240 gives exactly 76800 and goes on to the codec
		// check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || mVideoWidth * mVideoHeight < 240 * 320) {
			return deviceSupport;
		}

		String name = null;
		// codec type: 1 = AVC, 3 = HEVC
		switch (mNativeWrapper.getIntParam(mPlayerId, 9)) {
		case 1:
			name = "video/avc";
			break;
		case 3:
			name = "video/hevc";
			break;
		default:
			break;
		}
		// A codec type other than 1 or 3 leaves name null, which counts as supported without
		// querying CodecCapability; only a named codec that fails at this size yields 0.
		if (TextUtils.isEmpty(name) || CodecCapability.isSupported(name, true, mVideoWidth, mVideoHeight)) {
			deviceSupport = 1;
		}else{
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 20, "MediaPlayerMgr", "This device is not support " + name+" "+mVideoWidth+"x"+mVideoHeight+" !");
		}
		return deviceSupport;
	}

	/**
	 * Returns 2 for every codec type except 3, where it returns 0 if NetworkUtil's total memory is
	 * below the memory required for the current video size.
	 */
	private int getMemoryDecodeMode() {

		int deviceSupport = 2;
		int codecType = mNativeWrapper.getIntParam(mPlayerId, 9);
		if (codecType == 3) {
			long canUseMemory = NetworkUtil.getTotalMemory();
			long needMemory = NetworkUtil.getRequiredMemory(mVideoWidth, mVideoHeight);

			if (canUseMemory < needMemory) {
				deviceSupport = 0;
			}
		}
		return deviceSupport;
	}

	/**
	 * Returns -7 when there is no renderer or no valid surface, -3 if querying the renderer
	 * throws, and otherwise successResult. The surface is handed to native before any extra
	 * parameter is sent.
	 */
	@Override
	public int initDecoder() {
		int result = 0;
		int viewWidth;
		int viewHeight;
		Surface the=null;
		if (mVideoRenderer == null) {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "initDecoder view is null ");
			return -7;
		}
		try {
			mVideoRenderer.setRenderType(2);
			viewWidth = mVideoRenderer.getViewWidth();
			viewHeight = mVideoRenderer.getViewHeight();
			Object renderObj = mVideoRenderer.getRenderObject();
			// A SurfaceHolder gives up its own surface; a SurfaceTexture is wrapped in a new
			// Surface (only above Ice Cream Sandwich) that is recorded in mOwnSurface; a plain
			// Surface is used directly; anything else leaves null, which the check below rejects.
			if (renderObj != null && renderObj instanceof SurfaceHolder) {
				the = ((SurfaceHolder) renderObj).getSurface();
			} else if (renderObj != null && renderObj instanceof SurfaceTexture && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					the = mOwnSurface = new Surface((SurfaceTexture) renderObj);
			} else if (renderObj != null && renderObj instanceof Surface) {
				the = (Surface) renderObj;
			} else {
				the = null;
			}
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
			return -3;
		}
		Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
				"initDecoder width: " + mVideoWidth + ", height: " + mVideoHeight + ", viewWidth: " + viewWidth + ", viewHeight: "
				+ viewHeight);

		// Rejecting here means no native parameter has been set for this attempt.
		if (the == null || !the.isValid()) {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "surface is invalid");
			return -7;
		}
		mNativeWrapper.setVideoSurface(mPlayerId, the);
		mNativeWrapper.setExtraParameters(mPlayerId, 54, 2, 0, 0);
		if(MediaPlayerConfig.PlayerConfig.is_use_soft_decode_mode_old)
			mNativeWrapper.setExtraParameters(mPlayerId, 55, 11, 0, 0);
		else
			mNativeWrapper.setExtraParameters(mPlayerId, 55, 7, 0, 0);
		
		int api_level = 0;
		int deviceSupport = 0;
		int memorySupport = 0;
		// api_level is read first, so it survives a later exception; whichever probe values were
		// not yet computed stay 0 and are still sent below.
		try {
			api_level = Build.VERSION.SDK_INT;
			deviceSupport = checkCodecSupport();
			memorySupport = getMemoryDecodeMode();
		} catch (Exception e) {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "get API_level failed !!" + e.toString());
		}
		mNativeWrapper.setExtraParameters(mPlayerId, 58, api_level, 0, 0);
		mNativeWrapper.setExtraParameters(mPlayerId, 61, memorySupport, 0, 0);
		mNativeWrapper.setExtraParameters(mPlayerId, 60, deviceSupport, 0, 0);
		
		// Parameter 59 is the frame pixel count, for example 1920x1080 sends 2073600. It is sent
		// when the config flag is set, or otherwise only on one specific device model.
		if (MediaPlayerConfig.PlayerConfig.mediacodec_set_input_buffer_size) {
			mNativeWrapper.setExtraParameters(mPlayerId, 59,
					mVideoWidth * mVideoHeight, 0, 0);
		} else { 

			if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.equals("vivo X5L")) {
				mNativeWrapper.setExtraParameters(mPlayerId, 59,
						mVideoWidth * mVideoHeight, 0, 0);
			}
		}

		if (mVideoRenderer != null) {
			// The viewport from options 48 and 49 is applied only when both are nonzero.
			int viewportWidth = getOptionValue(48);
			int viewportHeight = getOptionValue(49);
			if (viewportWidth != 0 && viewportHeight != 0)
				mVideoRenderer.setViewport(viewportWidth, viewportHeight);
		}
		
		if (mVideoRenderer != null) {
			// On M and later a rotation of 90 or 270 swaps the size handed to the renderer, so
			// 1920x1080 rotated 90 becomes setVideoSize(1080, 1920). Before M the size stays
			// unswapped and any positive rotation goes to setDegree instead.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				int rotation=getOptionValue(39);
				if (rotation==90||rotation==270) {
					mVideoRenderer.setVideoSize(mVideoHeight, mVideoWidth);
				} else {
					mVideoRenderer.setVideoSize(mVideoWidth, mVideoHeight);
				}
			}else {
				int rotation = getOptionValue(39);
				if (rotation > 0)
					mVideoRenderer.setDegree(rotation);
				mVideoRenderer.setVideoSize(mVideoWidth, mVideoHeight);
			}
		}
		// The base initDecoder result is not used. mInitialized is set before a deferred start so
		// startDecoder sees the decoder as initialized, and a start failure is only logged, so
		// successResult is still returned.
		super.initDecoder();
		result = this.successResult;
		mInitialized = true;
		try {
			if (mStartOnInit) {
				startDecoder();
			}
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
		return result;
	}

	@Override
	public void updateVideoView(VideoRenderer dispView) {
		// isReload records that a running decoder was stopped here, so it can be restarted once
		// the new surface is set.
		boolean isReload = false;
		Surface the=null;
		Surface created = null;
		Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "updateVideoView, dispView is null: " + (dispView == null));
		mVideoRenderer = dispView;
		try {
			// A running decoder is stopped before its surface changes; a null dispView skips the
			// stop and leads to native receiving a null surface.
			if (mVideoRenderer != null && super.isDecoderRunning()) {
				super.stopDecoder();
				isReload = true;
			}
			if (mVideoRenderer != null) {

				mVideoRenderer.setRenderType(2);
				Object renderObj = mVideoRenderer.getRenderObject();
				if (renderObj != null && renderObj instanceof SurfaceHolder) {
					the = ((SurfaceHolder) renderObj).getSurface();
				} else if (renderObj != null && renderObj instanceof SurfaceTexture){
					the = created = new Surface((SurfaceTexture) renderObj);
				} else if (renderObj != null && renderObj instanceof Surface) {
					the = (Surface) renderObj;
				} else {
					the = null;
				}

				Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "About to change display view!! surface is null:" + (the==null));

				if (mVideoWidth != 0 && mVideoHeight != 0) {
					mVideoRenderer.setVideoSize(mVideoWidth, mVideoHeight);
				}
				// An invalid surface is only logged and is still passed to native below.
				if (the!=null && !the.isValid()) {
					Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "mVideoSurface is invalid");
				}
			}
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
			// Returning here skips setting the surface, restarting the decoder and updating
			// mOwnSurface.
			return;
		}
		if (the != null && dispView != null) {
			mNativeWrapper.setVideoSurface(mPlayerId, the);

			if (mVideoRenderer != null && isReload) {
				try {
					super.startDecoder();
				} catch (Exception e) {
					Logger.logException("MediaPlayerMgr", e);
				}
			}
		} else {

			// Reached when either the surface or dispView is null; native is detached from any
			// surface, and a decoder stopped above is still restarted.
			mNativeWrapper.setVideoSurface(mPlayerId, null);
			if (isReload) {
				try {
					super.startDecoder();
				} catch (Exception e) {
					Logger.logException("MediaPlayerMgr", e);
				}
			}
		}
		// The previously owned surface is released unless it is the one now in use. mOwnSurface
		// then becomes created, which is null when the new surface came from a holder or a plain
		// Surface.
		if (mOwnSurface != null && mOwnSurface != the) {
			mOwnSurface.release();
		}
		mOwnSurface = created;
	}

	/**
	 * Most cases log, update state, may release the decoder, and forward the same code to the
	 * listener. Only codes 9, 11, 12, 13, 14, 18, 19, the encoder errors and the default forward
	 * the arg2 payload; the rest pass null.
	 */
	@Override
	public void onEvent(int arg1, byte[] arg2, long arg3, long arg4) {
		switch (arg1) {
		case 0: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_PREPARED");
			// A prepared event outside PREPARING is dropped without reaching the listener; arg3
			// and arg4 carry the video width and height.
			if (PlayerState.PREPARING != mPlayerState) {
				Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_PREPARED state error : " + mPlayerState);
				return;
			}
			mPlayerState = PlayerState.PREPARED;
			mVideoWidth = (int) arg3;
			mVideoHeight = (int) arg4;
			if (mPlayerListener != null)
				mPlayerListener.onEvent(0, null, arg3, arg4);
		}
			break;
		case 1: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_COMPLETED");
			// Completion acts only once: a repeat while already STOPPED neither releases again nor
			// notifies.
			if (PlayerState.STOPPED != mPlayerState) {
				mPlayerState = PlayerState.STOPPED;
				this.releaseDecoder(); 
				if (mPlayerListener != null) {
					mPlayerListener.onEvent(1, null, arg3, arg4);
				}
			}
		}
			break;
		case 50: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_ERR_UNKNOW ");
			// This error stops and releases whatever the current state, as do codes 52, 54 and 56.
			mPlayerState = PlayerState.STOPPED;
			this.releaseDecoder(); 
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(50, null, arg3, arg4);
			}
		}
			break;
		case 51: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_URL_ERROR ");
			// URL errors, like open failures (53), are honoured only while PREPARING and are
			// dropped otherwise.
			if (mPlayerState != PlayerState.PREPARING) {
				Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_URL_ERROR state error : "
						+ mPlayerState);
				return;
			}
			mPlayerState = PlayerState.STOPPED;
			this.releaseDecoder(); 
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(51, null, arg3, arg4);
			}
		}
			break;
		case 60: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_DECODER_FAIL_OPEN ");
			// Decoder-open failure is only forwarded; state and decoder are left as they are.
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(60, null, arg3, arg4);
			}
		}
			break;
		case 52: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_NET_ERROR ");
			mPlayerState = PlayerState.STOPPED;
			this.releaseDecoder(); 
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(52, null, arg3, arg4);
			}
		}
			break;
		case 56: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_STREAM_ERR ");
			mPlayerState = PlayerState.STOPPED;
			this.releaseDecoder(); 
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(56, null, arg3, arg4);
			}
		}
			break;
		case 53: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_OPEN_FAILED ");
			if (mPlayerState != PlayerState.PREPARING) {
				Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_OPEN_FAILED state error : "
						+ mPlayerState);
				return;
			}
			mPlayerState = PlayerState.STOPPED;
			this.releaseDecoder(); 
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(53, null, arg3, arg4);
			}
		}
			break;
		case 54: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_ERR_TIMEOUT ");
			mPlayerState = PlayerState.STOPPED;
			this.releaseDecoder(); 
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(54, null, arg3, arg4);
			}
		}
			break;
		case 2: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_SEEK_COMPLETED");
			// Seek completion returns STARTED_SEEKING to STARTED and PAUSED_SEEKING to PAUSED, and
			// is dropped in any other state.
			if (mPlayerState != PlayerState.STARTED_SEEKING && mPlayerState != PlayerState.PAUSED_SEEKING) {
				Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_SEEK_COMPLETED state error : "
						+ mPlayerState);
				return;
			}
			if (mPlayerState == PlayerState.STARTED_SEEKING) {
				mPlayerState = PlayerState.STARTED;
			} else if (mPlayerState == PlayerState.PAUSED_SEEKING) {
				mPlayerState = PlayerState.PAUSED;
			}
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(2, null, arg3, arg4);
			}
		}
			break;
		case 15: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_SKIP_LOTS_OF_FRAMES ");
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(15, null, arg3, arg4);
			}
		}
			break;
		case 6: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_START_BUFFERING ");
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(6, null, arg3, arg4);
			}
		}
			break;
		case 7: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_ENDOF_BUFFERING ");
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(7, null, arg3, arg4);
			}
		}
			break;
		case 55: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_HW_DEC_FAIL ");
			// Hardware decode failure releases the decoder but leaves mPlayerState unchanged.
			this.releaseDecoder(); 
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(55, null, arg3, arg4);
			}
		}
			break;
		case 8: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_NOMORE_DATA ");
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(8, null, arg3, arg4);
			}
		}
			break;
		case 9: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_REDIRECT_ADDR ");
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(9, arg2, arg3, arg4);
			}
		}
			break;
		case 11: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_SWITCH_URL ");
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(11, arg2, arg3, arg4);
			}
		}
			break;
		// video size changed
		case 3: {
			// The size is stored without a state check, so a later updateVideoView sizes the
			// renderer from it.
			mVideoWidth = (int) arg3;
			mVideoHeight = (int) arg4;
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(3, null, arg3, arg4);
			}
		}
			break;
		case 10: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_PERISSION_TIMEOUT");
			if (PlayerState.STOPPED != mPlayerState) {
				mPlayerState = PlayerState.STOPPED;
				this.releaseDecoder(); 
				if (mPlayerListener != null) {
					mPlayerListener.onEvent(10, null, arg3, arg4);
				}
			}
		}
			break;
		case 14: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle EV_PLAYER_SUB_ERROR ");
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(14, arg2, arg3, arg4);
			}
		}
			break;
		case 13: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_SUB_FINISH ");
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(13, arg2, arg3, arg4);
			}

		}
			break;
		case 12: {
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(12, arg2, arg3, arg4);
			}
		}
			break;

		case 22: {
			if (mPlayerListener != null) {
				// Only arg4 is passed on, through onRenderDelay rather than onEvent.
				mPlayerListener.onRenderDelay(arg4);
			}
			break;
		}
		
		case 16: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_READY_SWITCH_DEF ");
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(16, null, arg3, arg4);
			}
		}
		break;

		case 17: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_CHANGED_SWITCH_DEF ");
			if (mPlayerListener != null) {

				mPlayerListener.onEvent(17, null, arg3, arg4);
			}
		}
		break;

		case 30: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_VIDEO_DEC_MODE_CHANGE : param1："+arg3+"param2"+arg4);
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(30, null, arg3, arg4);
			}
		}
		break;
		case 18: {
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(18, arg2, arg3, arg4);
			}
		}
		break;
		case 19: {
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(19, arg2, arg3, arg4);
			}
		}
		break;
		case 81: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle Encoder_MSG_Completed");
			// The listener hears completion before the encoder and then the decoder are released,
			// and only the first time while not STOPPED.
			if (PlayerState.STOPPED != mPlayerState) {
				mPlayerState = PlayerState.STOPPED;
				if (mPlayerListener != null) {

					mPlayerListener.onEvent(81, null, arg3, arg4);
				}
				releaseEncoder();
				releaseDecoder();
			}
		}
		break;
		case 82: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle Encoder_MSG_Cancelled");
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(82, null, arg3, arg4);
			}
		}
		break;
		case 83: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle Encoder_MSG_OnPrepared");
			// Same guard and size handling as the prepared event, but reported as code 83.
			if (PlayerState.PREPARING != mPlayerState) {
				Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "handle Encoder_MSG_OnPrepared state error : "
						+ mPlayerState);
				return;
			}
			mPlayerState = PlayerState.PREPARED;
			mVideoWidth = (int) arg3;
			mVideoHeight = (int) arg4;
			if (mPlayerListener != null)
				mPlayerListener.onEvent(83, null, arg3, arg4);
		}
		break;
		// encoder error messages
		case 130:
		case 131:
		case 132:
		case 133:
		case 150:
		case 151:
		case 152:
		case 153:
		case 154:
		case 155: {
			Logger.log("NativeMediaCodecDecMediaPlayer.java", 0, 10, "MediaPlayerMgr", "handle encoder error msg ");
			// All ten encoder error codes stop the player and release only the decoder, then
			// forward the original code and payload.
			mPlayerState = PlayerState.STOPPED;
			this.releaseDecoder(); 
			if (mPlayerListener != null) {
				mPlayerListener.onEvent(arg1, arg2, arg3, arg4);
			}
		}
		break;
		default: {
			// Codes not matched above are forwarded unchanged, payload included.
			if (mPlayerListener != null)
				mPlayerListener.onEvent(arg1, arg2, arg3, arg4);
		}
		}
	}

}
