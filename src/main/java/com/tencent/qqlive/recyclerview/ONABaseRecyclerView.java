/*
 * RecyclerView that reports itself as an exposure item with neutral defaults (report id 0, no
 * report data, children traversed) and forwards window attach and detach to an optional listener
 * held by a weak reference. Each constructor looks up the isRunningLayoutOrScroll method by
 * reflection and keeps it in a field, and a failed lookup is only printed.
 */
package com.tencent.qqlive.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.report.AKeyValue;
import com.tencent.qqlive.utils.ReflectUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ONABaseRecyclerView extends RecyclerView implements ExposureItem {

	public interface ViewAttachListener {

		public void onViewAttached();

		public void onViewDetached();
	}

	private Method runningLayoutMethod;
	private WeakReference<ViewAttachListener> viewAttachListenerRef;

	public ONABaseRecyclerView(Context context) {
		super(context);
		initReflection();
	}

	public ONABaseRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initReflection();
	}

	public ONABaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initReflection();
	}

	private void initReflection() {
		try {
			runningLayoutMethod = ReflectUtils.findMethod(this, "isRunningLayoutOrScroll", null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null listener is ignored rather than clearing the previous one, and because only a weak
	 * reference is kept the caller must hold its own strong reference or callbacks stop once the
	 * listener is collected.
	 */
	public void setViewAttachListener(ViewAttachListener viewAttachListener) {
		if(viewAttachListener != null) {
			this.viewAttachListenerRef = new WeakReference<ViewAttachListener>(viewAttachListener);
		}
	}

	private ViewAttachListener getViewAttachListener() {
		return viewAttachListenerRef != null ? viewAttachListenerRef.get() : null;
	}

	@Override
	public int getReportId() {
		return 0;
	}

	@Override
	public ArrayList<AKeyValue> getExposureReportData() {
		return null;
	}

	@Override
	public boolean shouldTraverseChildren() {
		return true;
	}

	@Override
	public void onAfterExpose() {
	}

	@Override
	public void onExposed() {
	}

	@Override
	protected void onAttachedToWindow() {
		// The listener is told before the framework's attach handling runs, and detach below
		// follows the same order.
		ViewAttachListener listener = getViewAttachListener();
		if(listener != null) {
			listener.onViewAttached();
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		ViewAttachListener listener = getViewAttachListener();
		if(listener != null) {
			listener.onViewDetached();
		}
		super.onDetachedFromWindow();
	}

}
