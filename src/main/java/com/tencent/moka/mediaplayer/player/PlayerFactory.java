package com.tencent.moka.mediaplayer.player;

import android.content.Context;
import android.os.Handler;

import com.tencent.moka.mediaplayer.view.VideoRenderer;

public class PlayerFactory {

	/**
	 * Uses SystemMediaPlayer by default; createFallbackPlayer returns SelfMediaPlayerAdapter over
	 * the same handler and view.
	 */
	public static IPlayerBase createPlayer(Context context, Handler handler, VideoRenderer dispView) {
		return new SystemMediaPlayer(context, handler, dispView);
	}

	public static IPlayerBase createFallbackPlayer(Context context, Handler handler, VideoRenderer dispView)
			throws Exception {
		return new SelfMediaPlayerAdapter(context, handler, dispView);
	}
}
