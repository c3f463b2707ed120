package com.tencent.moka.mediaplayer.plugin;

public class AdPlugin {}
