/*
 * Compresses and decompresses whole byte arrays in memory with java.util.zip, pulling output in
 * 4096-byte chunks into a growing buffer. A null input gives null, and decompress also gives null
 * for malformed, truncated or dictionary-needing data.
 */
package com.tencent.qqlive.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compression of packet bodies (qqlive/route/PacketCodec). Both return null on failure.
 */
public class CompressUtils {

    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data);
            // finish marks the input as complete, so deflate flushes it all and finished() turns
            // true; without it the loop never ends.
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            return out.toByteArray();
        } finally {
            // end releases zlib's native memory at once, whatever the outcome.
            deflater.end();
        }
    }

    public static byte[] decompress(byte[] data) {
        if (data == null) {
            return null;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // A zero-byte inflate on an unfinished stream means the input ran out or a preset
                // dictionary is needed; without this check, truncated data would loop forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
