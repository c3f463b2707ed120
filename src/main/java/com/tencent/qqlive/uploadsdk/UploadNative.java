/*
 * Java side of the native "Upload" library: a static initializer loads it once, a lazily created
 * singleton exposes the native task calls, and onEvent forwards progress events to one static
 * NativeEventListener. The hash workers call onEvent directly with the MD5 and SHA event ids, so
 * the listener receives them through the same path. Success is 0 and stop is -1, while failures
 * use the 100000 range.
 */
package com.tencent.qqlive.uploadsdk;

/**
 * 上传sdk的业务入口类
 */

public class UploadNative {
    private static final String FILE_NAME = "UploadNative.java";

    private static final String TAG = "UploadNative";

    /**
     * 错误码定义，错误码定义没有severity分级，也不和log关联
     */
    public final static int ERRORCODE_UPLOAD_SUCCESS = 0;                            //稳定返回

    public final static int ERRORCODE_UPLOAD_STOPED = -1;                            //稳定返回

    /**
     * Failure codes start at 100000, so they never clash with 0 or -1.
     */
    public final static int ERRORCODE_UPLOAD_UNKNOWERROR = 100000;                    //稳定返回

    public final static int ERRORCODE_UPLOAD_UPLOADINFOLOADFAIL = 100001;            //稳定返回

    public final static int ERRORCODE_UPLOAD_UPLOADINFOERROR = 100002;                //稳定返回

    public final static int ERRORCODE_UPLOAD_FILEOPENFAILED = 100003;                //稳定返回

    public final static int ERRORCODE_UPLOAD_LOGININFOLACK = 100004;                //稳定返回

    public final static int ERRORCODE_UPLOAD_UPLOADFILE_CONNECTFAIL = 100005;        //稳定返回

    public final static int ERRORCODE_UPLOAD_UPLOADFILE_SENDFAIL = 100006;            //稳定返回

    public final static int ERRORCODE_UPLOAD_UPLOADFILE_RECVFAIL = 100007;            //稳定返回

    public final static int ERRORCODE_UPLOAD_STARTUPLOADINFOFAIL = 100008;            //稳定返回

    //所有item都上报失败了
    public final static int ERRORCODE_UPLOAD_CHECKVERIFYFAIL = 100009;                //稳定返回

    private static boolean isLoadFailed = false;

    private static UploadNative gInstance = null;

    /**
     * Lazy and unsynchronized; if construction throws, isLoadFailed is set and every later call
     * returns null without trying again.
     */
    public static UploadNative GetUploadInstance() {
        if (!isLoadFailed && gInstance == null) {
            try {
                gInstance = new UploadNative();
            } catch (Exception e) {
                gInstance = null;
                isLoadFailed = true;
            }
        }

        return gInstance;
    }

    private UploadNative() {
    }

    /**
     * 事件定义
     */
    public final static int EV_UPLOAD_UNKNOW = 0;
    /**
     * Lifecycle events use 0–5, MD5 events 101–103 and SHA events 201–203, so the hundreds digit
     * tells which source sent the event.
     */
    public final static int EV_UPLOAD_INITING = 1;
    public final static int EV_UPLOAD_UPLOADING = 2;
    public final static int EV_UPLOAD_PROGRESSCHANGE = 3;
    public final static int EV_UPLOAD_FINISHED = 4;
    public final static int EV_UPLOAD_REQUEST_FINISHED = 5;


    //MD5 related log event id
    public final static int EV_UPLOAD_MD5_BEGIN = 101;
    public final static int EV_UPLOAD_MD5_PROGRESS = 102;
    public final static int EV_UPLOAD_MD5_END = 103;

    public final static int EV_UPLOAD_SHA_BEGIN = 201;
    public final static int EV_UPLOAD_SHA_PROGRESS = 202;
    public final static int EV_UPLOAD_SHA_END = 203;

    /**
     * Static, so one listener serves every task; setting a new one replaces the old, and null
     * silences onEvent.
     */
    private static NativeEventListener mCallBack = null;

    public void setUploadNativeCallBack(NativeEventListener cb) {
        mCallBack = cb;
    }

    static {

        try {
            // A load failure is only printed, so the class still initializes and the native
            // methods throw UnsatisfiedLinkError when they are called.
            System.loadLibrary("Upload");
            UploadLog.warn(TAG, "loadLibrary success!");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onPrintLog(byte[] tag, int level, int womentionlevel, byte[] file, byte[] msg) {
    }

    /**
     * BEGIN events from the hash workers carry progress and total of 0; END events carry the bytes
     * hashed and the expected size.
     */
    public void onEvent(int taskid, int event, long progress, long total) {
        if (mCallBack != null) {
            mCallBack.onNativeEvent(taskid, event, progress, total);
        }
    }

    public native int addTask(String uploadPath, long totalBytes);

    public native int prepareStart(int task_Id, String token, int offset, String vid, String server, String encrypt);

    /**
     * ret = returned value,
     * task_id
     */
    public native int start(int task_Id);

    /**
     * ret = returned value,
     * task_id
     */
    public native int stop(int task_Id);

    /**
     * ret = returned value,
     * task_id
     */
    public native int remove(int task_Id);

    /**
     * ret = returned value,
     * task_id
     */
    public native long getUploadedBytes(int task_Id);

    /**
     * desc: get sended bytes
     */
    public native long getRealUploadBytes(int task_Id);
}
