package com.tencent.tmassistantsdk.notification;

/**
 * Colours and text sizes of the notification texts, taken from the system's notification style;
 * 0 means "leave as it is".
 */
public class PushStyle {
    public int titleColor;
    public int contentColor;
    public float titleSize;
    public float contentSize;
}
