/*
 * Fans each upload callback out to a list of registered listeners, and is itself an
 * UploadListener, so one instance can stand in for many. All list access holds the list's monitor,
 * and callbacks walk a copy of the list.
 */
package com.tencent.qqlive.uploadsdk;

import java.util.Iterator;
import java.util.LinkedList;

public class UploadListenerList implements UploadListener {
	LinkedList<UploadListener> listeners = new LinkedList<UploadListener>();

	/**
	 * Null and any listener equal to one already registered are ignored, so each is kept once.
	 */
	public void addListener(UploadListener listener) {
		if(listener != null) {
			synchronized(listeners) {
				Iterator<UploadListener> iter = listeners.iterator();
				while(iter.hasNext()) {
					if(iter.next().equals(listener))
						return;
				}
				listeners.add(listener);
			}
		}
	}
	public void removeListener(UploadListener listener) {
		if(listener != null) {
			synchronized(listeners) {
				int index = 0;
	  			Iterator<UploadListener> iter = listeners.iterator();
	  			while(iter.hasNext()) {
	  				if(iter.next().equals(listener)) {
	  					listeners.remove(index);
	  					return;
	  				}
	  				++index;
	  			}
			}
		}
	}
	@Override
	public void onComplete(UploadTask task, long result) {
		synchronized(listeners) {
  			// Walking a copy lets a listener add or remove listeners inside its callback on the
  			// same thread; the monitor is reentrant, so that call does not block.
  			Iterator<UploadListener> iter = new LinkedList<UploadListener>(listeners).iterator();
  			while(iter.hasNext()) {
  				iter.next().onComplete(task, result);
  			}
		}
	}
	@Override
	public void onProgress(UploadTask task, int nEventCode,	long lParam1, long lParam2, int taskIndex) {
		synchronized(listeners) {
  			Iterator<UploadListener> iter = new LinkedList<UploadListener>(listeners).iterator();
  			while(iter.hasNext()) {
  				iter.next().onProgress(task,  nEventCode, lParam1, lParam2, taskIndex);
  			}
		}
	}
	
	
}
