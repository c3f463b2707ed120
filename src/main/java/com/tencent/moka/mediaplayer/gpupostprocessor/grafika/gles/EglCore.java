package com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles;

public class EglCore {}
