/*
 * The class has getters but no setters: every field is protected, so values are set by subclasses
 * or by code in this package. Each definition is a DefnInfo kept in definitionList, and
 * curDefinition points at one of them. Several getters are aliases that return the same field. A
 * fresh object never returns null from getDefinitionList, getQueueInfo or getThumbUrl, but
 * curDefinition stays null until something sets it.
 */
package com.tencent.moka.mediaplayer.api;

import java.util.ArrayList;

/**
 * What the video info service says about a video or live program: its duration, definitions,
 * charge and preview state. vodcgi.VideoInfo and live.LiveProgInfo fill it in.
 */
public class TVK_NetVideoInfo {

    /** One definition (quality) of a video: its key ("sd", "hd", "shd", "fhd", "audio"), name, format id and size. */
    public static class DefnInfo {
        /**
         * These fields are set once, in the constructor, and nothing in this class changes them
         * afterwards.
         */
        private String defn;
        private String definitionName;
        private int format;
        private long fileSize;

        /**
         * The constructor stores all four values as given, and null strings are kept, so the
         * string getters can return null.
         */
        public DefnInfo(String defn, String definitionName, int format, long fileSize) {
            this.defn = defn;
            this.definitionName = definitionName;
            this.format = format;
            this.fileSize = fileSize;
        }

        public String getDefn() {
            return defn;
        }

        /**
         * This is an alias of getDefn, and both return the definition key.
         */
        public String getDefinition() {
            return defn;
        }

        public String getDefinitionName() {
            return definitionName;
        }

        /**
         * getDefinitionName, getName and getDefnName all return the same display name.
         */
        public String getName() {
            return definitionName;
        }

        public String getDefnName() {
            return definitionName;
        }

        /** The format id of this definition. */
        public int getDefnId() {
            return format;
        }

        /**
         * This returns the same value as getDefnId.
         */
        public int getFormat() {
            return format;
        }

        public long getFileSize() {
            return fileSize;
        }
    }

    protected int duration;
    /**
     * The list starts empty rather than null, and the getter hands out the list itself, so a
     * caller that changes it changes this object.
     */
    protected ArrayList<DefnInfo> definitionList = new ArrayList<>();
    /**
     * This stays null until it is set, and getCurDefinition and getCurrentDefinition both return
     * it as it is.
     */
    protected DefnInfo curDefinition;
    protected int state;
    protected int status;
    protected int videoType;
    protected int chargeState;
    protected int chargeType;
    protected int vipType;
    protected int userType;
    protected int format;
    protected int streamType;
    protected int switchFlag;
    protected int standbyFlag;
    protected int timeShiftFlag;
    protected int liveCompleteFlag;
    protected int freeTime;
    protected int limitPlayTime;
    protected int prePlayTime;
    protected long previewTime;
    protected long previewDuration;
    protected long playDuration;
    protected int endTime;
    /**
     * queueInfo and thumbUrl start empty, so their getters return "" and not null when nothing was
     * set; the number and flag fields start at 0 or false.
     */
    protected String queueInfo = "";
    protected boolean drm;
    protected boolean hevc;
    protected int thumbWidth;
    protected int thumbHeight;
    protected String thumbUrl = "";

    /** The duration in seconds. */
    public int getDuration() {
        return duration;
    }

    /**
     * This returns the live list and not a copy.
     */
    public ArrayList<DefnInfo> getDefinitionList() {
        return definitionList;
    }

    public DefnInfo getCurDefinition() {
        return curDefinition;
    }

    public DefnInfo getCurrentDefinition() {
        return curDefinition;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getChargeState() {
        return chargeState;
    }

    public int getChargeType() {
        return chargeType;
    }

    public int getVipType() {
        return vipType;
    }

    public int getUserType() {
        return userType;
    }

    public int getFormat() {
        return format;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getSwitchFlag() {
        return switchFlag;
    }

    public int getStandbyFlag() {
        return standbyFlag;
    }

    public int getTimeShiftFlag() {
        return timeShiftFlag;
    }

    public int getLiveCompleteFlag() {
        return liveCompleteFlag;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public int getLimitPlayTime() {
        return limitPlayTime;
    }

    public int getPrePlayTime() {
        return prePlayTime;
    }

    public long getPreviewTime() {
        return previewTime;
    }

    public long getPreviewDuration() {
        return previewDuration;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getQueueInfo() {
        return queueInfo;
    }

    public boolean isDrm() {
        return drm;
    }

    public boolean isHevc() {
        return hevc;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
