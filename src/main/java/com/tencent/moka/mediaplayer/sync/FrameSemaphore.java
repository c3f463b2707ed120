package com.tencent.moka.mediaplayer.sync;

public class FrameSemaphore {}
