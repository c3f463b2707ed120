/*
 * Immutable description of a video to play, built only through VideoInfoBuilder, whose fields are
 * copied once in the constructor. The getters expose those values, and two of them are aliases
 * over the same field.
 */
package com.tencent.moka.player;

/**
 * 播放视频的描述信息，由 {@link VideoInfoBuilder} 构建
 */
public class Player {

    private final String id;
    private final String localPath;
    private final String pic;
    private final String title;
    private final String reportKey;
    private final String reportParams;

    /**
     * Package-private, so callers get an instance from builder().build rather than constructing
     * it; later changes to the builder do not affect this object.
     */
    Player(VideoInfoBuilder builder) {
        this.id = builder.id;
        this.localPath = builder.localPath;
        this.pic = builder.pic;
        this.title = builder.title;
        this.reportKey = builder.reportKey;
        this.reportParams = builder.reportParams;
    }

    public static VideoInfoBuilder builder() {
        return new VideoInfoBuilder();
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the same value as getId.
     */
    public String getVid() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * The poster address is the value the builder stored as pic.
     */
    public String getPosterUrl() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getReportKey() {
        return reportKey;
    }

    public String getReportParams() {
        return reportParams;
    }
}
