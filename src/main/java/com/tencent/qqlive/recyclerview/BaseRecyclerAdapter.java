/*
 * Adapter base whose notify…2 methods take positions counted within the data section and shift
 * them by getHeaderCount() before calling the matching RecyclerView notify call. The default item,
 * header and footer counts are all zero, so subclasses override them to make the shift meaningful.
 */
package com.tencent.qqlive.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public void notifyDataChanged(){
		notifyDataSetChanged();
	}

	public final void notifyItemChanged2(int position) {
		notifyItemRangeChanged2(position,  1);
	}

	/**
	 * Example: with 2 headers, notifyItemRangeChanged2(3, 4) notifies adapter positions 5 through
	 * 8.
	 */
	public final void notifyItemRangeChanged2(int positionStart, int itemCount) {
		notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount);
	}

	public final void notifyItemRangeInserted2(int positionStart, int itemCount) {
		notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
	}

	public final void notifyItemRemoved2(int position) {
		notifyItemRangeRemoved2(position, 1);
	}

	public final void notifyItemRangeRemoved2(int positionStart, int itemCount) {
		notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	public int getHeaderCount() {
		return 0;
	}

	public int getFooterCount() {
		return 0;
	}
}
