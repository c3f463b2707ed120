/*
 * Sends shares to Weixin through an IWXAPI created and registered in the private constructor of
 * this lazily created singleton. shareByType stores the type and data, then either loads the image
 * URL with a 5000 ms timeout behind a loading dialog, or decodes the launcher icon directly. The
 * image callbacks post to the main thread, and every path that builds a bitmap ends in doShare,
 * which picks a video or webpage object and compresses the thumbnail before sendMessage fills in
 * text and scene and calls sendReq. The onWeixinShare methods forward results to ShareManager's
 * notify calls.
 */
package com.tencent.moka.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.moka.R;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.BaseActivity;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.dialog.LoadingDialog;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.BitmapUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.imagelib.cache.ImageLoader;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListener;

public class WeixinShareManager implements LoadListener {
	private static final String TAG = "WeixinShareManager";
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile WeixinShareManager instance;
	private IWXAPI wxApi;
	/**
	 * shareData and shareType describe the current share; shareByType overwrites them, and
	 * doShare, fillMessageText, sendMessage and onWeixinShareSuccess read them later.
	 */
	private ShareData shareData;
	private int shareType;
	/**
	 * Image callbacks and loading-dialog work are posted through this main-looper handler.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private LoadingDialog loadingDialog;

	public static WeixinShareManager getInstance() {
		if (instance == null) {
			synchronized (WeixinShareManager.class) {
				if (instance == null) {
					instance = new WeixinShareManager();
				}
			}
		}
		return instance;
	}

	private WeixinShareManager() {
		wxApi = WXAPIFactory.createWXAPI(MokaApplication.getInstance(), "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	public void shareFile(byte[] filedata, String filepath, String title) {
		WXFileObject file = new WXFileObject();
		file.setContentLengthLimit(Integer.MAX_VALUE);
		// fileData wins over filepath; when both are null neither field is set.
		if (filedata != null) {
			file.fileData = filedata;
		} else if (filepath != null) {
			file.filePath = filepath;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("Tencent_Moka");
		WXMediaMessage msg = new WXMediaMessage(file);
		msg.title = title;
		Bitmap bitmap = BitmapUtils.loadScaledBitmap(R.mipmap.ic_launcher);
		byte[] bytes = BitmapUtils.compressBitmap(bitmap, 32768);
		if (bytes != null) {
			msg.thumbData = bytes;
		}
		// File shares go to the chat session scene, whatever type the caller had chosen.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		req.message = msg;
		boolean ret = wxApi.sendReq(req);
		MokaLog.debug(TAG, "shareFile ret:" + ret + "  title:" + msg.title);
	}

	/**
	 * True only when Weixin is installed and its reported API level reaches the constant; any
	 * Throwable from the query leaves it false.
	 */
	public boolean isWeixinSupported() {
		boolean supported = false;
		if (null != wxApi && wxApi.isWXAppInstalled()) {
			try {
				if (wxApi.getWXAppSupportAPI() >= 553779201) {
					supported = true;
				}
			} catch (Throwable e) {}
		}
		return supported;
	}

	void shareByType(int shareType, ShareData shareData) {
		MokaLog.debug(TAG, "share shareType:" + shareType + "shareData:" + shareData.toString());
		this.shareType = shareType;
		this.shareData = shareData;
		if (!TextUtils.isEmpty(shareData.getImageUrl())) {
			showLoading();
			String uri = shareData.getImageUrl();
			if (!AppUtils.hasUriScheme(uri)) {
				uri = "file://" + uri;
			}
			ImageLoader.getInstance().loadBitmapWithTimeout(uri, this, 5000);
		} else {
			try {
				Bitmap defaultBitmap = BitmapFactory.decodeResource(MokaApplication.getInstance().getResources(), R.mipmap.ic_launcher);
				doShare(defaultBitmap);
			} catch (OutOfMemoryError e) {
				MokaLog.debug(TAG, Log.getStackTraceString(e));
				onWeixinShareFailed(-13);
			}
		}
	}

	private void doShare(Bitmap bitmap) {
		MokaLog.debug(TAG, "doShare bitmap:" + bitmap);
		// Posted to the same handler as showLoading, so it runs after a dialog posted earlier has
		// been shown.
		dismissLoading();

		WXMediaMessage.IMediaObject mediaObject;
		// The silent flag selects a video object with the share URL as videoUrl; otherwise the URL
		// becomes a webpage link.
		if (shareData.isSilent()) {
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = shareData.getShareUrl();
			mediaObject = video;
		} else {
			WXWebpageObject web = new WXWebpageObject();
			web.webpageUrl = shareData.getShareUrl();
			mediaObject = web;
		}

		byte[] thumbData = BitmapUtils.compressBitmap(bitmap, 32768);

		sendMessage(mediaObject, thumbData);
	}

