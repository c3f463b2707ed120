/*
 * A plain record of a download task's result and its per-file sections, with no validation or
 * logic. Several accessors are aliases over one field, so a write through either name is seen
 * through both. This applies to the type, the duration, a section's file path and a section's file
 * size. The sections list is handed out and taken in by reference.
 */
package com.tencent.moka.mediaplayer.composition.download;

import java.util.ArrayList;
import java.util.List;

/**
 * What a download task fetched: the vid or URL, its definition, size and time range, where it was
 * saved, and one Section per downloaded file. Times in ms.
 */
public class MediaDownloadInfo {

    /** One downloaded file: its URL, local path, size and the part of the video it covers. */
    public static class Section {
        private String fileName;
        private String url;
        private String filePath;
        /**
         * The section's length in ms, also returned by getKey.
         */
        private long duration;
        private long fileSize;
        private long downloadedSize;
        private long startTime;
        private long endTime;
        private int index;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        /**
         * Reads the same field as getFilePath.
         */
        public String getLocalPath() {
            return filePath;
        }

        /**
         * Writes the field setFilePath writes, so whichever is called last wins.
         */
        public void setLocalPath(String localPath) {
            this.filePath = localPath;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        /** The duration, paired with the file as its key by the music list. */
        public Long getKey() {
            // Boxes duration into a new Long on each call.
            return duration;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        /**
         * Returns the same value as getFileSize.
         */
        public long getSize() {
            return fileSize;
        }

        public void setDownloadedSize(long downloadedSize) {
            this.downloadedSize = downloadedSize;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /** The section's number in the video. */
        public void setIndex(int index) {
            this.index = index;
        }

        /** Where the kept part of the file ends, from the file's start. */
        public long getTrimStart() {
            return endTime;
        }
    }

    private String vid;
    private String url;
    private String definition;
    /**
     * Holds the value getInfoType describes; both setType and setFormatType write it.
     */
    private int type;
    private long fileSize;
    private long downloadedSize;
    /**
     * A single field sits behind getDuration, getLength, setDuration and setTotalDuration.
     */
    private long duration;
    private long startTime;
    private long endTime;
    private int startOffset;
    private String savePath;
    /**
     * Starts as an empty list, so getSections is non-null unless setSections is given null.
     */
    private List<Section> sections = new ArrayList<>();

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    /** 1 for a download of sections, 2 for a download merged into one file. */
    public int getInfoType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Writes the same field as setType.
     */
    public void setFormatType(int type) {
        this.type = type;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Alias of setDuration.
     */
    public void setTotalDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Alias of getDuration.
     */
    public long getLength() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Returns the held list itself, so a caller that adds to it changes this record.
     */
    public List<Section> getSections() {
        return sections;
    }

    /**
     * Keeps the given list, not a copy; passing null makes getSections return null.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
    }
}
