package com.tencent.tmassistantsdk.notification.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams without caring whether they are open.
 */
public class StreamUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
