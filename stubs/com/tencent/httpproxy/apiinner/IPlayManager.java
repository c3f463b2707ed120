package com.tencent.httpproxy.apiinner;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the video download proxy SDK (com.tencent.httpproxy, a closed jar with a native
 * service): the play manager a player asks for a play's local URLs, state and download speed.
 * Play ids are the ones its start calls return.
 */
public interface IPlayManager {

    /**
     * Starts a play of vid in definition; its video info and errors go to listener. The id of the
     * play. The overloads carry the request's other settings in the orders the callers have.
     */
    int startOnlineOrOfflinePlay(Context context, int playType, String vid, String cid, String definition,
            Map<String, String> proxyParams, Map<String, String> downloadParams, int index, IPlayListener listener,
            Map<String, String> extraInfo, Map<String, String> reportParams);

    int startOnlineOrOfflinePlay(Context context, int format, String cid, String vid, String definition, int chargeFlag,
            String playMode, int useCache, IPlayListener listener, Map<String, String> requestParams, Map<String, String> extraMap);

    int startOnlineOrOfflinePlay(Context context, int playType, int downloadType, String vid, String definition, String cid,
            String pid, int nextLoop, IPlayListener listener, Map<String, String> proxyExtraMap, Map<String, String> extraMap);

    int startOnlineOrOfflinePlay(Context context, int format, int downloadType, String vid, String definition, String playMode,
            boolean needCharge, int useCache, IPlayListener listener, Map<String, String> proxyExtraMap, String cid);

    int startOnlineOrOfflinePlay(Context context, int format, int playType, String vid, String definition, boolean needCharge,
            String playMode, int useCache, IPlayListener listener, Map<String, String> requestParams, Map<String, String> proxyExtraMap);

    int startOnlineOrOfflinePlay(Context context, int format, int playType, String vid, String definition, boolean needCharge,
            boolean drm, int useCache, IPlayListener listener, Map<String, String> requestParams, Map<String, String> proxyExtraMap);

    /** Starts the proxy downloading url (an ad, a clip) to play it; the id of the play. */
    int StartPlayByUrl(int playType, int format, int downloadType, String vid, String definition, int index, boolean isCharge,
            String guid, int start, int end, String url);

    String buildPlayURLMP4(int playId, boolean isCharge);

    String[] buildPlayURLMP4Back(int playId);

    String buildCaptureImageURLMP4(int playId, boolean isCharge);

    void prepareMP4(int playId);

    void stopPlay(int playId);

    void stopLivePlay(int playId);

    void setPlayingState(int playId, int state);

    void setRemainTime(int playId, int remainMs);

    void pushEvent(int event);

    void setPlayListener(IPlayListener listener);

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
