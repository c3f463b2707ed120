package com.tencent.ads.data;

/** Stand-in for the closed ad SDK (com.tencent.ads): when an ad shows during the video. */
public class AdTickerInfo {
}
