package com.tencent.moka.mediaplayer.composition.download;

import java.util.ArrayList;
import java.util.List;

/** An HLS media playlist: its URL and its segments in order. Times in ms. */
class HlsPlaylist {

    static class HlsSegment {
        String uri;
        String fileName;
        int sequence;
        long startTime;
        long duration;
    }

    String url;
    final List<HlsSegment> segments = new ArrayList<>();
}
