/*
 * Coordinates runtime permission requests so that one request activity serves everything queued.
 * Requests for a permission not yet held are queued by name in pendingRequests, merging the
 * callbacks of repeated requests. The first request into an empty queue launches
 * PermissionRequestActivity, which asks the system, reports each outcome through
 * notifyPermissionResult or notifyPermissionDenied, then drains the queue through
 * getFirstPendingRequest. Stored per-permission flags record whether a permission was requested
 * before; together with the system rationale they decide whether the user is sent to app settings
 * instead.
 */
package com.tencent.moka.helper.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.dialog.CommonDialog;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ResourceUtils;
import com.tencent.qqlive.utils.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionManager {

    private ConcurrentHashMap<String, PendingRequest> pendingRequests;

    // True while result callbacks run; the request activity still serves the queue afterwards.
    private volatile boolean dispatchingResult;

    private static PermissionManager instance;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }

        return instance;
    }

    private PermissionManager() {
        pendingRequests = new ConcurrentHashMap<String, PendingRequest>();
    }

    /**
     * Returns true whenever the permission is missing, whether a request was queued or the
     * settings dialog was shown. In the settings case the callback is told of a denial at once,
     * with no system prompt.
     */
    public boolean requestReadPhoneState(Activity activity, PermissionCallback callback) {
        boolean needRequest = false;
        if (!PermissionManager.getInstance().hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            if (PermissionManager.getInstance().shouldShowSettingsHint(activity, Manifest.permission.READ_PHONE_STATE)) {
                showPermissionDialog(activity,
                        ResourceUtils.getStringSafe(R.string.read_phone_permission_deny_tips));
                if (callback != null) {
                    callback.onPermissionDeniedCallback(Manifest.permission.READ_PHONE_STATE);
                }
            } else {
                PermissionManager.getInstance().requestPermission(activity, Manifest.permission.READ_PHONE_STATE, callback);
            }
            needRequest = true;
        }
        return needRequest;
    }

    public boolean hasPermission(Context context, String permission) {
        boolean hasPermission = true;
        // Below Android M permissions are granted at install, so every permission reports true
        // there; on M and above a null context or empty name reports false.
        if (AppContext.isAndroidMOrAbove()) {
            if (context == null || TextUtils.isEmpty(permission)) {
                hasPermission = false;
            } else {
                if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                    // WRITE_SETTINGS is a special permission that checkSelfPermission does not
                    // report, so it is checked through Settings.System.canWrite.
                    hasPermission = Settings.System.canWrite(context);
                } else {
                    int result = ContextCompat.checkSelfPermission(context, permission);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                    }
                }
            }
        }
        return hasPermission;
    }

    public void requestPermission(Context context, String permission, PermissionCallback callback) {
        requestPermissionWithOrientation(context, permission, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, callback);
    }

    public synchronized void requestPermissionWithOrientation(Context context, String permission, int orientation, PermissionCallback callback) {
        if (context != null && !TextUtils.isEmpty(permission)) {
            if (hasPermission(context, permission)) {
                // Already held: the callback gets granted=true and neverAsk=false synchronously,
                // and nothing is queued.
                if (callback != null) {
                    callback.onPermissionResultCallback(permission, true, false);
                }
            } else {
                // The activity is launched only when the queue is empty and no result is being
                // dispatched; otherwise the running request activity reaches this permission
                // through getFirstPendingRequest. This check runs before addPendingCallback, so
                // the first request still sees an empty queue.
                if (pendingRequests.size() == 0 && !dispatchingResult) {
                    Intent intent = new Intent();
                    intent.setClass(context, PermissionRequestActivity.class);
                    intent.putExtra("permission", permission);
                    intent.putExtra("orientation", orientation);
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
                addPendingCallback(permission, callback);
            }
        }
    }

    /**
     * Keeps one PendingRequest per permission name, and a second request for the same permission
     * only appends its callback. A null callback is not stored, but the entry is still created so
     * the permission is still requested.
     */
    private void addPendingCallback(String permission, PermissionCallback callback) {
        PendingRequest request = pendingRequests.get(permission);
        if (request == null) {
            request = new PendingRequest();
            request.permission = permission;
            request.callbacks = new ArrayList<PermissionCallback>();
            if (callback != null) {
                request.callbacks.add(callback);
            }

            pendingRequests.put(permission, request);
        } else {
            if (callback != null) {
                request.callbacks.add(callback);
            }
        }
    }

    public void notifyPermissionResult(String permission, boolean granted, boolean neverAsk) {
        // The entry is removed before dispatch, so a callback that requests the same permission
        // again creates a fresh entry instead of joining this finished list.
        PendingRequest request = pendingRequests.remove(permission);
        if (request != null) {

            ArrayList<PermissionCallback> callbacks = request.callbacks;
            if (callbacks != null) {
                int size = callbacks.size();

                // Set while callbacks run, so a request made from inside a callback is only queued
                // and does not launch a second activity; finally clears it even if a callback
                // throws.
                dispatchingResult = true;
                try {
                    for (int i = 0; i < size; i++) {
                        PermissionCallback callback = callbacks.get(i);
                        if (callback != null) {
                            callback.onPermissionResultCallback(permission, granted, neverAsk);
                        }
                    }
                } finally {
                    dispatchingResult = false;
                }
            }
        }
    }

    public void notifyPermissionDenied(String permission) {
        // Same dispatch as notifyPermissionResult, but each callback receives
        // onPermissionDeniedCallback.
        PendingRequest request = pendingRequests.remove(permission);
        if (request != null) {
            ArrayList<PermissionCallback> callbacks = request.callbacks;
            if (callbacks != null) {
                int size = callbacks.size();

                dispatchingResult = true;
                try {
                    for (int i = 0; i < size; i++) {
                        PermissionCallback callback = callbacks.get(i);
                        if (callback != null) {
                            callback.onPermissionDeniedCallback(permission);
                        }
                    }
                } finally {
                    dispatchingResult = false;
                }
            }
        }
    }

    /**
     * Returns a queued request, or null when the queue is empty. ConcurrentHashMap iteration order
     * is not insertion order, so this is not necessarily the oldest request.
     */
    public PendingRequest getFirstPendingRequest() {
        PendingRequest request = null;
        if (pendingRequests.size() > 0) {
            Set<Map.Entry<String, PendingRequest>> entrySet = pendingRequests.entrySet();
            Iterator<Map.Entry<String, PendingRequest>> iterator = entrySet.iterator();
            if (iterator.hasNext()) {
                request = iterator.next().getValue();
            }
        }
        return request;
    }

    public boolean hasExternalStoragePermission() {
        return hasPermission(MokaApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static CommonDialog showPermissionDialog(final Activity activity,
                                                    String message) {
        return showPermissionDialogWithListener(activity, message, null);
    }

    public static CommonDialog showPermissionDialogWithListener(final Activity activity,
                                                                String message,
                                                                final DialogHelper.ConfirmCallback callback) {

        // Returns null without showing anything when the activity is null or finishing.
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        final CommonDialog dialog = DialogHelper.showCommonDialog(activity, ResourceUtils.getStringSafe(R.string.request_permission),
                message, activity.getResources().getString(R.string.go_setting), activity.getResources().getString(R.string.cancel), new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        // Opens this app's details page in system settings and falls back to the
                        // general application settings list. If both fail it carries on, then
                        // calls the caller's onPositive.
                        try {
                            Uri packageURI = Uri.parse("package:" + MokaApplication.getInstance().getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                activity.startActivity(intent);
                            } catch (Exception ne) {
                            }
                        }
                        if (callback != null) {
                            callback.onPositive();
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (callback != null) {
                            callback.onNegative();
                        }
                    }
                });

        return dialog;
    }

    /**
     * True only on Android M and above when the permission was requested before (its flag cleared)
     * and the system would not show a rationale. In that state requestReadPhoneState sends the
     * user to settings instead of prompting.
     */
    public boolean shouldShowSettingsHint(Activity activity, String permission) {
        return !getInstance().isRequestFlagSet(permission) && AppContext.isAndroidMOrAbove() && !activity.shouldShowRequestPermissionRationale(permission);
    }

    public boolean isRequestFlagSet(String permission) {
        // Defaults to true for a permission never requested; PermissionRequestActivity stores
        // false when it first asks.
        return AppUtils.getBoolean(requestKey(permission), true);
    }

    public String requestKey(String permission) {
        // Example: for android.permission.CAMERA the key is request_android.permission.CAMERA.
        return "request_" + permission;
    }

    public interface PermissionCallback {
        void onPermissionResultCallback(String permission, boolean granted, boolean neverAskAgain);

        void onPermissionDeniedCallback(String permission);
    }

    /**
     * Queue entry for one permission name and the callbacks waiting on it.
     */
    public class PendingRequest {
        String permission;
        ArrayList<PermissionCallback> callbacks;

        public PendingRequest() {
        }
    }
}
