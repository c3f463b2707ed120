package com.tencent.moka.mediaplayer.gpupostprocessor.settings;

public class SettingsProvider {}
