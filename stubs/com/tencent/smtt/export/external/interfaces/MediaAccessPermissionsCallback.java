// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: grants a page camera/microphone access.
package com.tencent.smtt.export.external.interfaces;

public interface MediaAccessPermissionsCallback {
    void invoke(String origin, long resources, boolean retain);
}
