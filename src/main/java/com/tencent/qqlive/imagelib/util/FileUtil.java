/*
 * File helpers for images. They choose a storage directory based on whether external storage is
 * mounted, ask the media scanner to index a file, write a bitmap as JPEG, and extract a file
 * extension from a path. saveBitmap delegates to saveBitmapWithScan, which can call scanMediaFile
 * once a write has flushed. Each method is static and reaches the system through the application
 * context from AppContext.
 */
package com.tencent.qqlive.imagelib.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.utils.AppContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作类
 */
public class FileUtil {

	/**
	 * 取得存储介质的文件路径
	 * 如果SD卡没有挂载，则返回应用的缓存目录，获取失败则返回系统数据目录
	 * 如果SD卡挂载了，则返回应用在SD卡上的文件目录
	 * 如果SD卡挂载了，并且获取失败，则返回 sdcard
	 */
	public static String getStoragePath() {
		String path;
		if (isExternalStorageMounted()) {
			try {
				// getExternalFilesDir can return null, and the NullPointerException that follows
				// is caught here, which sends control to the storage-root fallback.
				File rootDirectory = AppContext.getContext().getExternalFilesDir("");
				path = rootDirectory.getAbsolutePath() + File.separator;
			} catch (Exception e) {
				e.printStackTrace();
				// 获取根目录
				File rootDirectory = Environment.getExternalStorageDirectory();
				// Unlike the primary branch, this fallback path gets no trailing separator, so
				// callers that append file names must handle both forms.
				path = rootDirectory.getPath();
			}

		} else {
			try {
				File cacheDir = AppContext.getContext().getCacheDir();
				path = cacheDir.getAbsolutePath() + File.separator;
			} catch (Exception ex) {
				ex.printStackTrace();
				File rootDir = Environment.getDataDirectory();
				path = rootDir.getPath();
			}
		}
		return path;
	}

	/**
	 * 存储卡是否存在
	 *
	 * @return 存储卡是否存在
	 */
	public static boolean isExternalStorageMounted() {
		boolean mounted = false;
		try {
			// Only the fully mounted state counts; a read-only mount yields false.
			mounted = android.os.Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mounted;

	}

	/**
	 * Sends the media scanner broadcast for a single file URI built directly from the path, so the
	 * new file shows up in media queries.
	 */
	public static void scanMediaFile(String filePath) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(filePath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		AppContext.getContext().sendBroadcast(mediaScanIntent);
	}

	/**
	 * 保存Bitmap.
	 *
	 * @param bitmap
	 *            the bitmap
	 * @param saveToPath
	 *            the path
	 * @return is saved
	 */
	public static boolean saveBitmap(Bitmap bitmap, String saveToPath,
			int quality) {
		return saveBitmapWithScan(bitmap, saveToPath, quality, true);
	}

	/**
	 * 保存Bitmap
	 */
	public static boolean saveBitmapWithScan(Bitmap bitmap,
	                                          String saveToPath, int quality, boolean forceScan) {
		// A null bitmap returns false without creating or touching the file.
		boolean isSave = false;
		BufferedOutputStream os = null;
		if (bitmap != null) {
			try {
				// Only the upper bound is clamped; a negative quality reaches compress unchanged.
				if (quality > 100) {
					quality = 100;
				}

				File file = new File(saveToPath);
				os = new BufferedOutputStream(new FileOutputStream(file));
				// The output is always JPEG, whatever extension saveToPath has.
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
				os.flush();
				// The scan is requested after flush, while the stream is still open until the
				// finally block.
				if (forceScan) {
					scanMediaFile(saveToPath);
				}
				isSave = true;
			} catch (FileNotFoundException f) {
				Logger.errorWithStack("FileUtil",f);
				isSave = false;
			} catch (Exception ex) {
				// Any other failure removes the partly written file before logging.
				File file = new File(saveToPath);
				if(file != null && !file.delete()){
					Logger.debug("FileUtil", "delete file "+file.getPath()+" failed");
				}
				Logger.errorWithStack("FileUtil",ex);
				isSave = false;
			} finally {
				// Closing in finally releases the descriptor on every path; close errors are
				// ignored.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						// nothing
					}
				}
			}
		}
		return isSave;
	}

	/**
	 * Takes the text after the last slash. For example, "/a/photo.jpg" gives ".jpg" with the dot,
	 * "a.tar.gz" gives ".gz", and a name without a dot such as "/a/README" comes back whole as
	 * "README".
	 */
	public static String getFileExtension(String path) {
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		if (fileName.contains(".")) {
			return fileName.substring(fileName.lastIndexOf("."));
		} else {
			return fileName;
		}
	}
}
