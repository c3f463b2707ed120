/*
 * Forwards each answer of one video info request to a listener that can be swapped or set to null
 * at any time.
 */
package com.tencent.moka.mediaplayer.logic;

import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

/**
 * Hands the answers of one video info request to the manager's listener. Clearing the listener
 * (on stop or release) makes later answers of that request go nowhere.
 */
public class CgiRequester implements PlayInfoListener {

    /**
     * The field is volatile, so a listener set or cleared on another thread is seen by the next
     * answer.
     */
    private volatile PlayInfoListener listener;

    public CgiRequester(PlayInfoListener listener) {
        this.listener = listener;
    }

    public void setListener(PlayInfoListener listener) {
        this.listener = listener;
    }

    public void setCallback(PlayInfoListener listener) {
        setListener(listener);
    }

    /**
     * This overrides the typed form, so the interface's onPlayInfoData(int, Object) default routes
     * a VideoInfo here before it is passed on.
     */
    @Override
    public void onPlayInfoData(int playId, VideoInfo info) {
        // The listener is read once, so if it is cleared after the null check, the call still goes
        // to the one just read.
        PlayInfoListener l = listener;
        if (l != null) {
            l.onPlayInfoData(playId, info);
        }
    }

    @Override
    public void onPlayInfoError(int playId, int errCode, String errMsg) {
        PlayInfoListener l = listener;
        if (l != null) {
            l.onPlayInfoError(playId, errCode, errMsg);
        }
    }

    @Override
    public void onPlayError(int playId, int errCode, String errMsg) {
        PlayInfoListener l = listener;
        if (l != null) {
            l.onPlayError(playId, errCode, errMsg);
        }
    }

    @Override
    public void onCurrentVideoAllDownloadFinish(int playId) {
        PlayInfoListener l = listener;
        if (l != null) {
            l.onCurrentVideoAllDownloadFinish(playId);
        }
    }
}
