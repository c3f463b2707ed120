/*
 * Static helpers for Android Bitmaps. They can slice a sprite-sheet resource into a looping frame
 * animation, center-crop to a square and compress to JPEG under a byte limit, decode a resource in
 * two passes (bounds, then pixels with a sample size) and scale it by screen density, and
 * center-crop to a target aspect ratio. No state is shared between calls.
 */
package com.tencent.moka.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.moka.base.MokaApplication;
import com.tencent.qqlive.utils.NotifyHub;

import java.io.ByteArrayOutputStream;

/**
 * 对bitmap进行处理的工具类
 */
public class BitmapUtils {

	/**
	 * 生成有动画效果Drawable
	 * 
	 * @param drawableResId
	 *            帧动画的图片资源
	 * @param cols
	 *            帧动画图片的列数
	 * @param rows
	 *            帧动画图片的行数
	 * @param durationMills
	 *            每帧动画的播放时间
	 * @param scaleX
	 *            每帧横向缩放比例
	 * @param scaleY
	 *            每帧纵向缩放比例
	 * @return 帧动画
	 */
	public static AnimationDrawable createAnimation(int drawableResId, int cols, int rows, int durationMills, float scaleX, float scaleY) {
		Options options = new Options();
		// Decodes at the sheet's own pixel size so the grid division matches the frames; cols and
		// rows must be positive.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(MokaApplication.getInstance().getResources(), drawableResId, options);
		int frameWidth = bitmap.getWidth() / cols;
		int frameHeight = bitmap.getHeight() / rows;
		AnimationDrawable ad = new AnimationDrawable();
		// Frames run row by row, left to right, and pixels left over by the integer division are
		// dropped; e.g. a sheet 310 pixels wide in 3 columns gives frames at x = 0, 103, 206.
		for (int y = 0; y + frameHeight <= bitmap.getHeight(); y += frameHeight) {
			for (int x = 0; x + frameWidth <= bitmap.getWidth(); x += frameWidth) {
				Bitmap frameBitmap = null;
				Matrix matrix = null;
				if (scaleX != 1.0f || scaleY != 1.0f) {
					matrix = new Matrix();
					matrix.postScale(scaleX, scaleY);
				}
				frameBitmap = Bitmap.createBitmap(bitmap, x, y, frameWidth, frameHeight, matrix, true);
				BitmapDrawable frameDrawable = new BitmapDrawable(frameBitmap);
				ad.addFrame(frameDrawable, durationMills);
			}
		}
		ad.setOneShot(false);
		ad.setFilterBitmap(true);
		return ad;
	}

	/**
	 * 生成有动画效果AnimationDrawable，不缩放
	 */
	public static AnimationDrawable createAnimation(int drawableResId, int cols, int rows, int durationMills) {
		return createAnimation(drawableResId, cols, rows, durationMills, 1.0f, 1.0f);
	}

