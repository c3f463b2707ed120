package com.tencent.moka.mediaplayer.util;

/**
 * The shared executor under the name some files use: the same fields as ExecutorHolder.
 */
public class ThreadPool extends ExecutorHolder {
}
