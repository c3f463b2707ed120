package com.tencent.moka.mediaplayer.capture;

public class ImageCapture {
    public static interface Listener {
    }
}
