package com.tencent.moka.mediaplayer.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** folder under the app's external files dir (or its files dir without one), created. */
    public static File getDownloadDir(Context context, String folder) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, folder == null ? "" : folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
