/*
 * Declares an empty public class with no fields or methods.
 */
package com.tencent.tmassistantsdk.notification.cache2;

public class ThumbnailPlaceholder {

}
