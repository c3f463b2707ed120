package com.tencent.moka.mediaplayer.vodcgi;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The video info service's answer for a vid: where to download it (the play URL and, for a video
 * cut in pieces, its sections), its size, format and logos. Durations of the video in seconds.
 */
public class VideoInfo extends TVK_NetVideoInfo {

    /** One piece of a video cut in pieces. */
    public static class Section {
        private final String fileName;
        private final String url;
        private final double durationSeconds;
        private final long fileSize;

        public Section(String fileName, String url, double durationSeconds, long fileSize) {
            this.fileName = fileName;
            this.url = url;
            this.durationSeconds = durationSeconds;
            this.fileSize = fileSize;
        }

        public String getFileName() {
            return fileName;
        }

        public String getUrl() {
            return url;
        }

        public double getDuration() {
            return durationSeconds;
        }

        public double getDurationSeconds() {
            return durationSeconds;
        }

        public long getFileSize() {
            return fileSize;
        }

        public long getSize() {
            return fileSize;
        }
    }

    /** The main and the backup address of the video. */
    public static class UrlInfo {
        private final String mainUrl;
        private final String backupUrl;

        public UrlInfo(String mainUrl, String backupUrl) {
            this.mainUrl = mainUrl;
            this.backupUrl = backupUrl;
        }

        public String getMainUrl() {
            return mainUrl;
        }

        public String getBackupUrl() {
            return backupUrl;
        }
    }

    protected String vid = "";
    protected String playUrl = "";
    protected String originalUrl = "";
    protected String fileName = "";
    protected long fileSize;
    protected int width;
    protected int height;
    protected int downloadType;
    protected int mediaType;
    protected int payType;
    protected int defnSwitchFlag;
    protected int audioCode;
    protected int bitrateLevel;
    protected int bufferTarget;
    protected int firstSeekPosition;
    protected int startTime;
    protected boolean playBackup;
    protected String logoInfo = "";
    protected String adLogoInfo = "";
    protected List<String> logoList = new ArrayList<>();
    protected List<Section> sections = new ArrayList<>();
    protected UrlInfo urlInfo = new UrlInfo("", "");

    public String getVid() {
        return vid;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDurationSeconds() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** 1 a whole file over HTTP, 3 HLS, 4/5 MP4 pieces, 8 pieces played by the proxy. */
    public int getDownloadType() {
        return downloadType;
    }

    public int getDlType() {
        return downloadType;
    }

    public int getFormatType() {
        return downloadType;
    }

    public int getDownloadMode() {
        return downloadType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getPayType() {
        return payType;
    }

    public int getDefnSwitchFlag() {
        return defnSwitchFlag;
    }

    public int getAudioCode() {
        return audioCode;
    }

    public int getBitrateLevel() {
        return bitrateLevel;
    }

    public int getBufferTarget() {
        return bufferTarget;
    }

    public int getFirstSeekPosition() {
        return firstSeekPosition;
    }

    public int getStartTime() {
        return startTime;
    }

    public boolean hasPlayBackup() {
        return playBackup;
    }

    public String getLogoInfo() {
        return logoInfo;
    }

    public String getAdLogoInfo() {
        return adLogoInfo;
    }

    public List<String> getLogoList() {
        return logoList;
    }

    public DefnInfo getDefinitionInfo() {
        return curDefinition;
    }

    public DefnInfo getCurrentFormat() {
        return curDefinition;
    }

    public List<Section> getSectionList() {
        return sections;
    }

    public List<Section> getSections() {
        return sections;
    }

    public String[] getSectionUrls() {
        String[] urls = new String[sections.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = sections.get(i).getUrl();
        }
        return urls;
    }

    public String[] getClipUrls() {
        return getSectionUrls();
    }

    /** The index of the first section: sections are counted from 1. */
    public int getSectionIndex() {
        return sections.isEmpty() ? 0 : 1;
    }

    public UrlInfo getUrlInfo() {
        return urlInfo;
    }

    /** The info of a whole file at url: its size and length are learned when it is fetched. */
    static VideoInfo forUrl(String url, String definition) {
        VideoInfo info = new VideoInfo();
        info.vid = url;
        info.playUrl = url;
        info.downloadType = 1;
        String name = Uri.parse(url).getLastPathSegment();
        info.fileName = TextUtils.isEmpty(name) ? Integer.toHexString(url.hashCode()) : name;
        info.curDefinition = new DefnInfo(definition == null ? "" : definition, "", 6, 0);
        info.definitionList.add(info.curDefinition);
        info.urlInfo = new UrlInfo(url, url);
        return info;
    }

    /**
     * The info of the service's answer for vid: every definition the video has (its key, name,
     * format id, size and play URL) and, as the current one, the definition the service answered
     * with ("defn"), whose file is played or downloaded whole.
     */
    static VideoInfo fromAnswer(String vid, JSONObject answer) throws JSONException {
        VideoInfo info = new VideoInfo();
        info.vid = vid;
        info.duration = answer.getInt("duration");
        info.downloadType = answer.getInt("dltype");
        JSONArray list = answer.getJSONArray("definitions");
        JSONObject current = null;
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            DefnInfo defn = new DefnInfo(d.getString("defn"), d.getString("name"), d.getInt("id"), d.getLong("size"));
            info.definitionList.add(defn);
            if (d.getString("defn").equals(answer.getString("defn"))) {
                current = d;
                info.curDefinition = defn;
            }
        }
        if (current == null) {
            throw new JSONException("no definition in the answer");
        }
        info.playUrl = current.getString("url");
        info.fileName = Uri.parse(info.playUrl).getLastPathSegment();
        info.fileSize = current.getLong("size");
        info.urlInfo = new UrlInfo(info.playUrl, info.playUrl);
        return info;
    }
}
