package com.tencent.httpproxy.apiinner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the download proxy SDK's reader of offline (encrypted) files, which the players
 * read through: here the files are read as they are.
 */
public class EncryptFileIO {

    /** The file's length, 0 when it doesn't exist. */
    public long decryptIOOpen(String path) {
        File f = new File(path);
        return f.isFile() ? f.length() : 0;
    }

    /** Reads up to size bytes at offset into buffer; the count read, 0 at the end or on error. */
    public long decryptIORead(String path, byte[] buffer, int size, long offset) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            raf.seek(offset);
            int n = raf.read(buffer, 0, Math.min(size, buffer.length));
            return Math.max(n, 0);
        }
    }

    public long decryptIOClose(String path) {
        return 0;
    }
}
