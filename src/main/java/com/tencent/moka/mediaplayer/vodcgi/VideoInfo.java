package com.tencent.moka.mediaplayer.vodcgi;

public class VideoInfo {
    public static class Section {
    }
}
