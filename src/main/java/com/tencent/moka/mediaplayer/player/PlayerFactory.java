/*
 * Static factory for playback objects: a SystemMediaPlayer as the primary player, a
 * SelfMediaPlayerAdapter as the fallback, and a play manager that comes from the download proxy
 * when enabled or is otherwise a new VodCgiClient.
 */
package com.tencent.moka.mediaplayer.player;

import android.content.Context;
import android.os.Handler;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.vodcgi.VodCgiClient;

import com.tencent.moka.mediaplayer.view.VideoRenderer;

public class PlayerFactory {

	/**
	 * Each call builds a new player bound to the given handler and view.
	 */
	public static IPlayerBase createPlayer(Context context, Handler handler, VideoRenderer dispView) {
		return new SystemMediaPlayer(context, handler, dispView);
	}

	public static IPlayerBase createFallbackPlayer(Context context, Handler handler, VideoRenderer dispView)
			throws Exception {
		return new SelfMediaPlayerAdapter(context, handler, dispView);
	}

	/** The download proxy's play manager when it runs and is used, else a VodCgiClient. */
	public static IPlayManager createPlayManager(TVK_PlayerVideoInfo videoInfo, String definition) {
		// The proxy is consulted only when use_proxy is set, and a null result falls back.
		IPlayManager proxy = MediaPlayerConfig.PlayerConfig.use_proxy ? FactoryManager.getPlayManager() : null;
		return proxy != null ? proxy : new VodCgiClient();
	}
}
