/*
 * Adapts the system WebChromeClient for JS-API pages. Page progress and titles go to the owner's
 * Handler as message codes 5 and 11, and a WebChromeClientCallback can take over alerts. HTML5
 * video fullscreen is shown in a separate FrameLayout. onShowCustomView and onHideCustomView need
 * setVideoviewFullContainer and setWebview to have been called and the Activity to be alive;
 * otherwise they defer to the parent class. Showing swaps the web view for the video view, forces
 * landscape and hides the system bars through setFullScreenMode, and hiding reverses each step.
 * The Activity is held weakly and can be replaced with rebindAttachedContext.
 */
package com.tencent.moka.jsapi.webclient.sys;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.moka.R;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.jsapi.activity.JSApiBaseActivity;
import com.tencent.moka.jsapi.api.JsApiInterface;
import com.tencent.moka.jsapi.webclient.callback.WebChromeClientCallback;

import java.lang.ref.WeakReference;

public class SysWebChromeClient extends FileUploadInjectedChromeClient {

	private Handler handler;
	private View xprogressvideo;
	private View webview;
	private FrameLayout videoviewFullContainer;
	private View xCustomView;
	private Bitmap xdefaltvideo;
	/**
	 * Kept so onHideCustomView can tell the WebView its video view was hidden.
	 */
	private CustomViewCallback xCustomViewCallback;
	private WebChromeClientCallback mWebChromeClientCallback;
	private boolean isFullScreenEnable = true;
	/**
	 * Records the applied window mode so setFullScreenMode skips repeated requests for the same
	 * mode.
	 */
	private boolean isFullScreen = false;

	/**
	 * Weak, so the client does not keep a finished Activity alive. Each use re-reads it and skips
	 * the work when it is gone.
	 */
	private WeakReference<Activity> activityRef;

	public SysWebChromeClient(Activity activity, String jsApiName, JsApiInterface jsApiInterface, Handler handler, JSApiBaseActivity.FileChooser uploadHandler) {
		super(activity, jsApiName, jsApiInterface, uploadHandler);
		this.handler = handler;
		this.activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// When the callback handles the alert, the JsResult is cancelled and true tells the
		// WebView no default dialog is needed; otherwise the parent's alert handling runs.
		boolean callback = (mWebChromeClientCallback != null) && mWebChromeClientCallback.onSysJsAlert(view, url, message, result);
		if (callback) {
			result.cancel();
			return true;
		}
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Progress (0 to 100) goes to the handler as what 5 in arg1; the handler must be non-null.
		Message msgView = handler.obtainMessage(5);
		msgView.arg1 = newProgress;
		msgView.sendToTarget();
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		Message msgContent = handler.obtainMessage(11);
		msgContent.obj = title;
		msgContent.sendToTarget();
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		Activity activity = activityRef.get();
		if (isFullScreenEnable && activity != null) {
			// The poster is decoded once and cached. A decode failure leaves it null, so null is
			// returned and the next call tries again.
			if (xdefaltvideo == null) {
				try {
					xdefaltvideo = BitmapFactory.decodeResource(activity.getResources(),
							R.drawable.h5_player_bg);
				} catch (Throwable e) {
				}
			}
			return xdefaltvideo;
		} else {
			return super.getDefaultVideoPoster();
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		Activity activity = activityRef.get();
		if (isFullScreenEnable && activity != null) {
			// The loading view is inflated once without a parent and reused for later videos.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				xprogressvideo = inflater.inflate(
						R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		} else {
			return super.getVideoLoadingProgressView();
		}
	}

	@Override
	public void onHideCustomView() {
		Activity activity = activityRef.get();
		if (videoviewFullContainer == null || webview == null
				|| !isFullScreenEnable || activity == null) {
			super.onHideCustomView();
			return;
		}
		try {
			// With no custom view shown there is nothing to undo, so repeated hide calls do
			// nothing.
			if (xCustomView != null) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setFullScreenMode(false);
				xCustomView.setVisibility(View.GONE);

				videoviewFullContainer.removeView(xCustomView);
				xCustomView = null;
				videoviewFullContainer.setVisibility(View.INVISIBLE);
				// The WebView is told the view is gone only after it has been removed from the
				// container.
				xCustomViewCallback.onCustomViewHidden();

				webview.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		Activity activity = activityRef.get();
		if (videoviewFullContainer == null || webview == null
				|| !isFullScreenEnable || activity == null) {
			super.onShowCustomView(view, callback);
			return;
		}
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setFullScreenMode(true);
		webview.setVisibility(View.GONE);

		// If a video view is already shown, the new one is refused through its callback. The
		// orientation, fullscreen and web view hiding above have still been applied.
		if (xCustomView != null) {
			callback.onCustomViewHidden();
		} else {
            videoviewFullContainer.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            videoviewFullContainer.setVisibility(View.VISIBLE);
        }
	}

	private void hideSystemBars() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// These flags hide the status and navigation bars in sticky immersive mode while
			// keeping the layout stable.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			Activity activity = activityRef.get();
			if (activity != null) {
				activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			}
		}
	}

	private void showSystemUI() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			Activity activity = activityRef.get();
			if (activity != null) {
				activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			}
		}
	}

	private void setFullScreenMode(final boolean enable) {
		// Returns early when the mode is already applied, so the visibility listener is not
		// registered twice.
		if (isFullScreen == enable) return;
		if (enable) {
			Activity activity = activityRef.get();
			if (activity != null) {
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Hides the bars again whenever the system shows them, until leaving
					// fullscreen removes this listener.
					activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(int visibility) {
									if (enable) {
										hideSystemBars();
									}
								}
							});
				}
			}
			hideSystemBars();
		} else {
			Activity activity = activityRef.get();
			if (activity != null) {
				WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
				// Clears FLAG_FULLSCREEN by editing the window attributes and also clears
				// FLAG_LAYOUT_NO_LIMITS. It then removes the re-hide listener before restoring the
				// normal bars.
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				activity.getWindow().setAttributes(attrs);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
					showSystemUI();
				}
			}

		}
		// Recorded even when the Activity was gone, so a later call with the same value will not
		// retry.
		isFullScreen = enable;
	}

	public void setVideoviewFullContainer(FrameLayout videoviewFullContainer) {
		this.videoviewFullContainer = videoviewFullContainer;
	}

	public void setWebview(View webview) {
		this.webview = webview;
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/**
	 * Lets the owner leave fullscreen through the same path the WebView uses.
	 */
	public void hideCustomView() {
		onHideCustomView();
	}

	public void setWebChromeClientCallback(WebChromeClientCallback mWebChromeClientCallback) {
		this.mWebChromeClientCallback = mWebChromeClientCallback;
	}

	/**
	 * A non-Activity context falls back to the top Activity from ActivityStack. If that is null,
	 * the fullscreen and poster hooks defer to the parent class.
	 */
	public void rebindAttachedContext(Context context) {
		if (context instanceof Activity) {
			activityRef = new WeakReference<>((Activity) context);
		} else {
			activityRef = new WeakReference<>(ActivityStack.getTopActivity());
		}
	}

}
