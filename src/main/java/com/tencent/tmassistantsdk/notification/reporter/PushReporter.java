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

/**
 * Singleton that sends each record as a one-item stat report and is registered as the engine's
 * callback for the result.
 */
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
   * Synchronized so that concurrent first calls build one instance, whose constructor registers
   * itself with the engine.
   */
  public static synchronized PushReporter getInstance()
  {
    if (instance == null)
      instance = new PushReporter();
    return instance;
  }

  public void reportRecord(int paramInt, String paramString)
  {
    // A negative type or an empty record is dropped without a report or a log line.
    if ((paramInt >= 0) && (!TextUtils.isEmpty(paramString)))
    {
      ArrayList localArrayList1 = new ArrayList();
      localArrayList1.add(paramString);
      StatItem localStatItem = new StatItem(paramInt, localArrayList1);
      ArrayList localArrayList2 = new ArrayList();
      localArrayList2.add(localStatItem);
      Log.i("PushReport", "jxlhPush pushReprt realtime type = " + paramInt + ", record.size= " + localArrayList1.size() + ", records = " + paramString);
      this.engine.sendStatReport(localArrayList2);
    }
  }

  @Override
  public void onStatReportFinish(StatReportRequest paramStatReportRequest, StatReportResponse paramStatReportResponse, int paramInt)
  {
    if (paramInt != 0)
      TMLog.i("PushReport", "pushReport failed onReportFinish errorCode = " + paramInt);
    else
      TMLog.i("PushReport", "pushReport reportSucess onReportFinish errorCode = " + paramInt);
  }
}
