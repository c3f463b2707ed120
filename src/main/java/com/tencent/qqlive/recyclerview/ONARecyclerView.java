/*
 * RecyclerView that accepts only RecyclerAdapter and typed layout managers, keeps its own lists of
 * header and footer views and copies them into the adapter whenever they change. Touch handling
 * can keep the parent from intercepting single-finger gestures, and it fans each up event out to
 * registered listeners. scrollToDataPosition converts a data index to an adapter position and
 * marks a scroll as pending, and the next layout change then reports onLayoutReady to the scroll
 * listener once. For grids, a span lookup wrapper gives header and footer rows the full width.
 */
package com.tencent.qqlive.recyclerview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqlive.callback.TouchCallbacks;
import com.tencent.qqlive.utils.CallbackList;

import java.util.ArrayList;
import java.util.Iterator;

public class ONARecyclerView extends ONABaseRecyclerView implements TouchCallbacks {

	/**
	 * Null until setAdapter(RecyclerAdapter) is called; getCount requires it to be set.
	 */
	private RecyclerAdapter headerFooterAdapter;

	/**
	 * Source of truth for headers; the adapter only holds a copy, so every change here must be
	 * followed by setHeaderFooterViews to take effect there.
	 */
	private ArrayList<View> headerViews = new ArrayList<View>();

	private ArrayList<View> footerViews = new ArrayList<View>();

	private boolean disallowIntercept = false;

	private boolean scrollPending = false;

	public ONARecyclerView(Context context) {
		super(context);
		initLayoutChangeListener();
	}

