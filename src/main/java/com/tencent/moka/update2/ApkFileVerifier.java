/*
 * Decides whether a finished download is usable. The task must report the succeeded state, and the
 * file at the given path must exist with exactly the expected length. A file of the wrong length
 * is deleted.
 */
package com.tencent.moka.update2;

import com.tencent.tmassistantbase.common.download.TMAssistantDownloadConst;

import java.io.File;

/**
 * A class to verify downloaded apk files
 *
 */
public class ApkFileVerifier {
    /**
     * Any exception, such as the one thrown for a null path, is swallowed and leaves the result
     * false.
     */
    public static boolean isDownloadedFileValid(int downloadState, long fileSize, String filePath) {
        boolean isValid = false;
        try {
            if (downloadState == TMAssistantDownloadConst.DOWNLOAD_STATE_SUCCEED) {
                File downloadedFile = new File(filePath);
                if (downloadedFile.exists()) {
                    if (downloadedFile.length() == fileSize) {
                        isValid = true;
                    } else {
                        downloadedFile.delete();
                    }
                }
            }
        } catch (Exception e) {
        }

        return isValid;
    }
}
