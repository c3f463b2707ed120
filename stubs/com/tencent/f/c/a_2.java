// Stand-in for the app store's self-update SDK (obfuscated as com.tencent.f), which can't be had:
// the update info of a check: result (0 = checked), update method (0 = none through the store),
// total and downloaded size of the store's download.
package com.tencent.f.c;

public class a_2 {
    private final int result;
    private final int updateMethod;
    private final long totalSize;
    private final long downloadedSize;

    public a_2(int result, int updateMethod, long totalSize, long downloadedSize) {
        this.result = result;
        this.updateMethod = updateMethod;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
    }

    public int a() {
        return result;
    }

    public int b() {
        return updateMethod;
    }

    public long c() {
        return totalSize;
    }

    public long d() {
        return downloadedSize;
    }
}
