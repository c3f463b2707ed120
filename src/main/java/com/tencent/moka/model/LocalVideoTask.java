/*
 * Lists local videos from the device's MediaStore, newest modified first, in pages of up to 45
 * files that exist and whose path contains .mp4 or .mov. createCacheHolder restarts at row 0 and
 * createDataSource continues from offset; both query on an IO thread and return a marker, 1991 or
 * 1992, that deliverResult uses to tell the first page apart. A previously selected path is
 * flagged on the first page, or inserted at its head, and skipped on later pages. Nothing is
 * written to cache.
 */
package com.tencent.moka.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.DateUtils;
import com.tencent.moka.utils.FileUtil;
import com.tencent.qqlive.data.ListDataLoader;
import com.tencent.qqlive.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;

public class LocalVideoTask extends ListDataLoader<LocalVideoTask.VideoItem>
{
	public static class VideoItem
	{
		public String path;
		public long size;
		public String duration;
		public boolean selected;
		
		private VideoItem(String path, long size, String duration, boolean selected)
		{
			this.path = path;
			this.size = size;
			this.duration = duration;
			this.selected = selected;
		}
	}
	
	private class VideoListResult
	{
		private boolean hasMore = false;
		private ArrayList<VideoItem> items = new ArrayList<VideoItem>();
		
		private VideoListResult(boolean hasMore, ArrayList<VideoItem> items)
		{
			this.hasMore = hasMore;
			this.items = items;
		}
	}
	
	private final static String[] projection = new String[] { MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION };
	
	private String selectedPath;
	
	/**
	 * Count of cursor rows already scanned, including skipped rows, so the next page resumes at
	 * the next unread row.
	 */
	private int offset = 0;
	
	private boolean isVideoFile(String path)
	{
		return path.contains(".mp4") || path.contains(".mov");
	}
	
	@Override
	protected void writeCache(Object cacheHolder)
	{
	}
	
	@Override
	protected Object createCacheHolder()
	{
		// Resetting to 0 makes this load the first page, which is the only page where the selected
		// video is shown.
		offset = 0;
		queryVideos(1991);
		return 1991;
	}
	
	@Override
	protected Object createDataSource()
	{
		queryVideos(1992);
		return 1992;
	}
	
	private void queryVideos( final int type)
	{
		ThreadManager.getInstance().postIoTask(new Runnable() {
			@Override
			public void run() {
				ArrayList<VideoItem> items = new ArrayList<VideoItem>();

				ContentResolver resolver = MokaApplication.getInstance().getContentResolver();
				Cursor cursor = null;
				try {
					cursor = resolver
							.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									projection, null, null,
									MediaStore.Video.Media.DATE_MODIFIED + " DESC");
					boolean selectedAdded = false;
					boolean hasMore = false;
					int pageSize = 0;
					int scanned = 0;
					// moveToPosition fails when offset is past the last row, which gives an empty
					// page with no more to load.
					if (cursor != null && cursor.moveToPosition(offset)) {
						do {
							scanned++;
							String path = cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
							long duration = cursor.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
							File file = new File(path);
							if (file.exists() && isVideoFile(path)) {
								boolean selected = false;
								if (AppUtils.isEqual(path, selectedPath)) {
									// the selected video is only listed on the first page
									if (offset != 0) {
										// In a do-while, continue still runs moveToNext, so the
										// loop goes on without counting this row toward pageSize.
										continue;
									}
									selected = true;
									selectedAdded = true;
								}

								items.add(new VideoItem(path, file.length(),
										DateUtils.formatTime(duration, "mm:ss"), selected));
								pageSize++;
								if (pageSize == 45) {
									hasMore = true;
									// Breaking before moveToNext keeps scanned equal to the rows
									// read; e.g. 45 matches found in the first 48 rows gives
									// offset 48 and a next page starting at row 48.
									break;
								}
							}
						} while (cursor.moveToNext());
					}
					// offset still holds the old value here, so this only fires on the first page
					// when the selected file exists but was not among the scanned rows.
					if (shouldAddSelected(selectedAdded)) {
						items.add(0, buildSelectedItem());
					}
					offset += scanned;
					deliverResult(type, new VideoListResult(hasMore, items));
				} catch (Exception e) {
					e.printStackTrace();
					// A null item list marks the failure; deliverResult turns it into error -865.
					deliverResult(type, new VideoListResult(false, null));
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
		
	}
	
	private boolean shouldAddSelected(boolean selectedAdded) {
		return !AppUtils.isBlank(selectedPath) && FileUtil.exists2(selectedPath) && offset == 0
				&& !selectedAdded;
	}
	
	private void deliverResult(int type, VideoListResult result) {
		synchronized (this)
		{
			boolean firstPage = type == 1991;
			int errCode = 0;
			boolean hasMore = result.hasMore;
			ArrayList<VideoItem> items = result.items;
			if (items == null)
			{
				errCode = -865;
			}
			else
			{
				if (items.isEmpty())
				{
					// An empty page is never reported as having more.
					hasMore = false;
				}
			}
			
			onDataLoaded(errCode, createPage(firstPage, hasMore, items, result));
		}
	}
	
	private VideoItem buildSelectedItem() {
		ContentResolver resolver = MokaApplication.getInstance()
				.getContentResolver();
		long duration = 0;
		Cursor cursor = resolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Video.Media.DATA + " = ?",
				new String[] { selectedPath }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// If several rows match, the last one's duration wins; with no match, duration
					// stays 0.
					duration = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new VideoItem(selectedPath, FileUtil.getFileSize(selectedPath),
				DateUtils.formatTime(duration, "mm:ss"), true);
	}
	
	public void setSelectedPath(String path) {
		selectedPath = path;
	}
}
