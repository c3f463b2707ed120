/*
 * Runs a set of LoaderTasks and reports one combined result. Each task added gets a listener that
 * calls back into the group, and start launches only the tasks not yet finished.
 */
package com.tencent.tmassistantsdk.notification.taskmanager;

import java.util.LinkedList;
import java.util.List;

public class TaskGroup
{
  public List tasks = new LinkedList();
  public GroupCallback listener = null;
  public boolean notified = false;

  public synchronized void setListener(GroupCallback listener)
  {
    this.listener = listener;
  }

  public void addTask(LoaderTask task)
  {
    if (task != null)
    {
      // Replaces any listener the task already had, so the task reports only to this group.
      task.setListener(new TaskGroupListener(this));
      this.tasks.add(task);
    }
  }

  public void start()
  {
    // An empty group, or one whose tasks are all finished, reports 0 at once.
    if (!allFinished())
    {
      for (LoaderTask task : (List<LoaderTask>)this.tasks)
      {
        if ((task != null) && (!task.finished))
          task.start();
      }
    }
    else
      finish(0);
  }

  public synchronized boolean allFinished()
  {
    for (LoaderTask task : (List<LoaderTask>)this.tasks)
    {
      if ((task != null) && (!task.finished))
        return false;
    }
    return true;
  }

  // The listener hears only the first result.
  public synchronized void finish(int result)
  {
    if ((!this.notified) && (this.listener != null))
      this.listener.onResult(result);
    this.notified = true;
  }
}
