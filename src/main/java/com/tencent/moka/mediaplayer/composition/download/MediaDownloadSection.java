/*
 * Downloads one section file from a URL into a folder on its own thread, with up to three
 * attempts, and reports start, throttled progress, completion, failure or cancellation to
 * registered listeners. The status moves among 0 init, 1 downloading, 2 downloaded, 3 cancelled
 * and 4 failed, and a section whose file already exists with the expected size begins at 2. start
 * spawns a thread that executes run, while pause sets a flag that run polls. Each notify method
 * stores the new status first, then calls listeners from a snapshot of the list. Instances are
 * built through SectionBuilder.
 */
package com.tencent.moka.mediaplayer.composition.download;

import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.http.NoConnectionError;
import com.tencent.moka.mediaplayer.report.CGIConstants;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.conn.ConnectTimeoutException;

class MediaDownloadSection implements Runnable {

    private     String         logTag                       ;
    private     String         sectionName                  ;
    private     String         url                          ;
    private     String         savePath                     ;
    /**
     * Expected byte length; 0 means unknown, in which case run adopts the response Content-Length.
     */
    private     long           size                         ;
    private     long           duration                     ;
    /**
     * Bytes written in the current attempt; reset to 0 at each attempt, and set to size when the
     * file already checks out.
     */
    private     long           downloaded                   ;
    /**
     * Time of the last delivered progress callback, used to throttle progress to one call per 200
     * ms.
     */
    private     long           lastProgressTime             ;
    /**
     * Read buffer of bufferSize bytes, reused across attempts by the thread executing run.
     */
    private     byte[]         buffer                       ;
    private final int          bufferSize          = 1024   ;
    /**
     * Atomic so that status changes made by the download thread are seen by getStatus and start.
     */
    private AtomicInteger      status                       ;
    /**
     * Cooperative cancel flag polled by run at fixed points; start clears it.
     */
    private AtomicBoolean      paused              = new AtomicBoolean(false);
    /**
     * Guarded by this object's monitor; notifications iterate a copy, so callbacks may add or
     * remove listeners.
     */
    private List<SectionListener>    listeners     = new ArrayList<SectionListener>(2);

    /**
     * Callbacks run on whatever thread executes run, which is a new thread when start is used.
     */
    interface SectionListener {
        void onStart(MediaDownloadSection section);
        void onError(MediaDownloadSection section , int errorCode);
        void onProgress(MediaDownloadSection section);
        void onDownloaded(MediaDownloadSection section);
        void onCancelled(MediaDownloadSection section);
    }

    /**
     * checkData compares any existing file with the builder size, so an existing empty file with
     * size 0 also starts as downloaded.
     */
    protected MediaDownloadSection(SectionBuilder builder) {
        this.logTag         = builder.tag;
        this.sectionName    = builder.sectionName;
        this.url            = builder.url;
        this.savePath       = builder.savePath;
        this.size           = builder.size;
        this.duration       = builder.duration;
        addListener(builder.listener);

        this.buffer         = new byte[bufferSize];
        if(checkData()) {
            this.downloaded = this.size;
            // STATUS_DOWNLOADED
            this.status     = new AtomicInteger(2);
        } else {
            this.downloaded = 0;
            // STATUS_INIT
            this.status     = new AtomicInteger(0);
        }
    }

