package com.tencent.moka.mediaplayer.playernative;

public class VideoFrameParams {}
