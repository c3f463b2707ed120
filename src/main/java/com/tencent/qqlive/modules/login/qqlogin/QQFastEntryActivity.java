/*
 * Hosts the login screen. On creation it copies the caller's orientation and asks the manager to
 * start the login. It then forwards the first activity result back to the manager and closes
 * itself.
 */
package com.tencent.qqlive.modules.login.qqlogin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.tencent.qqlive.modules.login.LoginLog;

/**
 * ssoLogin 入口界面
 */
public final class QQFastEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoginLog.info("QQFastEntryActivity", "onCreate: " + this);
        super.onCreate(savedInstanceState);
        // Portrait is the fallback because doLogin only puts this extra when it was started from
        // an activity.
        int orientation = getIntent().getIntExtra("RequestedOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(orientation);
        QQFastLoginManager.getInstance().doSsoLogin(this);
    }

    @Override
    protected void onResume() {
        LoginLog.info("QQFastEntryActivity", "onResume: " + this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        LoginLog.info("QQFastEntryActivity", "onStart: " + this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LoginLog.info("QQFastEntryActivity", "onStop: " + this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LoginLog.info("QQFastEntryActivity", "onDestroy: " + this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginLog.info("QQFastEntryActivity", "onActivityResult requestCode:" + requestCode
                + " resultCode:" + resultCode + "isfinish:" + isFinishing() + this);
        // A result that arrives while the activity is already finishing is logged and dropped;
        // otherwise it is forwarded and finish is called, so each launch hands over at most one
        // result.
        if(!isFinishing()){
            QQFastLoginManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the exception is logged and finish is called, so
        // the screen still closes.
        try {
            LoginLog.info("QQFastEntryActivity", "onBackPressed");
            super.onBackPressed();
        } catch (Exception e) {
            LoginLog.logException("QQFastEntryActivity", e);
            finish();
        }
    }
}
