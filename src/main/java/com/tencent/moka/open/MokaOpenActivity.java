/*
 * Receives a launch intent, reads its data URI, and finishes right away. A non-empty URI opens the
 * home screen and is reported. Launch stage 2 starts when the base context is attached, which
 * happens before onCreate. Stage 3 starts at the end of dispatchLaunch, after the page tracker
 * session has been reset.
 */
package com.tencent.moka.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.moka.action.ActionManager;
import com.tencent.moka.activity.HomeActivity;
import com.tencent.moka.init.LaunchInitManager;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.report.PageTracker;
import com.tencent.moka.utils.MokaLog;

import java.util.Map;

/**
 * Entry activity for launch urls: forwards them to the home screen, then finishes.
 */
public class MokaOpenActivity extends Activity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		LaunchInitManager.startStage2();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handleIntent();
	}

	public void handleIntent() {
		MokaLog.debug("QQLiveOpenActivity", "open create task id=" + this.getTaskId() + "  " + android.os.Process.myPid() + "  " + android.os.Process.myTid());
		String url = "";
		Intent intent = getIntent();
		if (intent != null) {
			try {
				// getDataString can give null; the TextUtils check below turns null into the empty
				// string. An exception is logged and leaves url empty.
				url = intent.getDataString();
			} catch (Exception e) {
				MokaLog.logException("QQLiveOpenActivity", e);
			}
		}
		dispatchLaunch(TextUtils.isEmpty(url) ? "" : url, intent);
		finish();
	}

	private void dispatchLaunch(String url, Intent intent) {
		// Runs on every launch, even when url is empty, so the tracker's start time always matches
		// this call.
		resetSession();

		//跳转主页
		if (!TextUtils.isEmpty(url)) {
			openHome(url);
		}

		// 上报launch url
		if (!TextUtils.isEmpty(url)) {
			EventReporter.trackEventWithParams("app_launch_url_report", "launch_url", url);
			Map<String, String> paramMap;
			paramMap = ActionManager.getParamsFromUrl(url);
			// The from value is only replaced when the url yields a parameter map; a map without a
			// from key stores the empty string.
			if (paramMap != null) {
				String from = paramMap.get("from");
				PageTracker.setFrom(TextUtils.isEmpty(from) ? "" : from);
			}
		}

		LaunchInitManager.startStage3();
	}

	private void openHome(String url) {
		Intent mainIntent = new Intent();
		mainIntent.putExtra("actionUrl", url);
		mainIntent.setClass(this, HomeActivity.class);
		this.startActivity(mainIntent);
	}

	private void resetSession() {
		//每次被调起，都手动打上launch time
		PageTracker.reset();
		PageTracker.setAppStartTime(System.currentTimeMillis());
	}

}
