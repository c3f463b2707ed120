/*
 * Holds a RecyclerView item view and stores itself in the view's tag.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	public BaseViewHolder(View view) {
		super(view);
		view.setTag(this);
	}
}
