/*
 * Adapter that lays out header views, then data rows, then footer views in one position range.
 * Header and footer positions get a view holder whose item view is a frame container, and binding
 * moves the stored view into that container. Subclasses supply only data counts, data view types
 * and data view holders, and they receive data-relative positions. The header and footer lists are
 * copies set by the owning view.
 */
package com.tencent.qqlive.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.qqlive.exposure.ExposureFrameLayout;

import java.util.ArrayList;

public abstract class RecyclerAdapter extends BaseRecyclerAdapter{
	public final static String TAG = RecyclerAdapter.class.getSimpleName();
	private ArrayList<View> headerViews = new ArrayList<View>();
	private ArrayList<View> footerViews = new ArrayList<View>();

	/**
	 * The lists are copied rather than shared, so later changes to the caller's lists only show up
	 * after another call.
	 */
	public void setHeaderFooterViews(ArrayList<View> headerViews, ArrayList<View> footerViews) {
		this.headerViews.clear();
		if(headerViews != null) {
			this.headerViews.addAll(headerViews);
		}

		this.footerViews.clear();
		if(footerViews != null) {
			this.footerViews.addAll(footerViews);
		}
	}

	public boolean removeHeaderView(View v) {
		boolean result = false;
		if(v != null && headerViews.contains(v)) {
			result = true;
			headerViews.remove(v);
		}
		return result;
	}

	public boolean removeFooterView(View v) {
		boolean result = false;
		if(v != null && footerViews.contains(v)) {
			result = true;
			footerViews.remove(v);
		}
		return result;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		// Header and footer holders both start as an empty container and receive their view only
		// in onBindViewHolder.
		if(viewType == getHeaderViewType() || viewType == getFooterViewType()) {
			ExposureFrameLayout container = new ExposureFrameLayout(parent.getContext());
			container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			viewHolder = new ContainerViewHolder(container);
		} else {
			viewHolder = createDataViewHolder(parent, viewType);
			if (viewHolder != null && viewHolder.itemView != null){
				// Data item views are forced to full width and wrap-content height, replacing any
				// layout params the subclass set.
				RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				viewHolder.itemView.setLayoutParams(layoutParams);
			}
		}
		return viewHolder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if(position >= 0) {
			int headerCount = getHeaderCount();

			if(position < headerCount) {
				View view = headerViews.get(position);
				if(holder instanceof ContainerViewHolder) {
					((ContainerViewHolder) holder).setContentView(view);
				}
			} else {
				int dataCount = getDataCount();
				if (position < headerCount + dataCount) {
					bindDataViewHolder(holder, position - headerCount);
				} else {
					int footerCount = getFooterCount();
					if (footerCount > 0 && position < headerCount + dataCount + footerCount) {
						// Example: 2 headers and 5 data rows, so position 8 binds
						// footerViews.get(1).
						View view = footerViews.get(position - dataCount - headerCount);
						if (holder instanceof ContainerViewHolder) {
							((ContainerViewHolder) holder).setContentView(view);
						}
					}
				}
			}
		}
	}

	public abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int dataPosition);

	public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int dataViewType);

	/**
	 * Total adapter size; getDataCount alone excludes the header and footer rows.
	 */
	public int getItemCount() {
		return getDataCount() + getFooterCount() + getHeaderCount();
	}

	public final int getItemViewType(int position) {
		if(position >= 0 ) {
			int headerCount = getHeaderCount();
			if(position < headerCount) {
				return getHeaderViewType();
			}
			int dataCount = getDataCount();
			if (position < headerCount + dataCount) {
				return getDataViewType(position - headerCount);
			}
			int footerCount = getFooterCount();
			if (footerCount > 0 && position < headerCount + dataCount + footerCount) {
				return getFooterViewType();
			}
		}
		// -1 is returned for negative positions and for positions past the footers.
		return -1;
	}

	public abstract int getHeaderViewType();

	public abstract int getFooterViewType();

	public abstract int getDataViewType(int dataPosition);

	class ContainerViewHolder extends RecyclerView.ViewHolder {

		public ViewGroup container;

		public ContainerViewHolder(ViewGroup container) {
			super(container);
			this.container = container;
		}

		public void setContentView(View contentView) {
			// Skipping when the view is already the first child avoids re-parenting on every
			// rebind; otherwise the view is first detached from its old parent, since a view can
			// have only one parent and addView would throw.
			if(container != null && contentView != null && container.getChildAt(0) != contentView) {
				ViewParent prParent = contentView.getParent();
				if (prParent != null) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				container.removeAllViews();
				container.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	@Override
	public int getFooterCount() {
		return footerViews.size();
	}

	@Override
	public int getHeaderCount() {
		return headerViews.size();
	}

	public abstract int getDataCount();

	public int getDataPosition(RecyclerView.ViewHolder holder) {
		// Example: a holder at adapter position 3 with 2 headers gives data index 1, and a null
		// holder gives -1.
		return holder != null ? holder.getAdapterPosition() - getHeaderCount() : -1;
	}

}
