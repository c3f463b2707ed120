package com.tencent.moka.mediaplayer.composition.compositor;

public class EffectCompositor {}
