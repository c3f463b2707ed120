package com.tencent.videoproxy.cache.api.listener;

/** Stand-in for the closed video cache proxy SDK: the listener of its cache tasks. */
public interface CacheListener {
}
