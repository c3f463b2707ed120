package com.tencent.moka.mediaplayer.gpupostprocessor.filters;

public class GpuFilter {}
