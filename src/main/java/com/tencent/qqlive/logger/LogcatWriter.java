package com.tencent.qqlive.logger;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 将日志写进logcat
 */
class LogcatWriter implements LogSink {

    @Override
    public void log(String module, String tag, String msg, int level) {
        // Levels 1 to 4 map to debug, info, warn and error. Any other value, such as 0 or 5, logs
        // as verbose. module is ignored.
        switch (level) {
            case 1:
                Log.d(tag, msg);
                break;
            case 2:
                Log.i(tag, msg);
                break;
            case 3:
                Log.w(tag, msg);
                break;
            case 4:
                Log.e(tag, msg);
                break;
            default:
                Log.v(tag, msg);
        }
    }

    @Override
    public boolean isExpired(long now) {
        return true;
    }

    @Override
    public void flush() {
        // logcat 不保存在文件中
    }

    @Override
    public void writeLogs(OutputStream outs, boolean withLogcat, long maxSize, List<File> extraFiles) throws IOException {
        // Logcat keeps no files, so the zip always carries logcat, with no file list and no size
        // cap, whatever the caller passes, then the extra files.
        LogFileWriter.writeLogs(outs, true, null, 0L, extraFiles);
    }

}
