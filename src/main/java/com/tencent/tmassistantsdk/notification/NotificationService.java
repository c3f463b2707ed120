package com.tencent.tmassistantsdk.notification;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantsdk.notification.engine.SettingEngine;

/**
 * The push SDK's service. Started plainly, it sets the SDK up and asks the server for the push
 * configs, which start the push timers. The push notifications' intents come back here: a tap or
 * the right button closes the notification and opens its action URL; a swipe (DELETE) is only
 * logged.
 */
public class NotificationService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.getInstance().setContext(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.hasExtra("notification_id")) {
            SettingEngine.getInstance().requestConfig();
        } else if (Intent.ACTION_DELETE.equals(intent.getAction())) {
            LogUtil.i("NotificationService", "push removed: " + intent.getLongExtra("notification_push_id", 0));
        } else {
            onNotificationClicked(intent);
        }
        return START_NOT_STICKY;
    }

    private void onNotificationClicked(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(intent.getIntExtra("notification_id", 0));
        String action = intent.getStringExtra("notification_action");
        if (!TextUtils.isEmpty(action)) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(view);
            } catch (ActivityNotFoundException e) {
                LogUtil.i("NotificationService", "nothing opens " + action);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
