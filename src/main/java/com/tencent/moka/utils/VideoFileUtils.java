/*
 * Picks a directory for saved videos and creates it, builds .mp4 paths inside it, and asks the
 * media scanner to index a saved file.
 */
package com.tencent.moka.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.helper.permission.PermissionManager;

import java.io.File;

public class VideoFileUtils {

    /**
     * Chooses among three roots. When storage is mounted and permitted, it uses external storage
     * plus dirName, with a hard-coded fallback if the lookup throws. When mounted but not
     * permitted, it uses the app-specific external files dir plus dirWithOutSdCard. Otherwise it
     * uses the internal files dir plus dirName.
     */
    private static String resolveDir(String dirName, String dirWithOutSdCard, boolean useExternal) {
        String result = null;
        if (useExternal && FileUtil.isSdcardMounted()) {
            if (PermissionManager.getInstance().hasExternalStoragePermission()) {
                result = "/storage/sdcard0/" + dirName;
                try {
                    result = Environment.getExternalStorageDirectory() + File.separator + dirName;
                } catch (Throwable e) {
                    // 获取失败时使用默认的sd卡路径
                }
            } else {
                // 无sd卡权限
                try {
                    File fileDir = MokaApplication.getInstance().getExternalFilesDir("");
                    String fileDirPath = fileDir.getAbsolutePath();
                    result = fileDirPath + File.separator + dirWithOutSdCard;
                } catch (Throwable e) {
                }
            }
        } else {
            // 没有sd卡
            result = MokaApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + dirName;
        }

        // Creates the folder if absent and returns its absolute path; a null result, possible only
        // when the no-permission branch throws, becomes an empty string.
        if (result != null) {
            File dir = new File(result);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            result = dir.getAbsolutePath();
        } else {
            result = "";
        }
        return result;
    }

    public static String getVideoDir() {
        return resolveDir("DCIM" + File.separator + "Moka" + File.separator, "video" + File.separator, true);
    }

    public static String getVideoFilePath(String videoId) {
        String path = getVideoDir();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // File normalization drops the trailing separator from getVideoDir, giving
        // <root>/DCIM/Moka/<videoId>.mp4; an empty directory yields an empty path.
        return TextUtils.isEmpty(path) ? "" : path + File.separator + videoId + ".mp4";
    }

    // 扫瞄保存的视频
    public static void scanMediaFile(String path) {
        final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        scanIntent.setData(Uri.fromFile(file));
        MokaApplication.getInstance().sendBroadcast(scanIntent);
    }
}