	/**
	 * 从中间裁成正方形后压缩为JPEG，若图像为null或者被回收掉返回null
	 * 
	 * @param bitmap
	 *            图像
	 * @param targetSize
	 *            目标大小
	 * @return 压缩后的二进制流
	 */
	public static byte[] compressBitmap(Bitmap bitmap, int targetSize) {
		byte[] targetBytes = null;
		if (bitmap != null && bitmap.isRecycled() == false) {
			Matrix m = new Matrix();
			Bitmap bmpCut = null;

			// Centers a square whose side is the shorter edge, e.g. 1000x800 gives x = 100 and an
			// 800x800 crop.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				int x = (bitmap.getWidth() - bitmap.getHeight()) / 2;
				bmpCut = Bitmap.createBitmap(bitmap, x, 0, bitmap.getHeight(), bitmap.getHeight(), m, true);
			} else {
				int y = (bitmap.getHeight() - bitmap.getWidth()) / 2;
				bmpCut = Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), bitmap.getWidth(), m, true);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 80;
			int size = Integer.MAX_VALUE;
			// Tries quality 80, 70, ... 10. Reaching 0 clears targetBytes, which starts the
			// downscaling pass below while size still holds the quality-10 length.
			for (int i = 0; size > targetSize; i++) {
				baos.reset();
				quality = 80 - i * 10;
				if (quality <= 0) {
					targetBytes = null;
					break;
				}
				bmpCut.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				targetBytes = baos.toByteArray();
				size = targetBytes.length;
			}
			if (targetBytes == null) {
				// 降低质量仍不够小时，逐次缩小尺寸
				Bitmap temp = bmpCut;
				quality = 70;
				while (size > targetSize) {
					// postScale compounds on the same matrix, which is applied to the full square
					// each time, so successive rounds try 1/2, 1/4, 1/8 ... of its side.
					m.postScale(0.5f, 0.5f);
					Bitmap bmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), m, true);
					baos.reset();
					bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					targetBytes = baos.toByteArray();
					size = targetBytes.length;
					bmp.recycle();
				}
			}
			// createBitmap can return its source when the crop covers the whole image; this check
			// keeps the caller's bitmap from being recycled.
			if (bmpCut != bitmap) {
				bmpCut.recycle();
			}
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MokaLog.warning("BitmapUtil", "bmp is recycled");
		}
		return targetBytes;

	}

	/*
	 * 加载资源图片，并按屏幕密度缩放
	 */
	public static Bitmap loadScaledBitmap(int resourceId) {

		if (resourceId < 0) {
			return null;
		}

		Bitmap bitmap = null;

		// 先只解码图片尺寸
		Options option1 = createBoundsOptions();
		try {
			// This pass only fills outWidth and outHeight; errors are swallowed and caught by the
			// size check below.
			BitmapFactory.decodeResource(MokaApplication.getInstance().getResources(), resourceId, option1);
		} catch (Throwable e) {
		}

		final int rawWidth = option1.outWidth;
		final int rawHeight = option1.outHeight;
		if (option1.outHeight <= 0 || option1.outWidth <= 0) {
			return null;
		}

		Options option2 = applySampleOptions(option1, option1.outWidth, option1.outHeight);

		try {
			bitmap = BitmapFactory.decodeResource(MokaApplication.getInstance().getResources(), resourceId, option2);
		} catch (OutOfMemoryError e) {
			NotifyHub.getInstance().notifyAllListeners();
			option2.inSampleSize++;
			bitmap = null;
			try {
				bitmap = BitmapFactory.decodeResource(MokaApplication.getInstance().getResources(), resourceId, option2);
			} catch (OutOfMemoryError e1) {
				bitmap = null;
			}
		}

		if (bitmap != null) {
			final float density = DeviceInfo.getDensity();
			Bitmap scaleBitmap = bitmap;
			// Densities in (0, 2) shrink the bitmap to raw size times density/2, e.g. 200x100 at
			// 1.5 becomes 150x75; at 2 or above the decoded bitmap is kept.
			if (density > 0 && density < 2) {
				int targetHeight = (int) (rawHeight * density / 2);
				int targetWidth = (int) (rawWidth * density / 2);
				try {
					scaleBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
				} catch (Throwable e) {
					NotifyHub.getInstance().notifyAllListeners();
					scaleBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
				}
				if (scaleBitmap != bitmap) {
					bitmap.recycle();
					bitmap = scaleBitmap;
				}
			}
		}

		return bitmap;
	}

	private static Options createBoundsOptions() {
		Options boundsOptions = new Options();
		boundsOptions.inJustDecodeBounds = true;
		boundsOptions.inPurgeable = true;
		boundsOptions.inInputShareable = true;
		boundsOptions.inSampleSize = 1;
		boundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		return boundsOptions;
	}

	/**
	 * Mutates and returns srcOptions itself. inSampleSize ends one below the first value from 2 at
	 * which either quotient falls under its target; loadScaledBitmap passes the raw size as the
	 * target, so the loop never runs and the result is 1.
	 */
	private static Options applySampleOptions(Options srcOptions, int targetWidth, int targetHeight) {

		Options options = srcOptions;

		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		while (((srcOptions.outWidth / options.inSampleSize) >= targetWidth)
				&& ((srcOptions.outHeight / options.inSampleSize) >= targetHeight)) {
			options.inSampleSize++;
		}

		options.inSampleSize--;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		return options;
	}

	/*
	 * 从中间按目标宽高比剪切，太宽剪切左右，太高剪切上下
	 */

	public static Bitmap cropCenter(Bitmap bitmap, int targetWidth, int targetHeight) {

		if (bitmap == null) {
			return null;
		}

		if (bitmap.isRecycled()) {
			return bitmap;
		}

		if (targetWidth <= 0 || targetHeight <= 0) {
			return bitmap;
		}

		int rawWidth = bitmap.getWidth();
		int rawHeight = bitmap.getHeight();

		if (rawWidth <= 0 || rawHeight <= 0) {
			return bitmap;
		}

		if (rawWidth == targetWidth && rawHeight == targetHeight) {
			return bitmap;
		}

		// Keeps the side with the larger scale and trims the other to the target ratio. For
		// example, 400x800 to 200x200 gives scaleX 0.5 and scaleY 0.25, so height becomes 200/0.5
		// = 400 and the crop is the middle 400x400 from y = 200. Resolution is unchanged.
		final float scaleX = targetWidth / (float) rawWidth;
		final float scaleY = targetHeight / (float) rawHeight;

		if (scaleX > scaleY) {
			// 太高
			rawHeight = (int) (targetHeight / scaleX);
		} else {
			rawWidth = (int) (targetWidth / scaleY);
		}

		try {
			// If this throws, bitmap is never reassigned and the source comes back uncropped.
			bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - rawWidth) / 2, (bitmap.getHeight() - rawHeight) / 2, rawWidth, rawHeight);
		} catch (Throwable thr) {
			// ignore
		}

		return bitmap;
	}
}
