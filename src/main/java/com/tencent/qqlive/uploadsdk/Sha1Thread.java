/*
 * Hashes a file with SHA-1 on this thread in 1 MiB chunks, sending EV_UPLOAD_SHA_BEGIN before
 * reading and EV_UPLOAD_SHA_END after; END carries the bytes read and the expected size.
 * sha1Result is set only when the bytes read reach totalSize, otherwise getSha1 keeps returning
 * null. cancel() sets the flag that is polled once per chunk and joins for at most 3,000 ms.
 */
package com.tencent.qqlive.uploadsdk;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 计算Sha1的线程
 */
public class Sha1Thread extends Thread {

    private String filePath = "";
    private int id = -1;
    private UploadNative nativeUploader;

    private volatile Boolean cancelled = false;
    private long totalSize = 0;

    private String sha1Result = null;
    private boolean verified = false;

    private long hashedBytes = 0;

    Sha1Thread(String filePath, int id, UploadNative nu, long totalSize) {
        this.filePath = filePath;
        this.id = id;
        this.nativeUploader = nu;
        this.cancelled = false;
        this.totalSize = totalSize;
        this.hashedBytes = 0;
    }

    /**
     * Resets hashedBytes first and then raises the flag; the thread may still be mid-chunk when
     * the 3,000 ms join gives up.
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

    public String getSha1() {
        return this.sha1Result;
    }

    @Override
    public void run() {
        if (sha1Result == null) {
            computeSha1();
        }
    }

    /**
     * Each byte plus 0x100 prints as three hex digits and the leading one is dropped, which keeps
     * the zero padding: 0x05 → "105" → "05"; the 20 SHA-1 bytes give 40 characters.
     */
    private static String toHex(byte[] msgDigest) {
        String strMsg = "";
        for (int i = 0; i < msgDigest.length; i++) {
            strMsg += Integer.toString((msgDigest[i] & 0xFF) + 0x100, 16).substring(1);
        }
        return strMsg.toLowerCase();
    }

    private boolean computeSha1() {
        File file = new File(filePath);
        FileInputStream in = null;
        long count = 0;

        if (file.isFile()) {
            nativeUploader.onEvent(this.id, UploadNative.EV_UPLOAD_SHA_BEGIN, 0, 0);
            hashedBytes = 0;
            byte buffer[] = new byte[1024 * 1024];

            int len;
            try {
                MessageDigest digester = MessageDigest.getInstance("SHA-1");
                in = new FileInputStream(file);

                while ((len = in.read(buffer, 0, 1024 * 1024)) != -1) {
                    // Checked after each read but before that read is counted, so a cancel leaves
                    // count short by the bytes just read.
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

                // Trace: with totalSize 1,500,000 and reads of 1,048,576 then 451,424 bytes, count
                // hits 1,500,000, the digest is kept and END carries 1,500,000 of 1,500,000.
                if (count >= totalSize) {
                    sha1Result = toHex(digester.digest());
                    nativeUploader.onEvent(this.id, UploadNative.EV_UPLOAD_SHA_END, count, this.totalSize);
                } else {
                    nativeUploader.onEvent(this.id, UploadNative.EV_UPLOAD_SHA_END, count, this.totalSize);
                    return false;
                }

                return false;

            } catch (Exception ex) {
                // Failures such as an unreadable file send no END event.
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
