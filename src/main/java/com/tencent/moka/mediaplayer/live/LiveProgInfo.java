package com.tencent.moka.mediaplayer.live;

public class LiveProgInfo {}
