/*
 * Horizontal scrolling tab bar built on a recycler tab widget and fed titled tabs through setTabs.
 * Selecting a tab sets the widget's current tab, refreshes its indicator, then scrolls the widget,
 * either jumping or smoothly centering the tab with TabSmoothScroller. Only one smooth scroll is
 * kept in pendingScroller: a new one cancels the old, and a scroll that ends on its own refreshes
 * the indicator once the tabs have settled. Tab text switches between a focus and a normal colour
 * through each holder's selected state.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerHorizontalScrollNav extends RelativeLayout {
    protected View contentView;
    protected int padding;
    protected CommonRecyclerTabWidget tabWidget;
    protected NavTabAdapter tabAdapter;
    protected List<Tab> tabs = new ArrayList<>();
    protected TabSmoothScroller pendingScroller;
    private int focusColor;
    private int normalColor;

    public RecyclerHorizontalScrollNav(Context context) {
        super(context);
        initViews(context, null);
    }

    public RecyclerHorizontalScrollNav(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }


    protected void initViews(Context context, AttributeSet attrs) {
        focusColor = getResources().getColor(R.color.c5);
        contentView = LayoutInflater.from(context).inflate(getLayoutResId(), this);
        tabWidget = (CommonRecyclerTabWidget) contentView.findViewById(R.id.channel_list);
        tabAdapter = new NavTabAdapter(LayoutInflater.from(getContext()));
        tabWidget.setFocusColor(focusColor);
        tabWidget.setIndicatorColor(Color.TRANSPARENT);
        tabWidget.setShowSelectedBg(true);
        tabWidget.setAdapter(tabAdapter);
        padding = AppUIUtils.dpToPxWithContext(context, 5);
    }

    public NavTabAdapter getTabAdapter() {
        return tabAdapter;
    }

    /**
     * A null list returns false and changes nothing. Otherwise the list is copied into tabs and
     * the adapter, and the background is shown only for more than one tab: one tab turns it off,
     * three turn it on.
     */
    public boolean setTabs(ArrayList<Tab> list) {
        boolean result = true;
        if (tabAdapter == null || null == list) {
            result = false;
        } else {
            tabs.clear();
            tabs.addAll(list);
            tabAdapter.setItems(list);
            tabWidget.setShowSelectedBg(list.size() > 1);
        }
        return result;
    }

    /**
     * The current tab is set first so updateIndicator and the posted scroll both read the new
     * position.
     */
    public void selectTab(int newTab, boolean smooth) {
        tabWidget.setCurrentTab(newTab);
        updateIndicator(newTab, 0);
        scrollToCurrentTab(smooth);
    }

    private void updateIndicator(int newTab, float positionOffset) {
        if (newTab >= 0) {
            tabWidget.updateIndicator(newTab, positionOffset);
        }
    }

    public void scrollToCurrentTab(final boolean smooth) {
        // Posted so the scroll reads the current tab on a later main-thread pass; a negative
        // current tab skips it.
        post(new Runnable() {
            @Override
            public void run() {
                int i = tabWidget.getCurrentTab();
                if (i >= 0) {
                    if (pendingScroller != null) {
                        // Marks the old scroller stopped before stopping it, so its onStop does
                        // not redo the indicator for an interrupted scroll.
                        pendingScroller.cancelScroll();
                        pendingScroller = null;
                    }
                    if (smooth) {
                        // Speed grows with the distance from the first visible adapter position
                        // plus 2: first visible 1 and target 9 give |9 - 3| / 3 = 2; a distance of
                        // 0 is clamped to 1 by setSpeedFactor.
                        int childAdapterPosition = tabWidget.getChildAdapterPosition(tabWidget.getChildAt(0));
                        int visibleCount = 2;
                        TabSmoothScroller.setSpeedFactor(Math.abs(i - (visibleCount + childAdapterPosition)) / 3f);
                        pendingScroller = new TabSmoothScroller(getContext(), tabWidget);
                        pendingScroller.setTargetPosition(i);
                        tabWidget.getLayoutManager().startSmoothScroll(pendingScroller);
                    } else {
                        tabWidget.getLayoutManager().scrollToPosition(i);
                    }
                }
            }
        });
    }

    public int getLayoutResId() {
        return R.layout.widget_recycler_horizontal_scroll_nav;
    }

    static class TabSmoothScroller extends LinearSmoothScroller {
        private CommonRecyclerTabWidget tabWidget;
        /**
         * Static, so the factor set for the latest scroll applies to every scroller instance.
         */
        static float speedFactor = 1;

        static void setSpeedFactor(float factor) {
            speedFactor = factor <= 0 ? 1 : factor;
        }

        public TabSmoothScroller(Context context, CommonRecyclerTabWidget tabWidget) {
            super(context);
            this.tabWidget = tabWidget;
        }

        private boolean stopped;

        public void cancelScroll() {
            stopped = true;
            super.stop();
        }

        /**
         * Only a scroll that finished without cancelScroll refreshes the indicator, since the tab
         * views have moved.
         */
        @Override
        protected void onStop() {
            super.onStop();
            if (!stopped) {
                int i = tabWidget.getCurrentTab();
                tabWidget.updateIndicator(i, 0);
            }
        }

        /**
         * Centers the target in the box instead of aligning an edge: box 0 to 1000 and view 800 to
         * 900 give 500 - 850 = -350 px.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }


        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return tabWidget.getLayoutManager().computeScrollVectorForPosition(targetPosition);
        }


        /**
         * Milliseconds per pixel divided by the factor: at 480 dpi and factor 2, 200 / 480 / 2 is
         * about 0.21 ms, so a larger factor scrolls faster.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 200f / displayMetrics.densityDpi / speedFactor;
        }
    }

    class NavTabViewHolder extends BaseRecyclerTabWidget.TabViewHolder {

        TextView titleView;

        public NavTabViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        /**
         * A state list takes the first matching row, so pressed, selected, focused or checked show
         * the focus colour, and the empty last row supplies the normal colour.
         */
        private ColorStateList createTextColors() {
            int selectColor = getFocusColor();
            int[] colors = {
                    selectColor,
                    selectColor,
                    selectColor,
                    selectColor,
                    getNormalColor()
            };
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_focused},
                    new int[]{android.R.attr.state_checked},
                    new int[0]
            };
            return new ColorStateList(states, colors);
        }


        @Override
        public void setTabChecked(boolean active) {
            titleView.setSelected(active);
        }

        /**
         * A lone tab is always shown unselected; otherwise the selected state follows checked.
         */
        void bind(int position, boolean checked, Tab tab, int coutSize) {
            titleView.setText(tab.title);
            titleView.setTextColor(createTextColors());
            titleView.setTypeface(null, Typeface.BOLD);
            if (position == 0 && coutSize == 1) {
                titleView.setSelected(false);
                titleView.setHintTextColor(Color.BLACK);

            } else {
                setTabChecked(checked);
            }
        }
    }

    public static class Tab {
        public String title;
    }

    public CommonRecyclerTabWidget getMyTabRecyclerView() {
        return tabWidget;
    }

    public class NavTabAdapter extends RecyclerDrawBgTabWidget.IndicatorAdapter
            implements View.OnClickListener {
        private LayoutInflater inflater;
        final ArrayList<Tab> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((NavTabViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        NavTabAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public NavTabViewHolder inflateViewHolder(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.ona_recommend_tab_plain_indicator,
                    parent, false);
            view.setOnClickListener(this);
            return new NavTabViewHolder(view);
        }

        /**
         * Title length in characters serves as the relative width; a null tab or title counts as
         * 0.
         */
        @Override
        public int getTabWidth(int tabIndex) {
            int resultWidth = 0;
            Tab tab = items.get(tabIndex);
            if (tab != null) {
                if (tab.title != null) {
                    resultWidth = tab.title.length();
                }
            }
            return resultWidth;
        }


        public void bindViewHolder(NavTabViewHolder holder, int position) {
            Tab tab = items.get(position);
            holder.bind(position, tabWidget.getCurrentTab() == position, tab, items.size());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<Tab> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * A negative layout position means the view is not laid out and the click is ignored;
         * selection goes straight to the widget, not through this nav's selectTab.
         */
        @Override
        public void onClick(View v) {
            int tab = tabWidget.getChildLayoutPosition(v);
            if (tab >= 0) {
                tabWidget.selectTab(tab, true);
            }
        }
    }

    int getFocusColor() {
        return focusColor != 0 ? focusColor : getResources().getColor(R.color.c5);
    }

    /**
     * normalColor is not assigned in this class, so this falls back to colour c4.
     */
    int getNormalColor() {
        return normalColor != 0 ? normalColor : getResources().getColor(R.color.c4);
    }

}
