/*
 * Base for repeating timer tasks: execute calls run, and scheduleSelf runs the task once at once,
 * then hands it to the shared SimpleTimer.
 */
package com.tencent.tmassistantsdk.notification.timer;

public abstract class AbstractDelayedTask
  implements DelayedTask, Runnable
{
  /**
   * A timer run is the task's run.
   */
  @Override
  public void execute()
  {
    run();
  }

  @Override
  public final int typeId()
  {
    return getClass().getSimpleName().hashCode();
  }
  
  public void scheduleSelf()
  {
    execute();
    
    SimpleTimer.getInstance().schedule(this);
  }
}
