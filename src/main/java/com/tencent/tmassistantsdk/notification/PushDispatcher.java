package com.tencent.tmassistantsdk.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.tmassistantsdk.notification.push.ContentNotification;
import com.tencent.tmassistantsdk.notification.push.DetailNotification;
import com.tencent.tmassistantsdk.notification.push.IconListNotification;
import com.tencent.tmassistantsdk.notification.push.NotificationHolder;
import com.tencent.tmassistantsdk.notification.push.NotificationListener;
import com.tencent.tmassistantsdk.notification.push.PushNotificationBase;
import com.tencent.tmassistantsdk.notification.push.PushNotificationTemplate;
import com.tencent.tmassistantsdk.notification.util.FileUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Turns a push item into its notification and posts it. Message 115 carries a push item; it is
 * handled on the main thread (sendMessage) or where it is called (dispatch). Each shown push is
 * counted in push_config.txt (showed_count, last_showtime, push_idlist), which PushTimerJob and the
 * next push request read. A notification is held here until its loads finish, as the image cache
 * holds its listeners weakly.
 */
public class PushDispatcher implements NotificationListener {
    public static final int MSG_SHOW_PUSH = 115;
    private static final int FIRST_NOTIFICATION_ID = 1000;
    private static PushDispatcher instance;

    /** Colours and sizes of the texts; null keeps the layouts' own. */
    public PushStyle pushStyle;
    private int nextNotificationId = FIRST_NOTIFICATION_ID;
    private final Set<PushNotificationBase> loading = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dispatch(msg.what, (PushItem) msg.obj);
        }
    };

    public static synchronized PushDispatcher getInstance() {
        if (instance == null) {
            instance = new PushDispatcher();
        }
        return instance;
    }

    /** A right button's PendingIntent must not replace the content one of the same notification. */
    public static int getButtonRequestCode(int notificationId) {
        return notificationId + 10000;
    }

    public void sendMessage(int what, PushItem pushItem) {
        handler.obtainMessage(what, pushItem).sendToTarget();
    }

    /** Builds the notification for a push item (message 115) and starts its image loads. */
    public void dispatch(int what, PushItem pushItem) {
        if (what != MSG_SHOW_PUSH || pushItem == null) {
            return;
        }
        int id;
        synchronized (this) {
            id = nextNotificationId++;
        }
        PushNotificationTemplate notification;
        if (pushItem.iconUrlList != null && !pushItem.iconUrlList.isEmpty()) {
            notification = new IconListNotification(id, pushItem);
        } else if (!TextUtils.isEmpty(pushItem.detailContent) || pushItem.pushTemplate == 7) {
            notification = new DetailNotification(id, pushItem);
        } else {
            notification = new ContentNotification(id, pushItem);
        }
        synchronized (this) {
            loading.add(notification);
        }
        notification.setListener(this);
        notification.start();
    }

    @Override
    public synchronized void onFinish(PushNotificationBase notification, int errorcode) {
        loading.remove(notification);
    }

    public void showNotification(int notificationId, NotificationHolder holder) {
        Context context = ContextHolder.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, holder.notification);
        LogUtil.i("PushDispatcher", "push shown: " + notificationId);
        if (holder.pushItem != null) {
            recordShown(holder.pushItem.id);
        }
    }

    private static synchronized void recordShown(long pushId) {
        String path = FileUtils.getPushDir() + "/push_config.txt";
        Map<String, String> map = FileUtils.loadMap(path, true);
        String count = map.get("showed_count");
        map.put("showed_count", String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
        map.put("last_showtime", String.valueOf(System.currentTimeMillis()));
        String ids = map.get("push_idlist");
        map.put("push_idlist", TextUtils.isEmpty(ids) ? String.valueOf(pushId) : ids + ":" + pushId);
        FileUtils.saveMap(new HashMap<>(map), path);
    }
}
