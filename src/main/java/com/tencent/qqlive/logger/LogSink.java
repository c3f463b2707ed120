package com.tencent.qqlive.logger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * describe: 日志Sink接口
 **/
public interface LogSink {


    /**
     * 写入单个日志
     *
     * @param time     时间
     * @param tag      标签
     * @param msg      信息
     * @param priority 优先级
     */
    void log(String time, String tag, String msg, int priority);

    /**
     * 刷入文件
     */
    void flush();

    /**
     * 写出日志到目标流
     *
     * @param targetStream           目标流
     * @param withLogcat             携带logcat
     * @param estimateMaxLogFileSize 预估日志文件最大大小
     * @param extLogFiles            额外的一些日志
     * @throws IOException 抛出错误
     */
    void writeLogs(OutputStream targetStream, boolean withLogcat,
                   long estimateMaxLogFileSize, List<File> extLogFiles) throws IOException;

    /**
     * 判断传入的时间是否过期。
     *
     * @param time 传入时间
     * @return 是否过期
     */
    boolean isExpired(long time);
}
