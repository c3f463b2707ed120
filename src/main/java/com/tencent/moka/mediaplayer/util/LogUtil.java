package com.tencent.moka.mediaplayer.util;

/**
 * The log under the name some files use (it was util's twin package utils): the same methods as
 * Logger.
 */
public class LogUtil extends Logger {
}
