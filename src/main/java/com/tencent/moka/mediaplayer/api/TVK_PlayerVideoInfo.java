/*
 * Carries one play request's settings into the player as scalar fields plus eight string maps,
 * each reached through alias getters. putParam and putRequestParam both write requestParams, and
 * four getters return that map. The proxy, ad and extra-info maps each have three getters. Getters
 * return the maps themselves, so callers fill them in place. playerConfigs, extraParams and
 * reportParams can be replaced whole by their setters, which store the caller's map without
 * copying it.
 */
package com.tencent.moka.mediaplayer.api;

import java.util.HashMap;
import java.util.Map;

/**
 * What to play: the play type (2 is a URL or file, others a vid), the vid or URL, and the
 * parameter maps the player reads. putExtraParam, addExtraParam and addConfigMap write the config
 * map that getConfigMap, getConfigValue, getConfigMapValue and getExtraParam read;
 * setPlayerConfigMap's numbered entries are read by getPlayerConfigs; setExtraParams holds the
 * caller's extra (header) parameters.
 */
public class TVK_PlayerVideoInfo {

    /**
     * The default is 2; the no-argument constructor keeps it and the three-argument one overwrites
     * it.
     */
    private int playType = 2;
    /**
     * vid and cid are null unless the constructor or setVid sets them, and cid has no setter.
     */
    private String vid;
    private String cid;
    /**
     * From pid down to needCharge every field starts at empty, 0 or false, and only streamType and
     * cacheKey have setters here.
     */
    private String pid = "";
    private int streamType = 0;
    private int downloadType = 0;
    private int drmType = 0;
    private int chargeFlag = 0;
    private int playFlag = 0;
    private String playKey = "";
    private String playMode = "";
    private String cacheKey = "";
    private String configId = "";
    private String adConfigKey = "";
    private int playerType = 0;
    private boolean needCharge = false;
    /**
     * This is null by default and has no setter; getPlayerView returns it untyped, so callers must
     * cast it.
     */
    private Object playerView;

    /**
     * The final maps are never replaced, so a reference taken from their getters stays live. The
     * non-final maps can be swapped by their setters, and a reference taken before a swap still
     * points at the old map.
     */
    private final Map<String, String> configMap = new HashMap<>();
    private Map<Integer, String> playerConfigs = new HashMap<>();
    private Map<String, String> extraParams = new HashMap<>();
    private final Map<String, String> requestParams = new HashMap<>();
    private final Map<String, String> proxyParams = new HashMap<>();
    private Map<String, String> reportParams = new HashMap<>();
    private final Map<String, String> adParams = new HashMap<>();
    private final Map<String, String> extraInfo = new HashMap<>();

    public TVK_PlayerVideoInfo() {
    }

    public TVK_PlayerVideoInfo(int playType, String vid, String cid) {
        this.playType = playType;
        this.vid = vid;
        this.cid = cid;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public String getPid() {
        return pid;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public int getDrmType() {
        return drmType;
    }

    /**
     * Any nonzero drmType counts as DRM; drmType has no setter, so this stays false from its
     * default of 0.
     */
    public boolean isDrm() {
        return drmType != 0;
    }

    public int getChargeFlag() {
        return chargeFlag;
    }

    public boolean isNeedCharge() {
        return needCharge;
    }

    public int getPlayFlag() {
        return playFlag;
    }

    public String getPlayKey() {
        return playKey;
    }

    public String getPlayMode() {
        return playMode;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getConfigId() {
        return configId;
    }

    public String getAdConfigKey() {
        return adConfigKey;
    }

    public int getPlayerType() {
        return playerType;
    }

    public Object getPlayerView() {
        return playerView;
    }

    public void putExtraParam(String key, String value) {
        configMap.put(key, value);
    }

    public void addExtraParam(String key, String value) {
        configMap.put(key, value);
    }

    public void addConfigMap(String key, String value) {
        configMap.put(key, value);
    }

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    /**
     * This returns def only when the key is absent or maps to null; a stored empty string comes
     * back as it is.
     */
    public String getConfigValue(String key, String def) {
        String v = configMap.get(key);
        return v == null ? def : v;
    }

    public String getConfigMapValue(String key, String def) {
        return getConfigValue(key, def);
    }

    public String getExtraParam(String key, String def) {
        return getConfigValue(key, def);
    }

    /**
     * The caller's map is stored as it is, so a null here makes getPlayerConfigs return null, and
     * later changes to that map show up here.
     */
    public void setPlayerConfigMap(Map<Integer, String> configs) {
        this.playerConfigs = configs;
    }

    public Map<Integer, String> getPlayerConfigs() {
        return playerConfigs;
    }

    /**
     * This swaps the whole map like setPlayerConfigMap, so a null argument leaves getExtraParams
     * returning null.
     */
    public void setExtraParams(Map<String, String> params) {
        this.extraParams = params;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public void putParam(String key, String value) {
        requestParams.put(key, value);
    }

    public void putRequestParam(String key, String value) {
        requestParams.put(key, value);
    }

    public Map<String, String> getParamMap() {
        return requestParams;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public Map<String, String> getExtraRequestParams() {
        return requestParams;
    }

    public Map<String, String> getExtraRequestParamsMap() {
        return requestParams;
    }

    public Map<String, String> getProxyParams() {
        return proxyParams;
    }

    public Map<String, String> getProxyExtraMap() {
        return proxyParams;
    }

    public Map<String, String> getDownloadParams() {
        return proxyParams;
    }

    /**
     * This also replaces the map without copying it, and getReportParams and getReportInfoMap both
     * return whatever was stored here.
     */
    public void setReportParams(Map<String, String> params) {
        this.reportParams = params;
    }

    public Map<String, String> getReportParams() {
        return reportParams;
    }

    public Map<String, String> getReportInfoMap() {
        return reportParams;
    }

    public Map<String, String> getAdRequestParams() {
        return adParams;
    }

    public Map<String, String> getRequestInfoMap() {
        return adParams;
    }

    public Map<String, String> getAppInfoMap() {
        return adParams;
    }

    public Map<String, String> getExtraMap() {
        return extraInfo;
    }

    public Map<String, String> getExtraInfoMap() {
        return extraInfo;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
