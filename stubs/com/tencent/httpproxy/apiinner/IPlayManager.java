package com.tencent.httpproxy.apiinner;

import java.util.Map;

/**
 * Stand-in for the video download proxy SDK (com.tencent.httpproxy, a closed jar with a native
 * service): the play manager a player asks for a play's local URLs, state and download speed.
 * Play ids are the ones its start calls return.
 */
public interface IPlayManager {

    String buildPlayURLMP4(int playId, boolean isCharge);

    String[] buildPlayURLMP4Back(int playId);

    String buildCaptureImageURLMP4(int playId, boolean isCharge);

    void prepareMP4(int playId);

    void stopPlay(int playId);

    void stopLivePlay(int playId);

    void setPlayingState(int playId, int state);

    void setRemainTime(int playId, int remainMs);

    void pushEvent(int event);

    void setPlayListener(Object listener);

    void setUserData(Map<String, Object> data);

    void setPlayInfo(int playerType, String key, String value);

    void setCookie(String cookie);

    void setIsVip(boolean isVip);

    void setOpenApi(String openId, String accessToken, String oauthConsumerKey, String pf);

    String getPlayErrorCodeStr(int playId);

    int getErrorCode(int playId);

    String getCurrentPlayCDNURL(int playId);

    String getPlayInfo(int playId, String key);

    int getPlayPropertyInfo(int playId, int property);

    int GetDownloadSpeed(int playId, int type);

    int getAppCurrentSpeed();

    long getTotalOffset(int playId);

    long getCurrentOffset(int playId);

    String getCurrentVersion();

    int getDWType();

    boolean isLocalVideo(int playId);

    boolean isPermitForceOnline(int playId);

    boolean isOfflineRecord(String vid, String lid);

    long getRecordDuration(String vid, String lid);
}
