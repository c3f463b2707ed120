/*
 * Static helpers for the app's on-device files: they pick a base folder, create subfolders under
 * it, and read, write, copy, delete and measure files. getCacheDir and getVideoCacheDir go through
 * getSubDir, which builds on getAppDir and ensureDir. getAppDir asks isSdcardMounted to choose
 * between external and internal storage, and that answer is cached in two static flags that
 * checkSdcard refreshes. The I/O methods catch their own exceptions, print them and report failure
 * as a false return or an empty result, so callers never see an IOException.
 */
package com.tencent.moka.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.moka.base.MokaApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Last external-storage answer; it is only meaningful once storageChecked is true.
     */
    private static boolean sdcardMounted;
    /**
     * Set only after a state query finishes without throwing, so a failed query is retried on the
     * next isSdcardMounted call.
     */
    private static boolean storageChecked;

    public static String getCacheDir() {
        return getSubDir("/cache");
    }

    public static String getVideoCacheDir() {
        return getSubDir("/videoCache");
    }

    /**
     * A null or empty name returns the app folder itself; "/cache" gives "<appDir>/cache".
     * Subfolders made here get no .nomedia marker.
     */
    public static String getSubDir(String subDirName) {
        String appDir = getAppDir();
        if (!TextUtils.isEmpty(subDirName)) {
            appDir = appDir + subDirName;
        }
        appDir = ensureDir(appDir, false);
        return appDir;
    }

    public static String getAppDir() {
        // This literal is returned only when the external-storage branch throws; each other path
        // replaces it with a folder from the application instance.
        String appDir = "/storage/sdcard0//tencent/moka";
        if (isSdcardMounted()) {
            try {
                appDir = MokaApplication.getInstance().getExternalFilesDir("").getAbsolutePath();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        else {
            appDir = MokaApplication.getInstance().getFilesDir().getAbsolutePath();
        }

        File file = new File(appDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Queries storage state on the first call only and then returns the cached answer, so a later
     * mount change is seen only after checkSdcard runs again.
     */
    public static boolean isSdcardMounted() {
        if (!storageChecked) {
            checkSdcard();
        }

        return sdcardMounted;
    }

    public static void checkSdcard() {
        try {
            // Cleared first so that an exception in the query leaves the state unchecked rather
            // than marked as checked with a stale value.
            storageChecked = false;
            sdcardMounted = "mounted".equals(Environment.getExternalStorageState());
            storageChecked = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The .nomedia marker is added only when this call creates the folder; an existing folder
     * without one is left as it is. The absolute path is returned whether or not mkdirs succeeded.
     */
    public static String ensureDir(String dir, boolean createNoMedia) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
            if (createNoMedia) {
                File noMediaFile = new File(dir + File.separator + ".nomedia");
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return dirFile.getAbsolutePath();
    }

    /**
     * Appends to outStream without clearing it. It returns true whenever the stream is non-empty
     * afterwards, so bytes already in a stream passed in also give true. A null stream or a
     * missing file gives false.
     */
    public static boolean readFileToStream(String fileName, ByteArrayOutputStream outStream) {
        boolean result = false;
        File file = new File(fileName);
        if (null != outStream && file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                // Copies in 4096-byte chunks until read returns -1 at end of file.
                byte[] buf = new byte[4096];
                while (true) {
                    int readed = fileInputStream.read(buf);
                    if (-1 == readed) {
                        break;
                    }
                    outStream.write(buf, 0, readed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (outStream.size() > 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Null content gives false. An existing file is removed first; deleteFile removes only regular
     * files. Parent folders are not created, so a missing parent makes createNewFile throw and the
     * result false.
     */
    public static boolean writeBytesToFile(byte[] content, String destPath) {
        boolean result = false;
        if (content != null) {
            File file = new File(destPath);
            if (file.exists()) {
                deleteFile(destPath);
            }
            FileOutputStream fileOutputStream = null;
            try {
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(content);
                // Set after the write; an error while closing afterwards does not turn the result
                // back to false.
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * True only when a regular file existed and was deleted; a missing path or a directory gives
     * false.
     */
    public static boolean deleteFile(String file) {
        boolean result = false;
        File fileToDelete = new File(file);
        if (fileToDelete.exists() && fileToDelete.isFile()) {
            result = fileToDelete.delete();
        }

        return result;
    }

    public static boolean copyFile(String srcFile, String destFile) {
        boolean result = false;
        // A null or empty path on either side gives false without touching the disk.
        if (!TextUtils.isEmpty(srcFile) && !TextUtils.isEmpty(destFile)) {
            result = copyFile(new File(srcFile), new File(destFile));
        }

        return result;
    }

    /**
     * A missing source gives false. An existing destination is truncated and overwritten by
     * FileOutputStream. A directory as source fails on open and gives false.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        if (srcFile.exists()) {
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(srcFile));
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                byte[] buffer = new byte[4096];
                int bytesRead = 0;
                while (true) {
                    bytesRead = bufferedInputStream.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, bytesRead);
                }
                // Buffered bytes are pushed to the file before success is recorded, so true means
                // every chunk passed write and flush.
                bufferedOutputStream.flush();

                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public static void deleteFolder(String folder) {
        deleteFolder(new File(folder));
    }

    /**
     * Deletes everything inside the folder, depth first; the folder itself is not deleted. When
     * listFiles returns null, as for a plain file, nothing is removed, and the count is logged as
     * -1.
     */
    public static void deleteFolder(File file) {
        MokaLog.debug("FileUtil", "deleteFiles start...");
        if (file.exists()) {
            File[] files = file.listFiles();
            MokaLog.debug("FileUtil", "delete file totalCount-->" + (files == null ? -1 : files.length));
            if (files != null) {
                for (File item : files) {
                    if (item.isDirectory()) {
                        deleteFolder(item);
                    }
                    else {
                        item.delete();
                    }
                }
            }
            MokaLog.debug("FileUtil", "deleteFiles end...");
        }
    }

    public static boolean exists2(String path) {
        return new File(path).exists();
    }

    /**
     * Stops at the first missing path and returns false; an empty array returns true.
     */
    public static boolean allExist(String[] files) {
        boolean isAllExist = false;
        for (String file : files) {
            if (!exists2(file)) {
                return isAllExist;
            }
        }
        isAllExist = true;
        return isAllExist;
    }

    /**
     * A missing path gives 0 instead of the length.
     */
    public static long getFileSize(String file) {
        long size = 0;
        if (exists2(file)) {
            size = new File(file).length();
        }

        return size;
    }

    public static long getFolderSize(String file) {
        return getFolderSize(new File(file));
    }

    /**
     * Sums the lengths of regular files under the path recursively; folders add nothing
     * themselves. A folder holding a 100-byte file and a subfolder with a 50-byte file gives 150.
     * A plain file gives its own length.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                if (childFiles != null) {
                    for (int i = 0; i < childFiles.length; i++) {
                        size += getFolderSize(childFiles[i]);
                    }
                }
            }
            else {
                size = file.length();
            }
        }

        return size;
    }

    /**
     * Makes the file and every ancestor up to the root readable and executable for all users and
     * writable for the owner. Each set call's result is ignored, so an ancestor that cannot be
     * changed is skipped silently.
     */
    public static void grantPermissions(File file) {
        if (file != null) {
            file.setReadable(true, false);
            file.setExecutable(true, false);
            file.setWritable(true);

            while (file.getParentFile() != null) {
                file = file.getParentFile();
                file.setReadable(true, false);
                file.setExecutable(true, false);
                file.setWritable(true);
            }
        }
    }

    /**
     * The target is truncated when opened. If it cannot be opened, false is returned before
     * anything is written; otherwise the result reflects only the write, not the close.
     */
    public static boolean writeBytes(File dst, byte[] content) {
        boolean writeResult = false;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(dst);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return writeResult;
        }
        try {
            fileOutputStream.write(content);
            writeResult = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return writeResult;
    }
}
