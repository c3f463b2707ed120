/*
 * Base for tasks that report one result code to a TaskCallback and mark themselves finished; the
 * default start finishes at once with 0.
 */
package com.tencent.tmassistantsdk.notification.taskmanager;

public abstract class LoaderTask
{
  public boolean finished = false;
  protected TaskCallback listener = null;

  public void setListener(TaskCallback listener)
  {
    this.listener = listener;
  }

  protected void start()
  {
    this.finished = false;
    notifyResult(0);
  }

  protected void notifyResult(int result)
  {
    this.finished = true;
    if (this.listener != null)
      this.listener.onResult(result);
  }
}
