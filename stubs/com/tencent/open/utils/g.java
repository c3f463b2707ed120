// Stand-in for QQ connect's (open SDK) system utilities, under the short name the login side uses.
package com.tencent.open.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class g {
    private g() {
    }

    /** The installed version name of a package, or null when it is not installed. */
    public static String a(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether single sign-on through the QQ app can be used: the QQ app is installed. */
    public static boolean b(Context context) {
        return a(context, "com.tencent.mobileqq") != null;
    }
}
