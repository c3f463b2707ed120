// Stand-in for the app-store SDK's base library (com.tencent.tmassistantbase), which can't be had:
// told when a package is added (packageAction 1) or removed (2).
package com.tencent.tmassistantbase.common;

public interface PackageActionListener {
    int PACKAGE_ADDED = 1;
    int PACKAGE_REMOVED = 2;

    void onPackageChanged(String packageName, int packageAction);
}
