package com.tencent.moka.mediaplayer.logic;

import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

/**
 * The answer to a video info request (vodcgi.VodCgiClient, CgiRequester), and the download
 * proxy's play events. An info result arrives as onPlayInfoData(id, Object) and passes on to the
 * typed and the older names, so each listener gets it under the name it knows.
 */
public interface PlayInfoListener extends IPlayListener {

    @Override
    default void onPlayInfoData(int playId, Object info) {
        if (info instanceof VideoInfo) {
            onPlayInfoData(playId, (VideoInfo) info);
        }
    }

    default void onPlayInfoData(int playId, VideoInfo info) {
        onPlayInfoSuccess(playId, info);
    }

    default void onPlayInfoSuccess(int playId, VideoInfo info) {
    }

    @Override
    void onPlayInfoError(int playId, int errCode, String errMsg);

    @Override
    default void onPlayError(int playId, int errCode, String errMsg) {
    }

    default void onPlayError(int playId) {
    }

    default void onPlayRequestError(String vid, int errCode) {
    }

    default void onPlayByUrlError(String url, String title) {
    }

    default void onCurrentPlayClipDownLoadFinish(int clipNo, int playId) {
    }

    default void onCurrentPlayClipConnectFailed(int clipNo) {
    }

    default void onCurrentPlayClipConnectSuccess(int clipNo) {
    }

    @Override
    default void onCurrentVideoAllDownloadFinish(int playId) {
    }

    default void onLoopVideoStartPlay(String title) {
    }

    default void onLoopAdvStartPlay(String title) {
    }

    /** The proxy asks where playback is, ms. */
    @Override
    default long getCurrentPosition() {
        return 0;
    }

    @Override
    default long getPlayerBufferLength() {
        return 0;
    }

    default int getCurrentPlayClipNo() {
        return 0;
    }

    default long getAdvRemainTime() {
        return 0;
    }

    default Object onPlayCallback(int msgCode, Object param1, Object param2, Object param3) {
        return null;
    }
}
