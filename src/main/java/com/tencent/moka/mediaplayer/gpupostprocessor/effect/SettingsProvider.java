package com.tencent.moka.mediaplayer.gpupostprocessor.effect;

/** Where a renderer's filters read the current effect settings. */
public interface SettingsProvider {

    EffectSettings getSettings();
}
