package com.tencent.httpproxy.apiinner;

/**
 * Stand-in for the video download proxy SDK (com.tencent.httpproxy): what a play manager calls
 * back about a play it started (its video info, errors) and asks the player (position, buffer).
 */
public interface IPlayListener {

    void onPlayInfoData(int playId, Object videoInfo);

    void onPlayInfoError(int playId, int errCode, String errMsg);

    void onPlayError(int playId, int errCode, String errMsg);

    void onCurrentVideoAllDownloadFinish(int playId);

    long getCurrentPosition();

    long getPlayerBufferLength();
}
