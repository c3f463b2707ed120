/*
 * Turns each play start into a numbered request whose work runs on ExecutorHolder.executor while
 * the id goes straight back to the caller. The worker builds or fetches a VideoInfo and stores it,
 * or an error, under that id. Later calls such as buildPlayURLMP4 and getErrorCode read those
 * per-id maps, and stopPlay marks an id so that late results are dropped.
 */
package com.tencent.moka.mediaplayer.vodcgi;

import android.content.Context;
import android.net.Uri;

import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The play manager used without the download proxy: it only asks for a video's info. A "vid" that
 * is an http(s) URL describes itself (a whole file at that URL). A real vid is asked of the video
 * info service (the system property "moka.vinfo.url" points it elsewhere, e.g. at a server on this
 * machine): GET ?vid=&defn= answers JSON, {"s":"o", "vid", "duration" (s), "dltype", "defn" (the
 * definition answered), "definitions": [{"defn", "name", "id", "size", "url"}, ...]} or {"s":"f",
 * "em" (the service's error code), "msg"}. Answers come on the engine's executor, after the
 * request's id is returned; errors are kept as "kind;service code": 10001 no network, 10005 the
 * service can't be read, 10006 the service's own error.
 */
public class VodCgiClient implements IPlayManager {

    /**
     * Static, so ids are unique across every instance; they start at 1, and getAndIncrement keeps
     * them distinct across threads.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Concurrent maps, because the executor thread writes them while caller threads read them and
     * stopPlay writes stopped.
     */
    private final Map<Integer, String> errors = new ConcurrentHashMap<>();
    private final Map<Integer, VideoInfo> infos = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> stopped = new ConcurrentHashMap<>();
    private String cookie = "";
    private boolean vip;

    private int request(final Context context, final String vid, final String definition, final IPlayListener listener) {
        // The id exists before the task is queued, so the task and the caller agree on it.
        final int id = nextId.getAndIncrement();
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                // A request stopped before its task starts does no work; a null listener also
                // skips everything, leaving no info or error recorded.
                if (listener == null || stopped.containsKey(id)) {
                    return;
                }
                if (vid != null && (vid.startsWith("http://") || vid.startsWith("https://"))) {
                    VideoInfo info = VideoInfo.forUrl(vid, definition);
                    infos.put(id, info);
                    listener.onPlayInfoData(id, info);
                    return;
                }
                // Checked before any request, so an offline device reports kind 10001 without
                // waiting on a timeout.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    fail(id, listener, 10001, 0, "no network");
                    return;
                }
                String body;
                JSONObject answer;
                try {
                    // The system property overrides the built-in service address, and a null vid
                    // or definition is sent as an empty parameter. appendQueryParameter encodes
                    // the values, so a vid of "a b" is sent as a%20b.
                    body = get(Uri.parse(System.getProperty("moka.vinfo.url", "https://vinfo.media.example/getvinfo")).buildUpon()
                            .appendQueryParameter("vid", vid == null ? "" : vid)
                            .appendQueryParameter("defn", definition == null ? "" : definition).build().toString());
                    answer = new JSONObject(body);
                } catch (IOException | JSONException e) {
                    // A read failure, an HTTP error status (getInputStream throws for those) or a
                    // non-JSON body all land here as kind 10005, with the exception text as the
                    // message.
                    fail(id, listener, 10005, 0, String.valueOf(e));
                    return;
                }
                // Any status other than o, including a missing s, is a service error; em defaults
                // to 0 when absent, which gives 10006;0.
                if (!"o".equals(answer.optString("s"))) {
                    fail(id, listener, 10006, answer.optInt("em"), body);
                    return;
                }
                VideoInfo info;
                try {
                    // A missing field, or a defn that matches none of the listed definitions,
                    // throws here and is reported as kind 10007 with the raw body.
                    info = VideoInfo.fromAnswer(vid, answer);
                } catch (JSONException e) {
                    fail(id, listener, 10007, 0, body);
                    return;
                }
                // Stored before the stop check: if stopPlay comes first, the else branch removes
                // the info, and if it comes later, its own remove does.
                infos.put(id, info);
                if (!stopped.containsKey(id)) {
                    listener.onPlayInfoData(id, info);
                } else {
                    infos.remove(id);
                }
            }
        });
        return id;
    }

    /**
     * The error is recorded even for a stopped request, so getPlayErrorCodeStr still reports it;
     * only the callback is withheld. Example: kind 10006 with em 42 is stored as 10006;42.
     */
    private void fail(int id, IPlayListener listener, int kind, int serviceCode, String message) {
        errors.put(id, kind + ";" + serviceCode);
        if (!stopped.containsKey(id)) {
            listener.onPlayInfoError(id, kind, message);
        }
    }

    private String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The connect and each blocking read give up after 10 s with an IOException, which request
        // reports as kind 10005.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded as UTF-8, whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // disconnect runs after the stream is closed, on success or failure.
            connection.disconnect();
        }
    }

    /**
     * Each of the six overloads passes only context, vid, definition and listener to request; the
     * other arguments, including cid, playType and the maps, have no effect.
     */
    @Override
    public int startOnlineOrOfflinePlay(Context context, int playType, String vid, String cid, String definition,
            Map<String, String> proxyParams, Map<String, String> downloadParams, int index, IPlayListener listener,
            Map<String, String> extraInfo, Map<String, String> reportParams) {
        return request(context, vid, definition, listener);
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int format, String cid, String vid, String definition, int chargeFlag,
            String playMode, int useCache, IPlayListener listener, Map<String, String> requestParams, Map<String, String> extraMap) {
        return request(context, vid, definition, listener);
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int playType, int downloadType, String vid, String definition, String cid,
            String pid, int nextLoop, IPlayListener listener, Map<String, String> proxyExtraMap, Map<String, String> extraMap) {
        return request(context, vid, definition, listener);
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int format, int downloadType, String vid, String definition, String playMode,
            boolean needCharge, int useCache, IPlayListener listener, Map<String, String> proxyExtraMap, String cid) {
        return request(context, vid, definition, listener);
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int format, int playType, String vid, String definition, boolean needCharge,
            String playMode, int useCache, IPlayListener listener, Map<String, String> requestParams, Map<String, String> proxyExtraMap) {
        return request(context, vid, definition, listener);
    }

    @Override
    public int startOnlineOrOfflinePlay(Context context, int format, int playType, String vid, String definition, boolean needCharge,
            boolean drm, int useCache, IPlayListener listener, Map<String, String> requestParams, Map<String, String> proxyExtraMap) {
        return request(context, vid, definition, listener);
    }

    /** Only the download proxy plays from a URL for the player: without it there is no such play. */
    @Override
    public int StartPlayByUrl(int playType, int format, int downloadType, String vid, String definition, int index, boolean isCharge,
            String guid, int start, int end, String url) {
        // -1 is below the first id request hands out, which is 1.
        return -1;
    }

    /** The error of a request as "type;code", empty when it had none. */
    @Override
    public String getPlayErrorCodeStr(int playId) {
        // Empty rather than null, also for ids that were never issued.
        String e = errors.get(playId);
        return e == null ? "" : e;
    }

    /** The kind of a request's error, 0 when it had none. */
    @Override
    public int getErrorCode(int playId) {
        String e = errors.get(playId);
        // Takes the text before ';', so 10006;42 gives 10006; the service code after it is not
        // returned here.
        return e == null ? 0 : Integer.parseInt(e.substring(0, e.indexOf(';')));
    }

    /** Answers of a stopped request are dropped. */
    @Override
    public void stopPlay(int playId) {
        // A running task still finishes its fetch but then drops the result; the mark is never
        // cleared.
        stopped.put(playId, Boolean.TRUE);
        infos.remove(playId);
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
        VideoInfo info = infos.get(playId);
        // Empty until the worker has stored the info, and again after stopPlay; for an http(s) vid
        // this is the vid itself.
        return info == null ? "" : info.getPlayUrl();
    }

    @Override
    public String[] buildPlayURLMP4Back(int playId) {
        VideoInfo info = infos.get(playId);
        // Holds one entry, the backup URL, which both VideoInfo builders set equal to the play
        // URL.
        return info == null ? new String[0] : new String[]{info.getUrlInfo().getBackupUrl()};
    }

    @Override
    public String buildCaptureImageURLMP4(int playId, boolean isCharge) {
        return "";
    }

    /**
     * This method and the six after it ignore their arguments and do nothing.
     */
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

    /**
     * The queries from here to the end answer fixed values: empty strings, 0, false, or true for
     * isPermitForceOnline.
     */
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
