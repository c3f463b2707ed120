/*
 * Empty abstract base that ImageLoader extends; it declares no members.
 */
package com.tencent.qqlive.imagelib.cache;

public abstract class CacheBase {
}
