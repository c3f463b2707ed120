package com.tencent.ads.data;

/** Stand-in for the closed ad SDK (com.tencent.ads): one ad video. */
public class AdVideoItem {
}
