/*
 * Caches data loaders by key in one shared instance, holding recent entries strongly and demoting
 * older unpinned ones to weak references the garbage collector may clear. A put can trigger a
 * trim, at most every five minutes, down to the 50 most recently accessed unpinned entries; get
 * promotes a still-live weak entry back to the strong map. A hub notification trims down to 5 on
 * the main thread. Map changes lock on the singleton, so getInstance must run first.
 */
package com.tencent.moka.cache;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.utils.NotifyHub;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache implements NotifyHub.OnNotifyListener {
	private static MemoryCache instance = null;
	
	private long lastTrimTime = System.currentTimeMillis();
	
	private ConcurrentHashMap<String, Entry> strongRefs = null;
	private ConcurrentHashMap<String, WeakReference<Entry>> weakRefs = null;
	
	Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private class Entry {
		String key = "";
		DataLoader value;
		long lastAccessTime = System.currentTimeMillis();
		
		/**
		 * Pinned entries are skipped by trim and stay strongly held.
		 */
		boolean pinned = false;
		
		Entry(String key, DataLoader value, long time, boolean pinned) {
			this.key = key;
			this.value = value;
			this.lastAccessTime = time;
			this.pinned = pinned;
		}
	}
	
	public synchronized static MemoryCache getInstance() {
		if (instance == null) {
			instance = new MemoryCache();
		}
		return instance;
	}
	
	private void trimIfDue() {
		synchronized (instance) {
			// Five minutes in milliseconds, counted from the last trim or from construction.
			if (System.currentTimeMillis() - lastTrimTime >= 5 * 60 * 1000) {
				trim(50);	// 尝试留下50个元素
				lastTrimTime = System.currentTimeMillis();
			}
		}
	}

	private MemoryCache() {
		strongRefs = new ConcurrentHashMap<String, Entry>(); 
		weakRefs = new ConcurrentHashMap<String, WeakReference<Entry>>();
		NotifyHub.getInstance().addListener(this);
	}
	
	DataLoader get(String key) {
		synchronized (instance) {
			DataLoader model = null;
			
			if (key == null) {
				return null;
			}
			
			Entry item = strongRefs.get(key);
			if (item == null) {
				WeakReference<Entry> ref = weakRefs.get(key);
				if (ref != null) {
					item = ref.get();
					if (item != null) {
						strongRefs.put(key, item);
					}
					// The weak slot is dropped either way: a cleared reference is useless, and a
					// live one now sits in strongRefs.
					weakRefs.remove(key);
				}
			}
			
			if (item != null) {
				item.lastAccessTime = System.currentTimeMillis();
				model = item.value;
			}
			
			return model;
		}
	}
	
	void put(String key, DataLoader value, boolean pinned) {
		synchronized (instance) {
			if (key == null || value == null) {
				return;
			}
			
			strongRefs.put(key, new Entry(key, value, System.currentTimeMillis(), pinned));
		}
		
		trimIfDue();
	}
	
	private void trim(int limit) {
		if (strongRefs.size() > limit) {
			ArrayList<Entry> list = new ArrayList<Entry>();
			Set<String> keys = strongRefs.keySet();
			for (String key : keys) {
				Entry item = strongRefs.get(key);
				if (!item.pinned) {
					list.add(item);
				}
			}
			
			// Pinned entries are not counted, so nothing is demoted unless the unpinned ones alone
			// exceed limit.
			if (list.size() > limit) {
				Collections.sort(list, new Comparator<Entry>() {
					@Override
					public int compare(Entry lhs, Entry rhs) {
						// Sorts by lastAccessTime descending, so the first limit entries are the
						// most recently used; with limit 50 and 60 unpinned entries, the 10 oldest
						// are demoted.
						return rhs.lastAccessTime > lhs.lastAccessTime ? 1 : (rhs.lastAccessTime < lhs.lastAccessTime ? -1 : 0);
					}
				});
				
				purgeDeadRefs();
				
				for (int i = limit; i < list.size(); i++) {
					Entry item = list.get(i);
					WeakReference<Entry> ref = new WeakReference<Entry>(item);
					strongRefs.remove(item.key);
					weakRefs.put(item.key, ref);
				}
			}
		}
	}
	
	private void purgeDeadRefs() {
		Set<String> keys = weakRefs.keySet();
		for (String key : keys) {
			WeakReference<Entry> ref = weakRefs.get(key);
			if (ref != null && ref.get() == null) {
				weakRefs.remove(key);
			}
		}
	}

	@Override
	public void onNotified() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (instance) {
					trim(5);
				}
			}
		});
	}
}
