// Stand-in for the app-store SDK's patch library (com.tencent.yybsdk.apkpatch), which can't be had:
// the MD5 of an APK without its zip end-of-central-directory record (the part a re-signing or a
// comment change leaves alone), as lower-case hex.
package com.tencent.yybsdk.apkpatch.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApkMd5Util {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;

    public static String getCutEocdMd5(String apkPath) throws IOException, NoSuchAlgorithmException {
        RandomAccessFile file = new RandomAccessFile(apkPath, "r");
        try {
            long length = file.length();
            long end = findEocd(file, length);
            if (end < 0) {
                throw new IOException("not a zip file: " + apkPath);
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16384];
            file.seek(0);
            long left = end;
            while (left > 0) {
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                md5.update(buffer, 0, n);
                left -= n;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } finally {
            file.close();
        }
    }

    /** Offset of the EOCD record, searched backwards past a comment of up to 64 KiB, or -1. */
    private static long findEocd(RandomAccessFile file, long length) throws IOException {
        for (long pos = length - EOCD_MIN_SIZE; pos >= 0 && pos >= length - EOCD_MIN_SIZE - 0xffff; pos--) {
            file.seek(pos);
            if (Integer.reverseBytes(file.readInt()) == EOCD_SIGNATURE) {
                return pos;
            }
        }
        return -1;
    }
}
