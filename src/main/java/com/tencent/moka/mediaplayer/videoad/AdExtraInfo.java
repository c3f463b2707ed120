package com.tencent.moka.mediaplayer.videoad;

public class AdExtraInfo {}