	private void sendMessage(WXMediaMessage.IMediaObject mediaObject, byte[] thumbData) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("Tencent_Moka");
		WXMediaMessage msg = new WXMediaMessage(mediaObject);
		fillMessageText(msg);
		// If the given bitmap yields no bytes, the launcher icon is tried; if that also fails the
		// message goes without a thumbnail.
		if (thumbData == null) {
			Bitmap bitmap = BitmapUtils.loadScaledBitmap(R.mipmap.ic_launcher);
			thumbData = BitmapUtils.compressBitmap(bitmap, 32768);
		}
		if (thumbData != null) {
			msg.thumbData = thumbData;
		}

		// 102 targets the timeline and 101 the chat session; other types leave the scene at the
		// request's default.
		if (shareType == 102) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else if (shareType == 101) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		req.message = msg;
		boolean ret = wxApi.sendReq(req);
		MokaLog.debug(TAG, "sendReq ret:" + ret + "  title:" + msg.title + "description:" + msg.description);
	}

	private void fillMessageText(WXMediaMessage msg) {
		// For the timeline the title prefers singleTitle over title and no description is set; for
		// the chat session the title and subtitle are used. Titles are cut to 120 characters, e.g.
		// a 150-character title keeps its first 120.
		if (shareType == 102) {
			String title = "";
			if (!TextUtils.isEmpty(shareData.getSingleTitle())) {
				title = shareData.getSingleTitle();
			} else if (!TextUtils.isEmpty(shareData.getTitle())) {
				title = shareData.getTitle();
			}
			title = (title != null && title.length() > 120) ? title.substring(0
							, 120) : title;
			msg.title = title;
		} else if (shareType == 101) {
			if (!TextUtils.isEmpty(shareData.getTitle())) {
				String title = shareData.getTitle();
				title = (title != null && title.length() > 120) ? title.substring(0
								, 120) : title;
				msg.title = title;
			}

			if (!TextUtils.isEmpty(shareData.getSubtitle())) {
				msg.description = shareData.getSubtitle();
			}
		}
	}

	private String buildTransaction(final String type) {
		// The transaction id is the prefix followed by the current time in milliseconds, or just
		// the time when the prefix is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public void onWeixinShareSuccess() {
		MokaLog.debug(TAG, "onShareSuccess");
		// Passes the stored data; ShareManager ignores the call when no share is pending.
		ShareManager.getInstance().notifySuccess(shareData);
	}

	public void onWeixinShareFailed(int errorCode) {
		MokaLog.debug(TAG, "onShareFailed errorCode:" + errorCode);
		ShareManager.getInstance().notifyFailure(errorCode, null);
	}

	public void onWeixinShareCanceled() {
		MokaLog.debug(TAG, "onShareCanceled");
		ShareManager.getInstance().notifyCancel();
	}

	@Override
	public void onSuccess(final ImageResult result) {
		MokaLog.debug(TAG, "requestCompleted");
		// doShare is posted to the main thread because it posts dialog work and builds the request
		// there.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				doShare(result.bitmap);
			}
		});
	}

	@Override
	public void onCancel(String url) {
		MokaLog.debug(TAG, "requestCancelled");
		// A cancelled or failed image load still shares, with the launcher icon; if that throws,
		// failure -10 is reported.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					Bitmap defaultBitmap = BitmapFactory.decodeResource(MokaApplication.getInstance().getResources(), R.mipmap.ic_launcher);
					doShare(defaultBitmap);
				} catch (Throwable throwable) {
					MokaLog.warning(TAG, "requestCancelled:" + throwable.toString());
					onWeixinShareFailed(-10);
				}
			}
		});
	}

	@Override
	public void onFailure(String url) {
		MokaLog.debug(TAG, "requestFailed");
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					Bitmap defaultBitmap = BitmapFactory.decodeResource(MokaApplication.getInstance().getResources(), R.mipmap.ic_launcher);
					doShare(defaultBitmap);
				} catch (Throwable throwable) {
					MokaLog.warning(TAG, "requestFailed:" + throwable.toString());
					onWeixinShareFailed(-10);
				}
			}
		});
	}

	private void showLoading() {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				MokaLog.debug(TAG, "showLoading");
				// The dialog attaches to the top activity; with none, nothing is shown, and any
				// earlier dialog is dismissed before being replaced.
				BaseActivity activity = ActivityStack.getTopActivity();
				if (activity != null) {
					MokaLog.debug(TAG, "doShowLoading");
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					loadingDialog = new LoadingDialog(activity, "");
					loadingDialog.setCancelable(true);
					loadingDialog.show();
				}
			}
		});
	}

	private void dismissLoading() {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				MokaLog.debug(TAG, "dismiss");
				if (loadingDialog != null) {
					MokaLog.debug(TAG, "doDismiss");
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}


}