    /**
     * onStart fires first, even if the section is paused or the network is down; a pause then
     * yields onCancelled, and no network yields error 10009. Each attempt that throws is logged
     * and the next attempt begins. The finally block closes resources even on the early returns
     * inside try.
     */
    @Override
    public void run() {
        notifyStarted();

        if(paused.get()) {
            notifyCancelled();
            return ;
        }
        if(!NetworkUtil.isNetworkAvailable(TencentVideo.getApplicationContext())) {
            notifyFailed(10009);
            return ;
        }

        // 最多尝试三次, 每次使用不同的超时时间.
        Throwable lastError = null;
        for(int errori = 0 ; errori < 3 ; errori++) {

            InputStream in = null;
            FileOutputStream out = null;
            HttpURLConnection conn = null;
            try {
                // Both tables are indexed by attempt, so each needs at least three entries; the
                // values go to setConnectTimeout and setReadTimeout, which take milliseconds.
                int errorType = CGIConstants.httpsigle_errorTimeouts[errori];
                int punchTime = CGIConstants.httpsigle_punchTimes[errori];

                URL fileUrl = new URL(url);
                conn = (HttpURLConnection) fileUrl.openConnection();
                if(conn == null) throw new ConnectException();
                conn.setConnectTimeout(errorType);
                conn.setReadTimeout(punchTime);
                conn.connect();

                // 初始化条件.
                downloaded = 0;
                // Only an unknown size (0) is replaced, and once set it stays for later attempts;
                // checkData later compares the file against this value.
                size       = (size == 0)? conn.getContentLength(): size;

                // 创建文件.
                File sectionFile = new File(savePath , sectionName);
                // Each attempt starts from an empty file, so the append mode below only appends to
                // what this attempt writes.
                if(sectionFile.exists()) sectionFile.delete();
                sectionFile.createNewFile();

                // 创建读写流.
                in = conn.getInputStream();
                out = new FileOutputStream(sectionFile , true);

                // 读取数据.
                if (conn.getResponseCode() > 300) throw new ConnectException(conn.getResponseMessage());
                if(paused.get()) {
                    notifyCancelled();
                    return ;
                }
                lastProgressTime = System.currentTimeMillis();
                // Ends at end of stream, where read returns -1, or when paused; the flag is
                // checked before each read, so a pause lands after at most one more buffer.
                for(int index = 0 ; !paused.get() && (index = in.read(buffer)) > 0; ) {
                    out.write(buffer , 0 , index);
                    downloaded += index;
                    notifyProgress();
                }
                // Closing before checkData makes sure the file length it checks includes every
                // written byte.
                out.flush();
                out.close();
                in.close();
                conn.disconnect();

                // 读取数据之后, 轮询检查一下.
                if(paused.get()) {
                    notifyCancelled();
                    return ;
                }

                // A byte count that differs from size, such as a stream cut short without an
                // exception, fails with 10004 and is not retried.
                if(!checkData()) {
                    notifyFailed(10004);
                    return ;
                }

                notifyDownloaded();
                return;
            } catch (Throwable e) {
                lastError = e;
                e.printStackTrace();
                Logger.log("MediaDownloadSection.java" , 0 , 10 , logTag , "download occur an error :" + e.getMessage());
            } finally {
                if( null != out ) {
                    try { out.close(); }
                    catch (IOException e) {     e.printStackTrace();
                        Logger.log("MediaDownloadSection.java" , 0 , 10 , logTag , "download file close occur an error :" + e.getMessage());
                    }
                }
                if( null != in ) {
                    try { in.close(); }
                    catch (IOException e) {     e.printStackTrace();
                        Logger.log("MediaDownloadSection.java" , 0 , 10 , logTag , "download stream close occur an error :" + e.getMessage());
                    }
                }
                if(null != conn) {
                    try { conn.disconnect();     }
                    catch (Exception e) {   e.printStackTrace();
                        Logger.log("MediaDownloadSection.java" , 0 , 10 , logTag , "download connection close occur an error :" + e.getMessage());
                    }
                }
            }
        }
        // Reached only after all three attempts threw, so lastError holds the third attempt's
        // error.
        notifyFailed(toErrorCode(lastError));
    }

    /**
     * Ignores the call while the status is 1, which run also sets at its start, so a second start
     * while running is rejected. A completed section (status 2) is downloaded again from scratch
     * when started.
     */
    protected synchronized void start() {
        // STATUS_DOWNLOADING
        if(status.get() == 1) {
            Logger.log("MediaDownloadSection.java" , 0 , 10 , logTag , "start section :" + sectionName + " , state :" + getStatusName(status.get()) + ", return.");
            return ;
        }
        // Leaves the flag false whatever it was, so a pause issued before start is dropped.
        paused.compareAndSet(true , false);
        Logger.log("MediaDownloadSection.java" , 0 , 40 , logTag , "start section :" + sectionName + " , state :" + getStatusName(status.get()));
        status.set(1);
        new Thread(this).start();
    }

