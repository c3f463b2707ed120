/*
 * Shows the recent play history as a grid of square poster tiles and highlights the item playing
 * now. reloadData copies PlayHistory's recent items into the adapter's list and refreshes; each
 * bind picks an image source, toggles the selected border and a clock label, and sets a tap
 * handler. Tapping a tile that is not current starts its playback from 0, refreshes every tile so
 * the border moves, and reports the position to the listener. The listener also receives the item
 * count each time the count is queried.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.DateUtils;
import com.tencent.moka.view.album.UrlImageView;
import com.tencent.moka.view.recycler.BaseItemAdapter;
import com.tencent.qqlive.imagelib.view.TXImageView;

import java.util.LinkedList;

public class RecentUsedAdapter extends BaseItemAdapter {
	private RecyclerView recyclerView;

	@Override
	public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int dataViewType) {
		return new RecentViewHolder(LayoutInflater.from(MokaApplication.getInstance()).inflate(
				R.layout.layout_recent_used_item_view, parent, false));
	}

	@Override
	public void bindDataViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		RecentViewHolder viewHolder = (RecentViewHolder) holder;
		// Positions past the list or holding a null item are left as previously bound.
		if (items4.size() > position && items4.get(position) != null) {
			final PlayHistory.HistoryItem item = items4.get(position);
			// An item with a vid and a poster shows the poster image. Otherwise a non-empty key
			// builds a file image URL from the key and duration. With neither, the image is reset
			// to the placeholder.
			if (!TextUtils.isEmpty(item.vid) && items4.get(position).poster != null) {
				viewHolder.posterImage.setImageUrl(item.poster.imageUrl, R.drawable.head_img_placeholder);

			} else if (item.key != null && !TextUtils.isEmpty(item.key)) {
				String imgurl = UrlImageView.buildFileUrl(item.key, item.duration);
				viewHolder.posterImage.setImageUrl(imgurl, R.drawable.head_img_placeholder);
			} else {
				viewHolder.posterImage.setImageUrl(null, R.drawable.head_img_placeholder);
			}
			// Compared against the current playback item on each bind, so every refresh
			// re-evaluates which tile carries the border.
			if (item.isSameItem(PlayHistory.getCurrentItem())) {
				viewHolder.selectedBorder.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedBorder.setVisibility(View.GONE);
			}

			// The clock label shows only for a positive timestamp.
			if (item.timestamp > 0) {
				viewHolder.durationView.setVisibility(View.VISIBLE);
				viewHolder.durationView.setText(DateUtils.formatClock(item.timestamp));
			} else {
				viewHolder.durationView.setVisibility(View.GONE);
			}
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tile that is already playing does nothing.
					if (!item.isSameItem(PlayHistory.getCurrentItem())) {
						PlayHistory.startPlayback(item, 0);
						// Full refresh so the old tile loses its border and the new one gains it.
						notifyDataSetChanged();
						if (listener != null) {
							listener.onItemClick(position);
						}
					}
				}
			});
		}
	}


	@Override
	public int getDataCount() {
		// Same count as getItemCount, so it also notifies the listener.
		return getItemCount();
	}

	@Override
	public int getDataViewType(int position) {
		return 0;
	}

	@Override
	public int getHeaderViewType() {
		return -1;
	}

	@Override
	public int getFooterViewType() {
		return -1;
	}

	@Override
	public int getItemCount() {
		// Reports the count on every call, and RecyclerView calls this often, so onCountChanged
		// has to tolerate repeated identical counts.
		int count = items4.size();
		if (listener != null) {
			listener.onCountChanged(count);
		}
		return count;
	}

	public interface Listener {
		void onCountChanged(int count);

		void onItemClick(int position);
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Filled only by reloadData with the items PlayHistory returned at that time.
	 */
	private LinkedList<PlayHistory.HistoryItem> items4 = new LinkedList<>();

	class RecentViewHolder extends RecyclerView.ViewHolder {

		TXImageView posterImage;
		View blackMask;//影片黑色蒙层
		View bgMask;//影片黑灰色蒙层
		View selectedBorder;//选择框
		TextView durationView;//影片时长
		FrameLayout contentLayout;

		public RecentViewHolder(View view) {
			super(view);
			contentLayout = (FrameLayout) view.findViewById(R.id.item_content_layout);
			posterImage = (TXImageView) view.findViewById(R.id.poster_img);
			posterImage.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
			posterImage.setCornersRadius(AppUIUtils.dpToPx(4));
			posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			blackMask = view.findViewById(R.id.black_mask);
			bgMask = view.findViewById(R.id.bg_mask);
			selectedBorder = view.findViewById(R.id.selected_border);

			FrameLayout.LayoutParams ml = (FrameLayout.LayoutParams) posterImage.getLayoutParams();
			// Three square tiles per row: screen width minus two w32 and two w16 widths, divided
			// by 3; e.g. with w32 at 96px and w16 at 48px, (1080 - 192 - 96) / 3 = 264px.
			ml.width = ml.height = (AppUIUtils.

					getScreenWidth() - AppUIUtils.getDimensionPixelSizeRes
					(R.dimen.w32) *

					2 - AppUIUtils.getDimensionPixelSizeRes
					(R.dimen.w16) *

					2) / 3;
			ml.leftMargin = ml.rightMargin = ml.topMargin = ml.bottomMargin = AppUIUtils.getDimensionPixelSizeRes(R.
					dimen.w8);
			durationView = (TextView) view.findViewById(R.id.video_duration);


			// The masks and border take the poster's exact size and margins so they overlay it in
			// the FrameLayout.
			copyLayoutParams(blackMask, ml);
			copyLayoutParams(bgMask, ml);
			copyLayoutParams(selectedBorder, ml);
			AppUIUtils.setFontLight(durationView);
		}

		/**
		 * Copies size and all four margins onto the view's own params and reapplies them so the
		 * change takes effect.
		 */
		private void copyLayoutParams(View blackMask, ViewGroup.MarginLayoutParams ml) {
			ViewGroup.MarginLayoutParams mlMask = (ViewGroup.MarginLayoutParams) blackMask.getLayoutParams();
			mlMask.width = ml.width;
			mlMask.height = ml.height;
			mlMask.leftMargin = ml.leftMargin;
			mlMask.topMargin = ml.topMargin;
			mlMask.rightMargin = ml.rightMargin;
			mlMask.bottomMargin = ml.bottomMargin;
			blackMask.setLayoutParams(mlMask);
		}
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	public void reloadData() {
		items4.clear();
		// Cleared first so the list mirrors PlayHistory's recent items with nothing left over.
		items4.addAll(PlayHistory.getRecentItems());
		notifyDataSetChanged();
	}
}
