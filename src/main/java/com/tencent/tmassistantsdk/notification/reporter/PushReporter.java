/*
 * Process-wide reporter that wraps a single text record in a StatItem, hands it to the shared
 * StatReportEngine, and logs the outcome when the engine calls back. On creation the singleton
 * runs Initializer.init and then registers itself as the engine's callback, so the engine's
 * results come back to onStatReportFinish.
 */
package com.tencent.tmassistantsdk.notification.reporter;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmassistantbase.core.init.Initializer;
import com.tencent.tmassistantbase.jce.StatItem;
import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.notification.callback.StatReportCallback;
import com.tencent.tmassistantsdk.notification.engine.StatReportEngine;

import java.util.ArrayList;

public class PushReporter implements StatReportCallback
{
  private static PushReporter instance = null;
  private StatReportEngine engine = StatReportEngine.getInstance();

  private PushReporter()
  {
    Initializer.init();
    this.engine.setCallback(this);
  }

  /**
   * Synchronized so that concurrent first calls create only one instance and register the callback
   * once.
   */
  public static synchronized PushReporter getInstance()
  {
    if (instance == null)
      instance = new PushReporter();
    return instance;
  }

  public void reportRecord(int type, String record)
  {
    // Negative types and null or empty records are dropped silently; each accepted call sends one
    // request holding one item with one record.
    if ((type >= 0) && (!TextUtils.isEmpty(record)))
    {
      ArrayList records = new ArrayList();
      records.add(record);
      StatItem item = new StatItem(type, records);
      ArrayList items = new ArrayList();
      items.add(item);
      Log.i("PushReport", "jxlhPush pushReprt realtime type = " + type + ", record.size= " + records.size() + ", records = " + record);
      this.engine.sendStatReport(items);
    }
  }

  @Override
  public void onStatReportFinish(StatReportRequest statReportRequest, StatReportResponse statReportResponse, int resultCode)
  {
    // Only logs; a failed report is not retried here.
    if (resultCode != 0)
      TMLog.i("PushReport", "pushReport failed onReportFinish errorCode = " + resultCode);
    else
      TMLog.i("PushReport", "pushReport reportSucess onReportFinish errorCode = " + resultCode);
  }
}
