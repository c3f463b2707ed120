// Stand-in for the app store's self-update SDK (obfuscated as com.tencent.f), which can't be had:
// its listener (update info, download status with error, download progress).
package com.tencent.f;

public interface a_2 {
    void a(com.tencent.f.c.a_2 updateInfo);

    void a(int status, int errorCode, String errorMsg);

    void a(long receivedSize, long totalSize);
}
