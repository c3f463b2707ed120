/*
 * Fluent builder collecting the fields for a Player. Each with method sets one field and returns
 * this, and build passes the builder itself to the Player constructor.
 */
package com.tencent.moka.player;

/**
 * Builder模式创建VideoInfo
 */
public final class VideoInfoBuilder {

    String id;
    int type;
    String localPath;
    String pic;
    String title;
    String reportKey;
    String reportParams;

    /**
     * Package-private, so instances come from Player.builder(); no method sets title, so it stays
     * null unless code in this package writes it directly.
     */
    VideoInfoBuilder() {
    }

    public VideoInfoBuilder withId(String id) {
        this.id = id;
        return this;
    }

    public VideoInfoBuilder withType(int type) {
        this.type = type;
        return this;
    }

    public VideoInfoBuilder withLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public VideoInfoBuilder withPic(String pic) {
        this.pic = pic;
        return this;
    }

    public VideoInfoBuilder withReportKey(String reportKey) {
        this.reportKey = reportKey;
        return this;
    }

    public VideoInfoBuilder withReportParams(String reportParams) {
        this.reportParams = reportParams;
        return this;
    }

    public Player build() {
        return new Player(this);
    }

}
