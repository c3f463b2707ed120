package com.tencent.moka.mediaplayer.vodcgi;

import android.content.Context;

import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The play manager used without the download proxy: it only asks for a video's info. A "vid" that
 * is an http(s) URL describes itself (a whole file at that URL). A real vid needs the video info
 * service, which is the vendor's and can't be reached: its request ends in error 101. Answers
 * come on the engine's executor, after the request's id is returned.
 */
public class VodCgiClient implements IPlayManager {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final Map<Integer, String> errors = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> stopped = new ConcurrentHashMap<>();
    private String cookie = "";
    private boolean vip;

    private int request(final String vid, final String definition, final IPlayListener listener) {
        final int id = nextId.getAndIncrement();
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (listener == null || stopped.containsKey(id)) {
                    return;
                }
                if (vid != null && (vid.startsWith("http://") || vid.startsWith("https://"))) {
                    listener.onPlayInfoData(id, VideoInfo.forUrl(vid, definition));
                } else {
                    errors.put(id, "101;1");
                    listener.onPlayInfoError(id, 101, "video info service unavailable");
                }
            }
        });
        return id;
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int playType, String vid, String cid, String definition,
            Map<String, String> proxyParams, Map<String, String> downloadParams, int index, IPlayListener listener,
            Map<String, String> extraInfo, Map<String, String> reportParams) {
        return request(vid, definition, listener);
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int format, String cid, String vid, String definition, int chargeFlag,
            String playMode, int useCache, IPlayListener listener, Map<String, String> requestParams, Map<String, String> extraMap) {
        return request(vid, definition, listener);
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int playType, int downloadType, String vid, String definition, String cid,
            String pid, int nextLoop, IPlayListener listener, Map<String, String> proxyExtraMap, Map<String, String> extraMap) {
        return request(vid, definition, listener);
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int format, int downloadType, String vid, String definition, String playMode,
            boolean needCharge, int useCache, IPlayListener listener, Map<String, String> proxyExtraMap, String cid) {
        return request(vid, definition, listener);
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int format, int playType, String vid, String definition, boolean needCharge,
            String playMode, int useCache, IPlayListener listener, Map<String, String> requestParams, Map<String, String> proxyExtraMap) {
        return request(vid, definition, listener);
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int format, int playType, String vid, String definition, boolean needCharge,
            boolean drm, int useCache, IPlayListener listener, Map<String, String> requestParams, Map<String, String> proxyExtraMap) {
        return request(vid, definition, listener);
    }

    /** Only the download proxy plays from a URL for the player: without it there is no such play. */
    @Override
    public int StartPlayByUrl(int playType, int format, int downloadType, String vid, String definition, int index, boolean isCharge,
            String guid, int start, int end, String url) {
        return -1;
    }

    /** The error of a request as "type;code", empty when it had none. */
    @Override
    public String getPlayErrorCodeStr(int playId) {
        String e = errors.get(playId);
        return e == null ? "" : e;
    }

    @Override
    public int getErrorCode(int playId) {
        return errors.containsKey(playId) ? 101 : 0;
    }

    /** Answers of a stopped request are dropped. */
    @Override
    public void stopPlay(int playId) {
        stopped.put(playId, Boolean.TRUE);
    }

    @Override
    public void stopLivePlay(int playId) {
        stopPlay(playId);
    }

    @Override
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    @Override
    public void setIsVip(boolean isVip) {
        this.vip = isVip;
    }

    @Override
    public void setOpenApi(String openId, String accessToken, String oauthConsumerKey, String pf) {
    }

    /** Without the proxy a play is fetched from its own URL: the URLs are those of the info. */
    @Override
    public String buildPlayURLMP4(int playId, boolean isCharge) {
        return "";
    }

    @Override
    public String[] buildPlayURLMP4Back(int playId) {
        return new String[0];
    }

    @Override
    public String buildCaptureImageURLMP4(int playId, boolean isCharge) {
        return "";
    }

    @Override
    public void prepareMP4(int playId) {
    }

    @Override
    public void setPlayingState(int playId, int state) {
    }

    @Override
    public void setRemainTime(int playId, int remainMs) {
    }

    @Override
    public void pushEvent(int event) {
    }

    @Override
    public void setPlayListener(IPlayListener listener) {
    }

    @Override
    public void setUserData(Map<String, Object> data) {
    }

    @Override
    public void setPlayInfo(int playerType, String key, String value) {
    }

    @Override
    public String getCurrentPlayCDNURL(int playId) {
        return "";
    }

    @Override
    public String getPlayInfo(int playId, String key) {
        return "";
    }

    @Override
    public int getPlayPropertyInfo(int playId, int property) {
        return 0;
    }

    @Override
    public int GetDownloadSpeed(int playId, int type) {
        return 0;
    }

    @Override
    public int getAppCurrentSpeed() {
        return 0;
    }

    @Override
    public long getTotalOffset(int playId) {
        return 0;
    }

    @Override
    public long getCurrentOffset(int playId) {
        return 0;
    }

    @Override
    public String getCurrentVersion() {
        return "";
    }

    /** Download type 0: plays fetch their own URLs. */
    @Override
    public int getDWType() {
        return 0;
    }

    @Override
    public boolean isLocalVideo(int playId) {
        return false;
    }

    @Override
    public boolean isPermitForceOnline(int playId) {
        return true;
    }

    @Override
    public boolean isOfflineRecord(String vid, String lid) {
        return false;
    }

    @Override
    public long getRecordDuration(String vid, String lid) {
        return 0;
    }
}