	public ONARecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayoutChangeListener();
	}

	public ONARecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayoutChangeListener();
	}

	private MotionEvent lastTouchEvent;

	private void initLayoutChangeListener() {
		this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Only the first layout after scrollToDataPosition fires the callback, and the
				// flag stays set while no listener is registered.
				if(scrollPending  && scrollToPositionListener != null){
					scrollToPositionListener.onLayoutReady();
					scrollPending = false;
				}
			}
		});
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setAdapter(Adapter adapter) {
		throw new UnsupportedOperationException("请继承使用RecyclerAdapter");
	}

	/**
	 * Headers and footers added before the adapter are copied in here, so it does not matter
	 * whether views or adapter come first.
	 */
	public void setAdapter(RecyclerAdapter adapter) {
		if(adapter != null) {
			adapter.setHeaderFooterViews(headerViews, footerViews);
		}
		this.headerFooterAdapter = adapter;
		super.setAdapter(headerFooterAdapter);
	}

	public void addHeaderView(View v) {
		if(v != null) {
			// Re-adding an existing view moves it to the end rather than duplicating it.
			if(headerViews.contains(v)) {
				headerViews.remove(v);
			}
			headerViews.add(v);

			if(headerFooterAdapter != null) {
				headerFooterAdapter.setHeaderFooterViews(headerViews, footerViews);
				headerFooterAdapter.notifyDataChanged();
			}

		}
	}

	public boolean removeHeaderView(View v) {
		boolean removed = false;
		if(v != null && headerViews.size() > 0) {
			// Removal is reported as true only when the adapter's copy held the view, so with no
			// adapter set this returns false even though the view is still dropped from the local
			// list.
			if(headerFooterAdapter != null && headerFooterAdapter.removeHeaderView(v)) {
				removed = true;
				headerFooterAdapter.notifyDataChanged();
			}

			headerViews.remove(v);
		}
		return removed;
	}

	public void addFooterView(View v) {
		if(v != null) {
			if(footerViews.contains(v)) {
				footerViews.remove(v);
			}
			footerViews.add(v);

			if(headerFooterAdapter != null) {
				headerFooterAdapter.setHeaderFooterViews(headerViews, footerViews);
				headerFooterAdapter.notifyDataChanged();
			}

		}
	}

	public boolean removeFooterView(View v) {
		boolean removed = false;
		if(v != null && footerViews.size() > 0) {
			if(headerFooterAdapter != null && headerFooterAdapter.removeFooterView(v)) {
				removed = true;
				headerFooterAdapter.notifyDataChanged();
			}
			footerViews.remove(v);
		}
		return removed;
	}

	public int getCount() {
		return headerFooterAdapter.getItemCount();
	}

	public int getHeaderViewsCount() {
		return headerViews.size();
	}

	public int getFooterViewsCount() {
		return footerViews.size();
	}

	/**
	 * Matches by view id, not identity, and views without a positive id never match. Only the
	 * header and footer lists are searched.
	 */
	public boolean isHeaderOrFooter(View v) {
		if(v == null || v.getId() <= 0) {
			return false;
		}
		for(View view : headerViews) {
			if(view.getId() == v.getId()) {
				return true;
			}
		}

		for(View view : footerViews) {
			if(view.getId() == v.getId()) {
				return true;
			}
		}

		return false;
	}

	CallbackList<OnUpEventListener> touchListeners = new CallbackList<>();


	public void addTouchListener(OnUpEventListener onUpEventListener) {
		if(onUpEventListener != null) {
			touchListeners.add(onUpEventListener);
		}
	}

	public void removeTouchListener(OnUpEventListener onUpEventListener) {
		touchListeners.remove(onUpEventListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// When enabled, a down event asks the parent not to intercept, and any event with more
		// than one pointer hands interception back so the parent can handle multi-finger gestures.
		if(disallowIntercept) {
			if(ev.getPointerCount() > 1) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}

			if(ev.getAction() == MotionEvent.ACTION_DOWN) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}

		boolean result = super.onTouchEvent(ev);

		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if(action == MotionEvent.ACTION_UP) {
			// The event is kept in a field because the notifier passed to dispatch has no other
			// way to reach it.
			lastTouchEvent = ev;
			touchListeners.dispatch(touchUpAction);
		}
		return result;
	}

	private CallbackList.Notifier<OnUpEventListener> touchUpAction = new CallbackList.Notifier<OnUpEventListener>() {
		@Override
		public void onNotify(OnUpEventListener listener) {
			dispatchUpEvent(listener);
		}

		public void dispatchUpEvent(OnUpEventListener listener) {
			listener.onUpEvent(lastTouchEvent);
		}
	};

	@SuppressWarnings({"rawtypes", "deprecation"})
	@Override
	public void setLayoutManager(LayoutManager layout) {
		throw new UnsupportedOperationException("请调用指明类型的setGridLayoutManager等");
	}

	public void setLinearLayoutManager(LinearLayoutManager layoutManager) {
		super.setLayoutManager(layoutManager);
	}

	public void setStaggeredGridLayoutManager(StaggeredGridLayoutManager layout) {
		super.setLayoutManager(layout);
	}

	public void setGridLayoutManager(final GridLayoutManager layoutManager) {
		setGridLayoutManagerWithSpan(layoutManager, null);
	}

	/**
	 * Without a lookup the manager's current span lookup is kept unchanged; data positions passed
	 * to the given lookup are shifted so that it sees index 0 for the first data row.
	 */
	public void setGridLayoutManagerWithSpan(final GridLayoutManager layoutManager, final GridLayoutManager.SpanSizeLookup existingSpanSize) {
		if(layoutManager != null && existingSpanSize != null){
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				// header and footer rows take the full span, data rows defer to the given lookup
				@Override
				public int getSpanSize(int position) {
					if(position < 0) {
						return 0;
					}
					int spanCount = layoutManager.getSpanCount();
					int headerCount = getHeaderViewsCount();

					if(position < headerCount) {
						return spanCount;
					}

					if(getAdapter() instanceof RecyclerAdapter) {
						RecyclerAdapter realAdapter = (RecyclerAdapter) getAdapter();
						int dataCount = realAdapter.getDataCount();
						if(position < headerCount + dataCount) {
							return existingSpanSize.getSpanSize(position - headerCount);
						}

						int footerCount = getFooterViewsCount();
						// Example: 3 spans, 1 header, 5 data rows, 1 footer: positions 0 and 6
						// take 3 spans, positions 1 to 5 ask the lookup for 0 to 4, and position 7
						// or later gets 0.
						return footerCount > 0 && position < headerCount + dataCount + footerCount ? spanCount : 0;
					} else {
						return existingSpanSize.getSpanSize(position - headerCount);
					}
				}
			});
		}
		super.setLayoutManager(layoutManager);
	}

	@Override
	public void onExposed() {
	}

	@Override
	public void onAfterExpose() {
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	public void scrollToDataPosition(int itemIndex) {
		if(headerFooterAdapter != null){
			// Example: with 2 headers, data index 4 scrolls to adapter position 6, and linear and
			// grid managers align it to the start edge with offset 0.
			int finalPosition = itemIndex + headerFooterAdapter.getHeaderCount();
			if(getLayoutManager() instanceof LinearLayoutManager){
				((LinearLayoutManager)getLayoutManager()).scrollToPositionWithOffset(finalPosition, 0);
			} else {
				scrollToPosition(finalPosition);
			}
			// Set as soon as the scroll is requested; the layout change listener clears it.
			scrollPending = true;
		}
	}

	public void setRequestDisallowIntercept(boolean disallowIntercept) {
		this.disallowIntercept = disallowIntercept;
	}

	private ScrollToPositionListener scrollToPositionListener;

	public interface ScrollToPositionListener {
		void onLayoutReady();
	}

	public void setOnScrollToPositionListener(ScrollToPositionListener listener) {
		scrollToPositionListener = listener;
	}
}
