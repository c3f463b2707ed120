/*
 * Builds the tabs of a TabHost from a list of title and tag pairs, and keeps the selected-tab bar
 * of its MyTabWidget in step with a paging view. setTabHost must be called before setTabs or
 * populateTabs. Text colors, text size, red-dot mode and the click listener only apply to tabs
 * built by a later populate. Pager callbacks drive the bar: onPageScrolled computes its bounds
 * from the current tab and its right-hand neighbour, and onPageSelected posts a task that snaps
 * the bar to the chosen tab unless a scroll is still in progress.
 */
package com.tencent.moka.view.navigation;

import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class TabNavigationController {
    /**
     * Read once when the class loads, so later changes to the display width are not seen by
     * setTabs.
     */
    private final static int screenWidth = AppUtils.getResources().getDisplayMetrics().widthPixels;
    private int selectedTextColor = ColorUtils.getColorRes(R.color.c5);
    private int normalTextColor = ColorUtils.getColorRes(R.color.c2);
    private int tabTextSize = 16;
    /**
     * -1 means not set. populateTabs then falls back to the d02 dimension.
     */
    private int indicatorPaddingBottom = -1;

    /**
     * Held weakly, so this controller does not keep the listener alive; taps are ignored once it
     * is collected.
     */
    private WeakReference<TabClickListener> clickListener;

    protected HashMap<String, WeakReference<View>> redDotViews;
    private TabHost tabHost;
    private MyTabWidget tabWidget;
    private final ScrollTask scrollTask = new ScrollTask();
    /**
     * Set by updateIndicator: true while the pager reports a nonzero offset. It blocks the posted
     * snap so it cannot fight an ongoing scroll.
     */
    private boolean isScrolling;
    private boolean redDotEnabled = false;

    public void setRedDotEnabled(boolean redDotEnabled) {
        this.redDotEnabled = redDotEnabled;
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
    }


    public void setNormalTextColor(int color) {
        this.normalTextColor = color;
    }

    public void setTabTextSize(int size) {
        this.tabTextSize = size;
    }

    public void setIndicatorPaddingBottom(int indicatorPaddingBottom) {
        this.indicatorPaddingBottom = indicatorPaddingBottom;

        if (tabWidget != null) {
            tabWidget.setIndicatorLinePaddingBottom(indicatorPaddingBottom);
        }
    }

    public void setTabHost(TabHost tabHost) {
        if (tabHost != null) {
            this.tabHost = tabHost;
        }
    }

    public void setTabs(ArrayList<TabItemData> tabDataList) {
        populateTabs(tabDataList, screenWidth);
    }

    public void populateTabs(ArrayList<TabItemData> tabDataList, final int screenWidth) {
        // The listener is removed and tab 0 selected before clearAllTabs. This way, resetting and
        // re-adding tabs does not report tab changes to the old listener.
        tabHost.setOnTabChangedListener(null);
        tabHost.setCurrentTab(0);
        tabHost.clearAllTabs();
        // The layout's tab strip must be a MyTabWidget, or this cast throws.
        tabWidget = (MyTabWidget) tabHost.findViewById(android.R.id.tabs);

        tabWidget.getLayoutParams();

        MokaApplication context = MokaApplication.getInstance();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final int tabCount = tabDataList.size();

        // Each tab gets an equal share of the width, with any remainder dropped. For example, 1080
        // px over 4 tabs gives 270 each, and over 7 tabs gives 154 each, leaving 2 px unused. With
        // no tabs the loop does not run.
        int calculatedTabWidth = tabCount > 1 ? (screenWidth / tabCount) : screenWidth;
        if (redDotEnabled) {
            // Built fresh on each populate, so red-dot references from a previous set of tabs are
            // dropped.
            redDotViews = new HashMap<>();
        }
        for (int index = 0; index < tabCount; index++) {
            final TabItemData tabItemData = tabDataList.get(index);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabItemData.tag);

            View tabIndicatorView = layoutInflater.inflate(R.layout.item_material_tab, tabWidget, false);
            // Inflating against tabWidget without attaching gives the view LinearLayout params
            // from the strip. Their width is then forced to the equal share, with no side margins.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabIndicatorView.getLayoutParams();
            if (params != null) {
                params.width = calculatedTabWidth;
                params.leftMargin = 0;
                params.rightMargin = 0;
            }
            TextView textView = (TextView) tabIndicatorView.findViewById(R.id.text_tab_title);
            TextView redDot = (TextView) tabIndicatorView.findViewById(R.id.red_dot);
            if (redDotEnabled) {
                // Keyed by tag, so a repeated tag replaces the earlier tab's red dot in the map.
                redDotViews.put(tabItemData.tag, new WeakReference<View>(redDot));
            }
            textView.setText(tabItemData.title);
            textView.setTextColor(normalTextColor);
            // The size is taken as dp, not pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tabTextSize);

            if (clickListener != null) {
                final int index_ = index;
                // Only attached if setClickListener was called before this populate.
                attachClickListeners(tabIndicatorView, index_);
            }

            tabSpec.setIndicator(tabIndicatorView);
            // Every tab's content is a blank view, so the TabHost only tracks which tab is
            // current.
            tabSpec.setContent(new TabContentViewFactory(context));
            tabHost.addTab(tabSpec);
        }

        // The bar uses the same color as selected tab titles.
        tabWidget.setSelectedColor(selectedTextColor);
        int linePaddingBottom = indicatorPaddingBottom == -1 ? AppUIUtils.getDimensionPixelSizeRes(R.dimen.d02) :
                indicatorPaddingBottom;
        tabWidget.setIndicatorLinePaddingBottom(linePaddingBottom);
        // Turns drawing on and repaints only the first time; later populates rely on the bounds
        // calls to repaint.
        tabWidget.setShowSelectedBg(true);
    }


    /**
     * Does nothing if red dots were disabled at the last populate, if the tag is unknown, or if
     * the view has been collected.
     */
    public void setRedDotVisibility(String tag, int visibility){
        if(redDotViews!=null){
            WeakReference<View> redDotWeakRef = redDotViews.get(tag);
            if(redDotWeakRef!=null && redDotWeakRef.get()!=null){
                redDotWeakRef.get().setVisibility(visibility);
            }
        }

    }
    /**
     * The title at index gets the selected color and every other title the normal color. An index
     * outside the tab range leaves all titles normal.
     */
    public void updateTabTextColors(int index){
        if (tabHost != null && tabWidget != null) {
            int count = tabWidget.getTabCount();
            for (int i = 0; i < count; i++) {
                View view = tabWidget.getChildAt(i);
                TextView textView = (TextView) view.findViewById(R.id.text_tab_title);
                if(i==index){
                    textView.setTextColor(selectedTextColor);
                }else{
                    textView.setTextColor(normalTextColor);
                }
            }
        }


    }

    public void onPageSelected(int position) {
        scheduleScrollTo(position);
    }

    /**
     * Posting runs the snap later on the widget's thread, after pending work such as layout.
     * updateIndicator returns early while the tab's width is still 0.
     */
    private void scheduleScrollTo(int position) {
        if (!isScrolling) {
            scrollTask.setPosition(position);
            tabWidget.post(scrollTask);
        }
    }

    public void onPageScrolled(int position, float positionOffset) {
        updateIndicator(position, positionOffset);
    }

    private void updateIndicator(int position, float positionOffset) {
        // 负数位置不处理
        if (position >= 0) {
            // Measurements come from the strip found in tabHost, while the result is written to
            // the tabWidget field.
            TabWidget tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
            View selectedView = tabWidget.getChildTabViewAt(position);

            if (selectedView != null) {
                int selectedWidth = selectedView.getWidth();
                if (selectedWidth == 0) {
                    return;
                }
                int selectLeft = selectedView.getLeft();

                int nextWidth = 0;
                int nextMargin = 0;
                // For the last tab there is no neighbour, so nextWidth and nextMargin stay 0.
                if (position + 1 < tabWidget.getTabCount()) {
                    View nextView = tabWidget.getChildTabViewAt(position + 1);
                    nextWidth = nextView.getWidth();
                    nextMargin = nextView.getLeft() - selectedView.getRight();
                }

                // Example: two adjacent 270-px tabs (margin 0) and an inset of 40. distanceBetween
                // is 270, the center-to-center distance. maxIndicatorWidth is (270 - 40) / 2 =
                // 115, and indicatorLeft starts at selectLeft + 115, which centers the resting
                // bar.
                int distanceBetween = (nextWidth + selectedWidth) / 2 + nextMargin;
                int maxIndicatorWidth = (selectedWidth - MyTabWidget.indicatorInset) / 2 + nextMargin;
                int indicatorLeft = (selectedWidth - MyTabWidget.indicatorInset) / 2 + selectLeft;
                int indicatorWidth = MyTabWidget.indicatorInset;

                // Last third: the bar shrinks back to inset width while its right edge stays at
                // the next tab's resting bar edge. At offset 1, f is 0, so the bar is inset-wide
                // and sits exactly distanceBetween to the right, centered on the next tab.
                if (positionOffset >= (1 - 0.33333334F)) {
                    float f = (1.0F - positionOffset) * 3F;
                    indicatorWidth += (int) (maxIndicatorWidth * f);
                    indicatorLeft += distanceBetween + MyTabWidget.indicatorInset - indicatorWidth;
                } else if (positionOffset <= 0.33333334F) {
                    float f = 3F * positionOffset;
                    indicatorWidth += (int) (maxIndicatorWidth * f);
                } else {
                    indicatorWidth += maxIndicatorWidth;
                    indicatorLeft += (int) ((MyTabWidget.indicatorInset + distanceBetween - indicatorWidth)
                            * (positionOffset - 0.33333334F) / (1.0F - 0.33333334F * 2.0F));
                }

                this.tabWidget.setIndicatorBounds(indicatorLeft, indicatorWidth);
                // Only an offset of exactly 0 clears the flag, as when the page settles or
                // ScrollTask runs.
                isScrolling = positionOffset != 0;
            }
        }
    }

    /**
     * One shared runnable. Posting it again before it runs only overwrites the position, so the
     * latest selection wins. It runs at offset 0, which centers an inset-wide bar on that tab.
     */
    private final class ScrollTask implements Runnable {
        public void setPosition(int position) {
            this.position = position;
        }

        private int position;

        @Override
        public void run() {
            updateIndicator(position, 0F);
        }
    }

    public static class TabItemData {
        public String title;
        public String tag;
    }

    /**
     * The detector separates a confirmed single tap, reported only after the double-tap timeout,
     * from a double tap. Returning true from onTouch consumes every event, so the view's own click
     * handling, including the strip's tab-selection click, never runs.
     */
    private void attachClickListeners(View itemView, final int position) {
        final GestureDetector detector = new GestureDetector(itemView.getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (clickListener != null) {
                        TabClickListener clickListener_ = clickListener.get();
                        if (clickListener_ != null) {
                            clickListener_.onTabClick(position);
                        }
                    }
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (clickListener != null) {
                        TabClickListener clickListener_ = clickListener.get();
                        if (clickListener_ != null) {
                            clickListener_.onTabDoubleClick(position);
                        }
                    }
                    return super.onDoubleTap(e);
                }
            });
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener itself.
     */
    public void setClickListener(TabClickListener clickListener) {
        this.clickListener = new WeakReference<>(clickListener);
    }

    public interface TabClickListener {
        void onTabClick(int position);

        void onTabDoubleClick(int position);
    }

    /**
     * The tabs only switch the pager, so each tab's content is an empty view.
     */
    private static class TabContentViewFactory implements TabHost.TabContentFactory {
        private final Context context;

        TabContentViewFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            return new View(context);
        }
    }
}
