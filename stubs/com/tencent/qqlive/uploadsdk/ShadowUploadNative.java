// Stand-in for the upload SDK's native library (libUpload.so, which can't be had): a Robolectric shadow
// of the `native` methods of com.tencent.qqlive.uploadsdk.UploadNative. start() sends the task's file
// by HTTP POST to the upload server that the upload-info answer named (serverip:serverport, path
// /fvupload, with the check key), reporting progress (event 3) and the end (event 4) through
// UploadNative.onEvent as the native part does.
package com.tencent.qqlive.uploadsdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(UploadNative.class)
public class ShadowUploadNative {

    private static final AtomicInteger nextTaskId = new AtomicInteger(1);
    private static final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    @RealObject
    private UploadNative realObject;

    private static class Task {
        final String path;
        final long totalBytes;
        volatile String server;
        volatile int port;
        volatile String checkKey;
        volatile long sentBytes;
        volatile boolean stopped;

        Task(String path, long totalBytes) {
            this.path = path;
            this.totalBytes = totalBytes;
        }
    }

    @Implementation
    protected int addTask(String uploadPath, long totalBytes) {
        int id = nextTaskId.getAndIncrement();
        tasks.put(id, new Task(uploadPath, totalBytes));
        return id;
    }

    /**
     * UploadTask passes the upload server's address and port, then the check key, the SHA-1 and
     * the MD5 of the file.
     */
    @Implementation
    protected int prepareStart(int taskId, String server, int port, String checkKey, String sha, String md5) {
        // The sha and md5 arguments are ignored: this stub keeps only the server, port and check
        // key, and start sends the file without checking either hash.
        Task task = tasks.get(taskId);
        if (task == null) {
            return -1;
        }
        task.server = server;
        task.port = port;
        task.checkKey = checkKey;
        return 0;
    }

    @Implementation
    protected int start(final int taskId) {
        final Task task = tasks.get(taskId);
        if (task == null) {
            return -1;
        }
        task.stopped = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                realObject.onEvent(taskId, UploadNative.EV_UPLOAD_UPLOADING, 0, task.totalBytes);
                int result = send(taskId, task);
                if (!task.stopped) {
                    realObject.onEvent(taskId, UploadNative.EV_UPLOAD_FINISHED, result, 0);
                }
            }
        }, "upload-" + taskId);
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    private int send(int taskId, Task task) {
        HttpURLConnection connection;
        try {
            URL url = new URL("http://" + task.server + ":" + task.port + "/fvupload?checkkey="
                    + URLEncoder.encode(task.checkKey, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(task.totalBytes);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
        } catch (Exception e) {
            return UploadNative.ERRORCODE_UPLOAD_UPLOADFILE_CONNECTFAIL;
        }
        try (InputStream in = new FileInputStream(task.path); OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while (!task.stopped && (count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                task.sentBytes += count;
                realObject.onEvent(taskId, UploadNative.EV_UPLOAD_PROGRESSCHANGE, task.sentBytes, task.totalBytes);
            }
        } catch (Exception e) {
            return task.stopped ? UploadNative.ERRORCODE_UPLOAD_STOPED : UploadNative.ERRORCODE_UPLOAD_UPLOADFILE_SENDFAIL;
        }
        try {
            return connection.getResponseCode() == 200 ? UploadNative.ERRORCODE_UPLOAD_SUCCESS
                    : UploadNative.ERRORCODE_UPLOAD_CHECKVERIFYFAIL;
        } catch (Exception e) {
            return UploadNative.ERRORCODE_UPLOAD_UPLOADFILE_RECVFAIL;
        } finally {
            connection.disconnect();
        }
    }

    @Implementation
    protected int stop(int taskId) {
        Task task = tasks.get(taskId);
        if (task != null) {
            task.stopped = true;
        }
        return 0;
    }

    @Implementation
    protected int remove(int taskId) {
        stop(taskId);
        tasks.remove(taskId);
        return 0;
    }

    @Implementation
    protected long getUploadedBytes(int taskId) {
        Task task = tasks.get(taskId);
        return task == null ? 0 : task.sentBytes;
    }

    @Implementation
    protected long getRealUploadBytes(int taskId) {
        // This stub keeps a single count, so this equals getUploadedBytes: the bytes written to
        // the connection so far, or 0 for an unknown task.
        return getUploadedBytes(taskId);
    }
}
