/*
 * Adapter that binds ShareIcon items to view holders and reports taps. Subclasses supply either a
 * ready item view or a layout id, plus the ids of the icon and name views. onCreateViewHolder
 * builds a ShareIconViewHolder that looks those views up once, and onBindViewHolder fills in the
 * name, the icon and the item id tag. Clicks pass from the holder to the ShareItemClickListener
 * given to setClickListener.
 */
package com.tencent.moka.share.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * adapter for share panel
 */
public abstract class ShareIconPanelAdapter extends ShareIconAdapter {

    protected ShareItemClickListener clickListener;
    /**
     * Both stay at their defaults in this class: names are shown and the text color is left as
     * laid out.
     */
    private boolean showName = true;
    private boolean useTextColor = false;
    private int textColor;

    public void setClickListener(ShareItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShareViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ShareIconViewHolder) holder, position);
    }

    public ShareIconViewHolder createShareViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent);
        // Inflation is the fallback when createItemView returns null; with attachToRoot false the
        // view is added to parent only by the RecyclerView.
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemView = inflater.inflate(getItemLayoutId(), parent, false);
        }
        return new ShareIconViewHolder(itemView);
    }

    public void bindViewHolder(ShareIconViewHolder holder, int position) {
        ShareIcon item = getItem(position);
        String title = getItemTitle(item);
        int icon = getItemIconRes(item);
        // The tag holds the share id, so the bound view carries it.
        holder.itemView.setTag(item.getId());
        bindName(holder.nameView, title);
        bindIcon(holder.iconView, icon);
    }

    private void bindName(TextView titleView, String title) {
        if (titleView != null) {
            if (showName) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
                if (useTextColor) {
                    titleView.setTextColor(textColor);
                }
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    private void bindIcon(ImageView imgView, int resId) {
        // The icon is set as the view's background, not as its image source.
        imgView.setBackgroundResource(resId);
    }

    /**
     * 获得分享图标项的布局ID
     */
    public abstract int getItemLayoutId();

    /**
     * 创建图标项的view，如果该方法返回了null，则使用布局ID 来创建图标项的view
     */
    public abstract View createItemView(ViewGroup parent);

    /**
     * 是否包含图标名显示控件？
     */
    public abstract boolean hasNameView();

    /**
     * 获得图标名称控件的ID
     */
    public abstract int getNameViewId();

    /**
     * 获得图标控件的ID
     */
    public abstract int getIconViewId();

    /**
     * An inner class, not a static one, so it can call the adapter's abstract id getters and
     * getItem.
     */
    class ShareIconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private ImageView iconView;

        public ShareIconViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Without a name view, nameView stays null and bindName skips it.
            if (hasNameView()) {
                nameView = (TextView) itemView.findViewById(getNameViewId());
            }
            iconView = (ImageView) itemView.findViewById(getIconViewId());
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is negative (NO_POSITION) while the item is being removed or
            // awaiting layout, and clicks at that time are ignored.
            if (position >= 0) {
                ShareIcon item = getItem(position);
                if (item != null && clickListener != null) {
                    clickListener.onShareItemClick(item);
                }
            }
        }
    }
}
