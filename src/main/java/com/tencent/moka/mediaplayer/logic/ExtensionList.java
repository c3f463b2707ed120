package com.tencent.moka.mediaplayer.logic;

public class ExtensionList {}