    /**
     * contains uses equals, so a listener object is registered once; a section shared through
     * MediaDownloadSectionManager can hold listeners from several callers.
     */
    protected synchronized void addListener(SectionListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    protected synchronized void removeListener(SectionListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    protected void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    /**
     * Does not change the status by itself; the running thread reports onCancelled at its next
     * check, and a later start clears the flag.
     */
    protected void pause() {
        paused.compareAndSet(false , true);
    }

    protected String getUrl(){
        return this.url;
    }

    protected String getFileName() {
        return this.sectionName;
    }

    protected String getSavedFolder() {
        return this.savePath;
    }

    protected synchronized int getStatus() {
        return status.get();
    }

    protected long getDuration() {
        return this.duration;
    }

    protected long getFileSize() {
        return this.size;
    }

    protected synchronized long getDownloadedSize() {
        return this.downloaded;
    }

    /**
     * Any value set here is overwritten with 0 when the next attempt connects.
     */
    protected synchronized void setDownloadedSize(long downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public String toString() {
        return  "Name : " + this.sectionName + " | " +
                "Size :" + this.size + " | " +
                "Duration : " + this.duration + " | " +
                "Downloaded : " + this.downloaded + " | " +
                "Status : " + getStatusName(this.status.get());
    }

    /**
     * The snapshot is taken under the lock, so the notify loops iterate without holding it.
     */
    private synchronized List<SectionListener> copyListeners() {
        return new ArrayList<SectionListener>(listeners);
    }

    private void notifyStarted() {
        updateStatus(1);
        for(SectionListener listener : copyListeners()) {
            listener.onStart(this);
        }
    }

    private  void notifyDownloaded() {
        updateStatus(2);
        for(SectionListener listener : copyListeners()) {
            listener.onDownloaded(this);
        }
    }

    private  void notifyFailed(int errCode) {
        updateStatus(4);
        for(SectionListener listener : copyListeners()) {
            listener.onError(this , errCode);
        }
    }

    private  void notifyCancelled() {
        updateStatus(3);
        for(SectionListener listener : copyListeners()) {
            listener.onCancelled(this);
        }
    }

    /**
     * Drops calls within 200 ms of the last delivered one: with the last delivery at 900, a call
     * at 1000 sends nothing, while a call at 1100 notifies and becomes the new reference. A fast
     * download can therefore finish with no progress callback before onDownloaded.
     */
    private void notifyProgress() {
        if((System.currentTimeMillis() - lastProgressTime) < 200) {
            return ;
        }
        lastProgressTime = System.currentTimeMillis();
        for(SectionListener listener : copyListeners()) {
            listener.onProgress(this);
        }
    }

    /**
     * getAndSet inside the log message is what stores the new status, so this call cannot be
     * removed with the logging; the old value is printed as "from".
     */
    private void updateStatus(int status) {
        Logger.log("MediaDownloadSection.java" , 0 , 40 , logTag , "update download status , from :" +
                getStatusName(this.status.getAndSet(status)) + " to " + getStatusName(this.status.get()));
    }

    /**
     * Valid only if the file exists and its length equals size, so size 2048 with a 2000-byte file
     * returns false.
     */
    private boolean checkData() {
        File section = new File(savePath , sectionName);
        if( !section.exists() ) {
            Logger.log("MediaDownloadSection.java" , 0 , 10 , logTag , "dataCheck , sectionPath :" + section.getPath() + " not exist ." + this.size);
            return false;
        }
        if(section.length() != this.size) {
            Logger.log("MediaDownloadSection.java" , 0 , 10 , logTag , "dataCheck , section size not same , cloud : " + this.size + " , local :" + section.length());
            return false;
        }
        return true;
    }

    /**
     * Order matters because most of these types are IOExceptions: they must be tested before the
     * generic IOException branch. Timeouts give 10005. Remaining IOExceptions give 10000 when
     * their text mentions UnknownHostException and 10006 otherwise, and null or unmatched
     * throwables give 10000.
     */
    private int toErrorCode(Throwable e) {
        if(e != null) {
            if (e instanceof ConnectTimeoutException ||
                    e instanceof SocketTimeoutException ||
                    e instanceof SocketTimeoutException)
                return 10005;
            else if (e instanceof UnknownHostException)                         // 无网络连接 .
                return 10000;
            else if (e instanceof FileNotFoundException)                        // 文件未找到 .
                return 10008;
            else if (e instanceof ConnectException || e instanceof NoConnectionError || e instanceof SocketException)       // 连接异常 .
                return 10001;
            else if (e instanceof MalformedURLException)                        // URL地址错误 .
                return 10003;
            else if (e instanceof IOException) {
                if (e.toString().contains("UnknownHostException")) {
                    return 10000;
                } else {
                    return 10006;
                }
            } else if (e instanceof OutOfMemoryError)                           // 内存溢出
                return 10002;
            else if (e instanceof MalformedURLException)                        // URL地址错误 .
                return 10003;
        }
        return 10000;
    }

    /**
     * Used only in log text and toString; values outside 0..4 print UNKNOWN.
     */
    private String getStatusName(int status) {
        if(status == 0) {
            return "STATUS_INIT";
        } else if(status == 1) {
            return "STATUS_DOWNLOADING";
        } else if(status == 2) {
            return "STATUS_DOWNLOADED";
        } else if(status == 4) {
            return "STATUS_FAILED";
        } else if(status == 3) {
            return "STATUS_CANCELLED";
        }
        return "UNKNOWN";
    }

    /**
     * Defaults are an empty name, URL and path and a size of 0. setTag appends a suffix, so tag X
     * becomes "X : Section", while the default tag has none.
     */
    static class SectionBuilder {

        private String          tag         = "TVK_MediaDownloadManager";
        private String          sectionName = "";
        private String          url         = "";
        private String          savePath    = "";
        private long            size        = 0;
        private long            duration    = 0;
        private SectionListener listener    ;

        SectionBuilder setTag(String tag) {
            this.tag = tag + " : Section";
            return this;
        }


        SectionBuilder setName(String sectionName) {
            this.sectionName = sectionName;
            return this;
        }

        SectionBuilder setSize(long size) {
            this.size = size;
            return this;
        }

        SectionBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        SectionBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        SectionBuilder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        SectionBuilder setListener(SectionListener listener) {
            this.listener = listener;
            return this;
        }

    }
}
