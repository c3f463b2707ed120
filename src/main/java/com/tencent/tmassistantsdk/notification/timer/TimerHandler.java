/*
 * Runs each timer message's task on the timer thread, then schedules that same task again, so
 * every delivered task keeps repeating.
 */
package com.tencent.tmassistantsdk.notification.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TimerHandler
  extends Handler
{
  final SimpleTimer timer;
  
  TimerHandler(SimpleTimer timer, Looper map)
  {
    super(map);
    this.timer = timer;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    DelayedTask task = (DelayedTask)msg.obj;
    task.execute();
    this.timer.schedule(task);
  }
}
