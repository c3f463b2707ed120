/*
 * Process-wide LogSink that forwards every call to one real writer chosen on first use: the Xlog
 * file writer when LogConfig yields a non-empty external log dir, and logcat otherwise. Both the
 * instance and the writer are built with double-checked locking on volatile fields, so concurrent
 * first calls create only one of each.
 */
package com.tencent.qqlive.logger;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class LogRouter implements LogSink {
    private static volatile LogRouter instance;
    private volatile LogSink delegate;

    private LogRouter() {
    }

    public static LogRouter getInstance() {
        if (instance == null) {
            synchronized (LogRouter.class) {
                if (instance == null) {
                    instance = new LogRouter();
                }
            }
        }
        return instance;
    }

    /**
     * The choice is made once, so later changes to the log dir after the first log call do not
     * switch writers.
     */
    private LogSink getDelegate() {
        if (delegate == null) {
            synchronized (this) {
                if (delegate == null) {
                    // xlog 可用情况
                    if (!TextUtils.isEmpty(LogConfig.getExternalLogDir())) {
                        delegate = new XlogWriter();
                    } else {
                        delegate = new LogcatWriter();
                    }
                }
            }
        }
        return delegate;
    }

    @Override
    public void log(String module, String tag, String msg, int level) {
        getDelegate().log(module, tag, msg, level);
    }

    @Override
    public boolean isExpired(long now) {
        return getDelegate().isExpired(now);
    }

    @Override
    public void flush() {
        getDelegate().flush();
    }

    @Override
    public void writeLogs(OutputStream outs,
                          boolean withLogcat,
                          long maxSize,
                          List<File> extraFiles) throws IOException {
        getDelegate().writeLogs(outs, withLogcat, maxSize, extraFiles);
    }
}
