/*
 * Carries a return code and error type from the constructor. Every other field keeps its default
 * unless a subclass or package code sets it, since all fields are protected and have getters only.
 * Strings, arrays and the logo list start empty rather than null, except previewInfo, so callers
 * can read them on a failure answer without null checks.
 */
package com.tencent.moka.mediaplayer.live;

import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;

import java.util.ArrayList;
import java.util.List;

/** The live info service's answer for a program: its stream URLs, size, pay and preview state. */
public class LiveProgInfo extends TVK_NetVideoInfo {

    protected int retCode;
    protected int errorType;
    protected int module;
    protected int reportCode;
    protected String playUrl = "";
    protected String[] backupUrls = new String[0];
    protected String[] urlList = new String[0];
    protected int videoWidth;
    protected int videoHeight;
    protected int displayWidth;
    protected int displayHeight;
    protected int sizeFlag;
    protected int isPay;
    protected int isUserPay;
    protected long playTime;
    protected int previewCount;
    protected String previewInfo;
    protected List<String> logoList = new ArrayList<>();

    /**
     * The failure answers from LivePlayerFactory use a retCode of -1.
     */
    public LiveProgInfo(int retCode, int errorType) {
        this.retCode = retCode;
        this.errorType = errorType;
    }

    public int getRetCode() {
        return retCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getModule() {
        return module;
    }

    public int getReportCode() {
        return reportCode;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * Returns the array itself, so changes made through it show in this object.
     */
    public String[] getBackupUrls() {
        return backupUrls;
    }

    public String[] getUrlList() {
        return urlList;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getSizeFlag() {
        return sizeFlag;
    }

    public int getIsPay() {
        return isPay;
    }

    public int getIsUserPay() {
        return isUserPay;
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getPreviewCount() {
        return previewCount;
    }

    public String getPreviewInfo() {
        return previewInfo;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getLogoList() {
        return logoList;
    }
}
