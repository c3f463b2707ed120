/*
 * Shows the system permission prompts for the queue kept by PermissionManager. It asks for the
 * permission named in its launch intent, reports the outcome, then asks for whichever permission
 * is still queued, and finishes once the queue is empty. WRITE_SETTINGS goes through the system
 * settings screen and onActivityResult; other permissions go through requestPermissions and
 * onRequestPermissionsResult.
 */
package com.tencent.moka.helper.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.utils.AppContext;

/**
 * 申请权限的activity。
 */

public class PermissionRequestActivity extends Activity {

    /**
     * Shared across instances and pre-incremented, so the first code is 2. Each prompt gets a new
     * code, and onRequestPermissionsResult ignores any code but the latest.
     */
    private static int requestCounter = 1;
    private int requestCode = 1;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android M there is nothing to ask at runtime, so the activity closes at once.
        if (!AppContext.isAndroidMOrAbove()) {
            finish();
        } else {
            Intent intent = getIntent();
            String permission = intent.getStringExtra("permission");
            int orientation = intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (TextUtils.isEmpty(permission)) {
                finish();
            } else {
                // Only landscape orientations are applied; any other value leaves the orientation
                // unset.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(orientation);                    }
                handler = new Handler();
                requestPermission(permission);
            }
        }
    }

    private void requestPermission(String permission) {
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10000);
            } catch (Exception e) {
                MokaLog.logException("PermissionRequestActivity", e);
                PermissionManager.getInstance().notifyPermissionResult(Manifest.permission.WRITE_SETTINGS, true, false);
                handleNextPermission();
            }
        } else {
            // First request for this permission: clear its flag, then prompt.
            if (PermissionManager.getInstance().isRequestFlagSet(permission)) {
                applyPermissionPreferences(permission);
                requestCode = nextRequestCode();
                requestPermissions(new String[]{permission}, requestCode);
            } else {
                // Asked before: prompt again only when the system would show a rationale;
                // otherwise report a denial and move on without prompting.
                boolean should = shouldShowRequestPermissionRationale(permission);
                if (should) {
                    requestCode = nextRequestCode();
                    requestPermissions(new String[]{permission}, requestCode);
                } else {
                    PermissionManager.getInstance().notifyPermissionDenied(permission);
                    handleNextPermission();
                }
            }
        }
    }
    
    /**
     * READ and WRITE external storage share one flag state, so requesting either clears both.
     */
    private void applyPermissionPreferences(String permission) {
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            AppUtils.putBoolean(PermissionManager.getInstance().requestKey(Manifest.permission.READ_EXTERNAL_STORAGE), false);
            AppUtils.putBoolean(PermissionManager.getInstance().requestKey(Manifest.permission.WRITE_EXTERNAL_STORAGE), false);
        } else {
            AppUtils.putBoolean(PermissionManager.getInstance().requestKey(permission), false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            if (permissions != null && permissions.length > 0) {
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    PermissionManager.getInstance().notifyPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED, !shouldShowRequestPermissionRationale(permissions[i]));
                }
            }
            // Posted so the next prompt starts only after this system callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleNextPermission();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the actual write-settings state after the settings screen closes; neverAsk is
        // always false for this permission.
        if (requestCode == 10000) {
            PermissionManager.getInstance().notifyPermissionResult(Manifest.permission.WRITE_SETTINGS, Settings.System.canWrite(this), false);
            handleNextPermission();
        }
    }

    /**
     * The permission just reported was removed from the queue by notifyPermissionResult or
     * notifyPermissionDenied, so this picks another one or finishes.
     */
    private void handleNextPermission() {
        PermissionManager.PendingRequest nextRequest = PermissionManager.getInstance().getFirstPendingRequest();
        if (nextRequest != null && !TextUtils.isEmpty(nextRequest.permission)) {
            requestPermission(nextRequest.permission);
        } else {
            finish();
        }
    }

    private static int nextRequestCode() {
        return ++requestCounter;
    }
}
