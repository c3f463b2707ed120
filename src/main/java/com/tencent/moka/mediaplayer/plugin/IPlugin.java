package com.tencent.moka.mediaplayer.plugin;

public interface IPlugin {}
