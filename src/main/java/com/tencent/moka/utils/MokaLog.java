/*
 * Static logging front end that forwards each call to the shared Logger and coordinates log
 * flushing between processes. Loading the class, triggered by the first use of any method,
 * registers a receiver for a flush broadcast. syncFlush sends that broadcast with its own process
 * id, waits, then calls LogRouter locally, while the receiver in each other process calls
 * LogRouter when the broadcast arrives. The remaining methods add formatting, stack-trace dumps
 * and a flush that first logs the common report properties.
 */
package com.tencent.moka.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.util.Log;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.report.EventReporter;
import com.tencent.qqlive.logger.LogRouter;
import com.tencent.qqlive.logger.Logger;

import java.util.Properties;

public class MokaLog {
	private static final BroadcastReceiver flushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MokaLog.debug("MokaLog", "onReceive flush action");
			String action = intent.getAction();
			// A broadcast carrying this process's own id is ignored, since syncFlush already calls
			// LogRouter locally after sending it. A missing id reads as 0 and a missing time as
			// 500.
			if (action.equals("com.tencent.moka.action.flush_log") && Process.myPid() != intent.getIntExtra("progress_id", 0)) {
				long max_time = intent.getLongExtra("max_time", 500);
				MokaLog.debug("QQLiveLog", "flush");
				LogRouter.getInstance().isExpired(max_time);
			}
		}
	};

	static {
		IntentFilter filter = new IntentFilter("com.tencent.moka.action.flush_log");
		MokaApplication.getInstance().registerReceiver(flushReceiver, filter);
	}

	public static void info(String tag, String msg) {
		Logger.info(tag, msg);
	}
	
	public static void debug(String tag, String msg) {
		Logger.debug(tag, msg);
	}
	
	public static void warning(String tag, String msg) {
		Logger.warn(tag, msg);
	}
	
	public static void verbose(String tag, String msg) {
		Logger.verbose(tag, msg);
	}

	public static void error(String tag, String msg) {
		Logger.error(tag, msg);
	}

	public static void logException(String tag, Throwable e) {
		Logger.errorWithMessageAndStack(tag, "", e);
	}

	public static void logError(String tag, String msg, Throwable e) {
		Logger.errorWithMessageAndStack(tag, msg, e);
	}

	public static void logFormat(String tag, String format, Object...args) {
		Logger.infoFormatted(tag, format, args);
	}

	public static void logFormat(String format, Object...args) {
		Logger.infoJoined(format, args);
	}

	/**
	 * Logs the parts joined into one message, e.g. log(tag, "flag=", true) logs "flag=true".
	 */
	public static void log(String tag, Object... parts) {
		StringBuilder message = new StringBuilder();
		for (Object part : parts) {
			message.append(part);
		}
		Logger.info(tag, message.toString());
	}

	public static void logCommonProperties() {
		Properties common = EventReporter.buildCommonProperties((Properties) null);
		String properties = common.toString();
		MokaLog.debug("CommonProperties", properties);
	}

	/**
	 * Blocks the calling thread for 500 ms so that other processes can handle the broadcast before
	 * the local call runs.
	 */
	public static void syncFlush(long max_time) {
		Intent i = new Intent("com.tencent.moka.action.flush_log");
		i.putExtra("progress_id", Process.myPid());
		i.putExtra("max_time", max_time);
		MokaLog.info("QQLiveLog", "syncFlush sendBroadCast");
		MokaApplication.getInstance().sendBroadcast(i);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LogRouter.getInstance().isExpired(max_time);
	}

	/**
	 * Common properties are logged before the flush so they land in the flushed output; a failed
	 * flush is reported through the platform log.
	 */
	public static void flushLog() {
		logCommonProperties();
		try {
			LogRouter.getInstance().flush();
		} catch (Throwable throwable) {
			Log.e("MokaLog", throwable.toString(), throwable);
		}
	}

	public static void logIfEnabled(String tag) {
		if (FeatureFlags.isDebug()) {
			logStackTrace(tag);
		}
	}

	public static void logStackTrace(String tag) {
		logStackTrace(tag, 0);
	}

	/**
	 * A maxDepth of 0 or less logs every frame. Otherwise the loop stops once count exceeds
	 * maxDepth, so maxDepth 2 logs 3 frames, counting getStackTrace and this method's own frames.
	 */
	public static void logStackTrace(String tag, int maxDepth) {
		StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
		int count = 0;
		for(StackTraceElement element : stackElements) {
			debug(tag, element.toString());
			count++;
			if (maxDepth > 0 && count > maxDepth) {
				break;
			}
		}
	}
}
