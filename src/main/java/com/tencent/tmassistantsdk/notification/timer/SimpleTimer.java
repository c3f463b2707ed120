/*
 * A lazily created singleton owning a background HandlerThread whose handler delivers tasks as
 * delayed messages; TimerHandler runs each task and schedules it again, so it repeats.
 */
package com.tencent.tmassistantsdk.notification.timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class SimpleTimer
{
  public static SimpleTimer instance = null;
  public Handler handler = null;
  
  public SimpleTimer()
  {
    HandlerThread hthread = new HandlerThread("timer");
    hthread.start();
    Looper looper = hthread.getLooper();
    // Without a looper, handler stays null and schedule ignores every task.
    if (looper != null) {
      this.handler = new TimerHandler(this, looper);
    } else {
      Log.e("SimpleTimer", "SimpleTimer loop == null");
    }
  }
  
  protected static synchronized SimpleTimer getInstance()
  {
    if (instance == null) {
      instance = new SimpleTimer();
    }
    return instance;
  }
  
  public void schedule(DelayedTask task)
  {
    if ((this.handler != null) && (task != null))
    {
      Message msg = this.handler.obtainMessage(task.typeId(), 0, 0, task);
      // getDelay is in seconds: a delay of 30 posts the message 30000 ms ahead.
      this.handler.sendMessageDelayed(msg, task.getDelay() * 1000L);
    }
  }
}
