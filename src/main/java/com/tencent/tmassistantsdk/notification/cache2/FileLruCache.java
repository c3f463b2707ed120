/*
 * Tracks least-recently-used order for the files in one directory and trims it by count.
 * lastUsageMap holds each path's last-use time in milliseconds, and usageOrder lists the same
 * paths newest first; all shared state is changed while holding the map's monitor. init clears
 * state, reads the .dirinfo record, scans for unrecorded files, re-sorts if any were found,
 * deletes the older half once the entry count reaches sizeLimit, sets ready and writes the record
 * back.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import android.util.Log;

import com.tencent.tmassistantbase.common.DebugConfig;
import com.tencent.tmassistantsdk.notification.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class FileLruCache {
	/**
	 * Maps a path to its Long timestamp. Its own monitor is the lock every method uses, which also
	 * covers the keySet iteration in mergeScanResults.
	 */
	private Map lastUsageMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Index 0 holds the most recent path, and eviction deletes from the end. The list is not
	 * synchronized itself, so it is only changed under lastUsageMap's lock.
	 */
	private ArrayList usageOrder = new ArrayList();
	protected File cacheDir;
	/**
	 * Sum of fileSize over tracked files; with the default of 1 per file it is a file count.
	 */
	private final AtomicLong cacheSize;
	/**
	 * Compared with usageOrder.size(), so it limits the number of entries, not bytes.
	 */
	private final int sizeLimit;
	/**
	 * Set only at the end of mergeScanResults and cleared by clearAll.
	 */
	private boolean ready = false;

	public FileLruCache(File cacheDir,
	                         int sizeLimit) {
		this.cacheDir = cacheDir;
		this.sizeLimit = sizeLimit;
		cacheSize = new AtomicLong();
		init();
	}

	public void init() {
		// The order matters: clearAll resets ready, loadLastUsage supplies saved times and order,
		// and only then can the scan tell which files are new. The boolean returned by
		// loadLastUsage is ignored.
		clearAll();
		loadLastUsage();
		mergeScanResults();
	}

	/**
	 * Returns true only if a file not yet in lastUsageMap was added, using its lastModified as its
	 * last use; .nomedia files and the record files are ignored.
	 */
	private boolean scanDir() {
		boolean isFlush = false;
		long mLocalCacheSize = 0L;
		File[] cachedFiles = cacheDir.listFiles();
		// listFiles gives null when cacheDir is not a readable directory; cacheSize is then left
		// unchanged and false is returned.
		if (cachedFiles != null) {
			for (File cachedFile : cachedFiles) {
				if (!cachedFile.getPath().endsWith(".nomedia")
						&& !cachedFile.getName().equals(".dirinfo")
						&& !cachedFile.getName().equals(".dirinfo" + "_bak")) {
					// Counts every entry, recorded or not, so after a scan cacheSize reflects the
					// whole directory rather than the loaded record.
					mLocalCacheSize += fileSize(cachedFile.getPath());
					// Loaded paths keep their recorded time. New ones enter only the map here, and
					// the caller rebuilds usageOrder.
					if (lastUsageMap.get(cachedFile.getPath()) == null) {
						lastUsageMap.put(cachedFile.getPath(), cachedFile.lastModified());
						isFlush = true;
						if (DebugConfig.isDebugEnabled()) {
							Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do scanDirFillLastUsageData have new file add " + cachedFile.getPath() + " lastModified is " + cachedFile.lastModified() + " to mLastUsageDataMap.size is " + lastUsageMap.size());
						}
					}
				}
			}
			cacheSize.set(mLocalCacheSize);
			if (DebugConfig.isDebugEnabled()) {
				Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do scanDirFillLastUsageData mCacheSize is " + cacheSize.get());
			}
		}
		return isFlush;
	}

	private boolean loadLastUsage() {

		DataInputStream dTis;
		String dirinfofileName = cacheDir + "/" + ".dirinfo";
		dTis = null;
		// Despite its name, isMissmatch stays true while parsing succeeds and turns false on the
		// first bad unit or exception.
		boolean isMissmatch = true;
		long mLocalCacheSize = 0L;

		synchronized (lastUsageMap) {
			try {
				// A missing .dirinfo, as on first use, throws here. The catch leaves the map empty
				// for scanDir to fill.
				dTis = new DataInputStream(new BufferedInputStream(new FileInputStream(dirinfofileName)));
				int recordNum = dTis.readInt();
				if (DebugConfig.isDebugEnabled()) {
					Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad for " + cacheDir + " recordNum is " + recordNum);
				}
				int unitKey = 0;
				int unitLen = 0;
				int unitLenByRead = 0;
				long lastaccesstime = 0L;
				String uri = null;
				// Each record holds two units: key 0 is the path bytes, key 1 is the last access time
				while (recordNum != 0 && isMissmatch) {
					for (int i = 2; i != 0; i--) {
						if (isMissmatch) {
							unitKey = dTis.readInt();
							unitLen = dTis.readInt();
							// A zero or negative length marks the file as corrupt. For key 1 the
							// length is only checked here, since readLong always takes eight
							// bytes.
							if (unitLen > 0) {
								switch (unitKey) {
									case 0:
										byte[] byteStr = new byte[unitLen];
										// read may return fewer bytes than asked, and any short
										// read is treated as corruption.
										unitLenByRead = dTis.read(byteStr);
										if (unitLen == unitLenByRead) {
											uri = new String(byteStr);
										} else {
											if (DebugConfig.isDebugEnabled()) {
												Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad for " + cacheDir + " have problem when recordNum is " + recordNum + " unitKey is " + unitKey + " unitLen is " + unitLen + " mismatch unitLenByRead" + unitLenByRead);
											}
											isMissmatch = false;
										}
										break;
									case 1:
										lastaccesstime = dTis.readLong();
										break;
									default:
										if (DebugConfig.isDebugEnabled()) {
											Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad for " + cacheDir + " have problem when recordNum is " + recordNum + " invalid unitKey is " + unitKey);
										}
										isMissmatch = false;
								}
							} else {
								if (DebugConfig.isDebugEnabled()) {
									Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad for " + cacheDir + " have problem when recordNum is " + recordNum + " unitKey is " + unitKey + " invalid unitLen is " + unitLen);
								}
								isMissmatch = false;
							}
						}
					}
					// Records whose file FileUtils reports as size 0 are skipped but still use up
					// a count. Kept ones are appended in file order, which preserves the saved
					// newest-first order.
					if (isMissmatch
							&& 0L != FileUtils.getFileSize(uri)) {
						lastUsageMap.put(uri, lastaccesstime);
						usageOrder.add(uri);
						mLocalCacheSize += fileSize(uri);
						if (DebugConfig.isDebugEnabled()) {
							Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad add " + uri + " last access timestamp is " + lastaccesstime + " to mLastUsageDataMap.size is " + lastUsageMap.size());
						}
					}
					recordNum--;
				}
			} catch (Exception e) {
				if (DebugConfig.isDebugEnabled()) {
					e.printStackTrace();
				}
				isMissmatch = false;
			} finally {
				if (dTis != null) {
					try {
						dTis.close();
					} catch (IOException e) {
						if (DebugConfig.isDebugEnabled()) {
							e.printStackTrace();
						}
					}
				}
				// cacheSize is set only after a clean parse; on failure, records already added
				// stay in the map and list.
				if (isMissmatch) {
					cacheSize.set(mLocalCacheSize);
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad mCacheSize is " + cacheSize.get());
					}
				}
			}
			return isMissmatch;
		}
	}

	public void markUsed(String uri) {
		// Before init finishes, the use is only logged and dropped.
		if (ready) {
			long currentTime = System.currentTimeMillis();
			synchronized (lastUsageMap) {
				// Removing an existing entry first keeps each path in usageOrder once.
				if (lastUsageMap.get(uri) != null) {
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do get for " + cacheDir + " remove uri " + uri + " lastmodified is " + lastUsageMap.get(uri));
					}
					lastUsageMap.remove(uri);
					usageOrder.remove(uri);
				}
				// New and reused paths both go to the front. cacheSize is not changed and nothing
				// is persisted here.
				usageOrder.add(0, uri);
				lastUsageMap.put(uri, currentTime);
				if (DebugConfig.isDebugEnabled()) {
					Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do get for " + cacheDir + " set uri " + uri + " lastmodified to " + currentTime);
				}
			}
		} else if (DebugConfig.isDebugEnabled()) {
			Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do get for " + cacheDir + " uri " + uri + " for " + cacheDir + " LRU not ready");
		}
	}

	private void clearAll() {
		synchronized (lastUsageMap) {
			lastUsageMap.clear();
			usageOrder.clear();
			cacheSize.set(0L);
			ready = false;
		}
	}


	/**
	 * Each file counts as 1, so cacheSize and the limit work on file counts; subclasses can
	 * override this to measure otherwise.
	 */
	protected int fileSize(String path) {
		return 1;
	}

	private void mergeScanResults() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		synchronized (lastUsageMap) {
			// usageOrder is rebuilt from timestamps only when the scan added paths; otherwise the
			// order loaded from .dirinfo is kept.
			if (scanDir()) {
				ArrayList fileInfoList = new ArrayList();
				for (String path : (Set<String>) lastUsageMap.keySet()) {
					long lastModified = ((Long) lastUsageMap.get(path)).longValue();
					fileInfoList.add(new CacheFileInfo(this, path, Long.valueOf(lastModified)));
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData for " + cacheDir + " file is " + path + " lastModified is " + lastModified + " date is " + sdf.format(Long.valueOf(lastModified)));
					}
				}
				usageOrder.clear();
				// CacheFileInfo sorts newest first, so timestamps 100, 300, 200 give the order
				// 300, 200, 100.
				Collections.sort(fileInfoList);
				if (DebugConfig.isDebugEnabled()) {
					Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData for " + cacheDir + " do Collections.sort (fileInfoList) size is " + fileInfoList.size());
				}
				for (CacheFileInfo fileInfo : (ArrayList<CacheFileInfo>) fileInfoList) {
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData for " + cacheDir + " after orded file is " + fileInfo.path + " lastModified is " + fileInfo.lastModified + " date is " + sdf.format(fileInfo.lastModified));
					}
					usageOrder.add(fileInfo.path);
				}
				fileInfoList.clear();
			}
			if (DebugConfig.isDebugEnabled()) {
				Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData for " + cacheDir + " mLastUsageDataArrayList.size is " + usageOrder.size() + " mSizeLimit is " + sizeLimit);
			}
			// Once the limit is reached, evict the least recently used half
			if (sizeLimit <= usageOrder.size()) {
				int delCount = usageOrder.size() / 2;
				int lastIndex = usageOrder.size() - 1;
				while ((lastIndex > 0) && (delCount > 0)) {
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData for " + cacheDir + " delete file is " + (String) usageOrder.get(lastIndex) + " lastModified is " + lastUsageMap.get(usageOrder.get(lastIndex)) + " date is " + sdf.format(lastUsageMap.get(usageOrder.get(lastIndex))));
					}
					// The file, its map entry and its cacheSize share are dropped before the list
					// entry, because the path is read from usageOrder at lastIndex until the
					// remove below.
					FileUtils.deleteFile((String) usageOrder.get(lastIndex));
					lastUsageMap.remove(usageOrder.get(lastIndex));
					cacheSize.set(cacheSize.get() - fileSize((String) usageOrder.get(lastIndex)));
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData after remove file " + (String) usageOrder.get(lastIndex) + " mCacheSize is " + cacheSize.get());
					}
					usageOrder.remove(lastIndex);
					delCount--;
					lastIndex--;
				}
			}
			ready = true;
		}
		persistLastUsage();
	}

	public void persistLastUsage() {
		String lastUsageDataFile = cacheDir + "/" + ".dirinfo";
		String lastUsageDataFileTmp = cacheDir + "/" + ".dirinfo" + "_bak";
		if (!ready) {
			if (DebugConfig.isDebugEnabled())
				Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU lastUsageDataPersistance for " + cacheDir + " LRU not ready");
		} else {
			synchronized (lastUsageMap) {
				// With no entries nothing is written, and any existing .dirinfo is left as it is.
				if (lastUsageMap.size() == 0) {
					if (DebugConfig.isDebugEnabled()) {
						Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU lastUsageDataPersistance for " + cacheDir + " have no file");
					}
				} else {
					DataOutputStream doos = null;
					boolean writeFailed = false;
					try {
						doos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(lastUsageDataFileTmp)));
						doos.writeInt(lastUsageMap.size());
						for (int i = 0; i < usageOrder.size(); i++) {
							if (lastUsageMap.get(usageOrder.get(i)) != null) {
								String uri = (String) usageOrder.get(i);
								long timestamp = ((Long) lastUsageMap.get(uri)).longValue();
								byte[] uriBytes = uri.getBytes();
								// Uses the unit layout loadLastUsage reads: key 0 with the byte
								// length and the path bytes, then key 1 with length 64 and the
								// eight-byte time. The loader only checks that 64 is positive.
								doos.writeInt(0);
								doos.writeInt(uriBytes.length);
								doos.write(uriBytes);
								doos.writeInt(1);
								doos.writeInt(64);
								doos.writeLong(timestamp);
								if (DebugConfig.isDebugEnabled())
									Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU lastUsageDataPersistance for " + cacheDir + " write to " + lastUsageDataFileTmp + " uri is " + uri + " timestamp is " + timestamp);
							}
						}
						doos.flush();
					} catch (Exception e) {
						writeFailed = true;
						if (DebugConfig.isDebugEnabled()) {
							e.printStackTrace();
						}
					} finally {
						// The temporary file replaces the record only when writing did not fail
						if (!writeFailed) {
							// The old record is deleted first because java.io.File.renameTo onto
							// an existing file behaves differently across platforms.
							FileUtils.deleteFile(lastUsageDataFile);
							new File(lastUsageDataFileTmp).renameTo(new File(lastUsageDataFile));
							if (DebugConfig.isDebugEnabled()) {
								Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU lastUsageDataPersistance for " + cacheDir + " rename " + lastUsageDataFileTmp + " to " + lastUsageDataFile);
							}
						}
						if (doos != null)
							try {
								doos.close();
							} catch (IOException e1) {
								if (DebugConfig.isDebugEnabled())
									e1.printStackTrace();
							}
					}
				}
			}
		}
	}


}
