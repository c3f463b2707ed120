// Stand-in for the app-store download SDK (com.tencent.tmassistantbase), which can't be had: the
// task states its callers test for (1, 2 running; 3 paused; 4 done; 5 failed; 6 deleted), the
// result of startDownloadTask, and the keys of the task's Bundle.
package com.tencent.tmassistantbase.common.download;

public class TMAssistantDownloadConst {
    public static final int DOWNLOAD_STATE_WAITING = 1;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
    public static final int DOWNLOAD_STATE_PAUSED = 3;
    public static final int DOWNLOAD_STATE_SUCCEED = 4;
    public static final int DOWNLOAD_STATE_FAILED = 5;
    public static final int DOWNLOAD_STATE_DELETE = 6;

    public static final int START_DOWNLOAD_STARTED = 0;
    public static final int START_DOWNLOAD_EXISTS = 4;

    public static final String PARAM_APPID = "appId";
    public static final String PARAM_TASK_PACKNAME = "taskPackageName";
    public static final String PARAM_TASK_VERSION = "taskVersion";
    public static final String PARAM_CHANNELID = "channelId";
    public static final String PARAM_VIA = "via";
    public static final String PARAM_UIN = "uin";
    public static final String PARAM_UIN_TYPE = "uinType";
    public static final String PARAM_DOWNLOADTYPE = "downloadType";
}
