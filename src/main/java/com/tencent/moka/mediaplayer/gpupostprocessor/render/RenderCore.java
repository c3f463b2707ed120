package com.tencent.moka.mediaplayer.gpupostprocessor.render;

public class RenderCore {}
