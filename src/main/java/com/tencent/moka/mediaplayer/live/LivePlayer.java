package com.tencent.moka.mediaplayer.live;

public class LivePlayer {
    public static interface LivePlayerListener {
    }
}
