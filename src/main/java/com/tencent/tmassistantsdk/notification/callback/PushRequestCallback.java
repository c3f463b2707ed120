/*
 * Receives the outcome of a push request. PushHttpRequest passes nulls for both structures when no
 * usable reply arrived.
 */
package com.tencent.tmassistantsdk.notification.callback;

import com.tencent.tmassistantsdk.notification.protocol.jce.GetPushRequest;
import com.tencent.tmassistantsdk.notification.protocol.jce.GetPushResponse;

public interface PushRequestCallback {
    void onPushFinish(GetPushRequest getPushRequest, GetPushResponse getPushResponse, boolean success);
}
