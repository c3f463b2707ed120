package com.tencent.moka.mediaplayer.gpupostprocessor.effect;

public class SettingsProvider {}
