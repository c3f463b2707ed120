package com.tencent.moka.mediaplayer.gpupostprocessor.tools;

public class GLFilterUtil {}
