/*
 * Callback contract pairing a request code with grant, denial and completion events.
 */
package com.tencent.moka.helper.permission;

/**
 * 权限状态监听
 */
public interface PermissionStateListener {

    int getRequestCode();

    void onPermissionGranted();
    void onPermissionDenied();

    void onPermissionFinished();
}
