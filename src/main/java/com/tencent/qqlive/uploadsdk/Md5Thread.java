/*
 * Hashes a file with MD5 on its own thread in 1 MiB reads and reports EV_UPLOAD_MD5_BEGIN and
 * EV_UPLOAD_MD5_END to UploadNative.onEvent under the task id; END carries the bytes read and the
 * expected total. The lowercase hex digest is stored for getMd5 only when at least totalSize bytes
 * were read, so a cancelled run, a short file or a failure leaves it null. cancel() raises a flag
 * that is checked before each chunk and waits up to three seconds for the thread.
 */
package com.tencent.qqlive.uploadsdk;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 计算MD5的线程
 */
public class Md5Thread extends Thread {

    private String filePath = "";
    private int id = -1;
    private UploadNative nativeUploader;

    private volatile Boolean cancelled = false;
    private long totalSize = 0;

    private String md5Result = null;
    private boolean verified = false;

    private long hashedBytes = 0;

    Md5Thread(String filePath, int id, UploadNative nu, long totalSize) {
        this.filePath = filePath;
        this.id = id;
        this.nativeUploader = nu;
        this.cancelled = false;
        this.totalSize = totalSize;
        this.hashedBytes = 0;
    }

    /**
     * Can return after the join while hashing is still running, because the flag is seen only at
     * the next chunk.
     */
    public void cancel() {
        this.hashedBytes = 0;
        this.cancelled = true;
        try {
            this.join(3000);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    public String getMd5() {
        return this.md5Result;
    }

    @Override
    public void run() {
        if (md5Result == null) {
            computeMd5();
        }
    }

    /**
     * Adding 0x100 forces three hex digits, so dropping the first one pads each byte to two: 0x0a
     * → "10a" → "0a"; the 16 MD5 bytes give 32 characters.
     */
    private static String toHex(byte[] msgDigest) {
        String strMsg = "";
        for (int i = 0; i < msgDigest.length; i++) {
            strMsg += Integer.toString((msgDigest[i] & 0xFF) + 0x100, 16).substring(1);
        }
        return strMsg.toLowerCase();
    }

    private boolean computeMd5() {
        File file = new File(filePath);
        FileInputStream in = null;
        long count = 0;

        // A missing path or a directory sends no events and leaves the result null.
        if (file.isFile()) {
            nativeUploader.onEvent(this.id, UploadNative.EV_UPLOAD_MD5_BEGIN, 0, 0);
            hashedBytes = 0;
            byte buffer[] = new byte[1024 * 1024];

            int len;
            try {
                MessageDigest digester = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);

                while ((len = in.read(buffer, 0, 1024 * 1024)) != -1) {
                    synchronized (this) {
                        if (cancelled) {
                            break;
                        }
                        count += len;
                    }

                    digester.update(buffer, 0, len);
                    hashedBytes = count;
                }

                if (in != null) {
                    in.close();
                    in = null;
                }

                // For example, with totalSize 3,145,728 and a 3 MiB file, count reaches 3,145,728
                // and the digest is kept; a cancel after 2 MiB sends END with 2,097,152 and keeps
                // no digest.
                if (count >= totalSize) {
                    md5Result = toHex(digester.digest());
                    nativeUploader.onEvent(this.id, UploadNative.EV_UPLOAD_MD5_END, count, this.totalSize);
                } else {
                    nativeUploader.onEvent(this.id, UploadNative.EV_UPLOAD_MD5_END, count, this.totalSize);
                    return false;
                }

                return false;

            } catch (Exception ex) {
                // An exception skips the END event, so the listener sees BEGIN without END.
                ex.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
}
