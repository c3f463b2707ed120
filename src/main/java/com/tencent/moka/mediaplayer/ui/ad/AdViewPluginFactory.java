package com.tencent.moka.mediaplayer.ui.ad;

public class AdViewPluginFactory {}
