/*
 * Video source kinds, each carrying the int code passed to VideoInfoBuilder.withType.
 */
package com.tencent.moka.player;

/**
 * 视频类型
 */
public enum VideoType {
    OnLine(0),      // 在线视频
    LocalVideo(1);  // 本地视频

    private int code;

    VideoType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
