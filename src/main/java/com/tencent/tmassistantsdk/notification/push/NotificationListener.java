/*
 * Callback for a notification's final load result code, where 0 means success.
 */
package com.tencent.tmassistantsdk.notification.push;

/**
 *  通知是否加载完毕
 */
public interface NotificationListener {

    void onFinish(PushNotificationBase notification, int errorcode);
}
