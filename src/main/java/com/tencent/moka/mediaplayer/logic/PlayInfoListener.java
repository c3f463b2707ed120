package com.tencent.moka.mediaplayer.logic;

public interface PlayInfoListener {}
