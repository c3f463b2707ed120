// Stand-in for the Mars xlog native logger. Writes plain-text lines (the real appender
// compresses them) to <logDir>/<prefix>_<yyyyMMdd>.xlog, starting a new numbered file when one
// passes the max file size; lines below the open level are dropped; with the console open
// each line also goes to logcat. Buffered until appenderFlush, appenderClose or 8 KB.
package com.tencent.mars.xlog;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    private static boolean consoleLogOpen;
    private static long maxFileSize = Long.MAX_VALUE;
    private static int level;
    private static String logDir;
    private static String prefix;
    private static File currentFile;
    private static Writer writer;
    private static final StringBuilder buffer = new StringBuilder();

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void appenderSetMaxFileSize(long size) {
        maxFileSize = size > 0 ? size : Long.MAX_VALUE;
    }

    /**
     * isLoadLib: load the native library (nothing to load here); mode: sync/async (lines are
     * buffered either way); cacheDir: the native side's mmap cache; pubKey: encryption key ("" =
     * none).
     */
    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir,
                                         String logDir, String prefix, String pubKey) {
        Xlog.level = level;
        Xlog.logDir = logDir;
        Xlog.prefix = prefix;
        closeWriter();
    }

    public static void logWrite2(int level, String tag, String filename, String funcname, int line,
                                 int pid, long tid, long maintid, String log) {
        if (consoleLogOpen) {
            Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level + 2)), tag, log);
        }
        if (level < Xlog.level) {
            return;
        }
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + level + " [" + pid + "," + tid + (tid == maintid ? "*" : "") + "] [" + tag + "] " + log + "\n";
        synchronized (Xlog.class) {
            if (logDir == null) {
                return;
            }
            buffer.append(text);
            if (buffer.length() >= 8192) {
                writeBuffer();
            }
        }
    }

    public void appenderFlush(boolean isSync) {
        synchronized (Xlog.class) {
            writeBuffer();
        }
    }

    public void appenderClose() {
        synchronized (Xlog.class) {
            writeBuffer();
            closeWriter();
        }
    }

    private static void writeBuffer() {
        if (buffer.length() == 0 || logDir == null) {
            return;
        }
        try {
            if (writer == null || currentFile.length() >= maxFileSize) {
                openFile();
            }
            writer.write(buffer.toString());
            writer.flush();
        } catch (IOException e) {
            Log.e("Xlog", "write failed: " + e);
        }
        buffer.setLength(0);
    }

    private static void openFile() throws IOException {
        closeWriter();
        File dir = new File(logDir);
        dir.mkdirs();
        String base = prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File file = new File(dir, base + ".xlog");
        for (int i = 1; file.exists() && file.length() >= maxFileSize; i++) {
            file = new File(dir, base + "_" + i + ".xlog");
        }
        currentFile = file;
        writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // nothing more to write
            }
            writer = null;
        }
    }
}
