package com.tencent.qqlive.logger;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes an exported log as a zip: a header, the logcat dump when asked, the newest log files up
 * to maxSize bytes (0 or less: no cap), then the extra files. The target stream is left open.
 */
class LogFileWriter {

    static void writeLogs(OutputStream outs, boolean withLogcat, List<File> logFiles, long maxSize,
                          List<File> extraFiles) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(outs);
        Charset utf8 = Charset.forName("UTF-8");

        zip.putNextEntry(new ZipEntry("header.txt"));
        String header = "time=" + System.currentTimeMillis() + "\nmodel=" + Build.MODEL
                + "\nsdk=" + Build.VERSION.SDK_INT + "\n";
        zip.write(header.getBytes(utf8));
        zip.closeEntry();

        if (withLogcat) {
            String logcat;
            try {
                logcat = LogExporter.readLogcat(true);
            } catch (IOException e) {
                logcat = "logcat unavailable: " + e + "\n";
            }
            zip.putNextEntry(new ZipEntry("logcat.txt"));
            zip.write(logcat.getBytes(utf8));
            zip.closeEntry();
        }

        if (logFiles != null) {
            List<File> newestFirst = new ArrayList<File>(logFiles);
            Collections.sort(newestFirst, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            long written = 0;
            for (File file : newestFirst) {
                if (maxSize > 0 && written + file.length() > maxSize) {
                    break;
                }
                if (writeFile(zip, file)) {
                    written += file.length();
                }
            }
        }

        if (extraFiles != null) {
            for (File file : extraFiles) {
                writeFile(zip, file);
            }
        }
        zip.finish();
        zip.flush();
    }

    private static boolean writeFile(ZipOutputStream zip, File file) throws IOException {
        if (file == null || !file.isFile()) {
            return false;
        }
        zip.putNextEntry(new ZipEntry(file.getName()));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                zip.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        zip.closeEntry();
        return true;
    }
}
