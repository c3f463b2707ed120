/*
 * Builds a horizontal bottom bar from a layout resource, keeping two tab item views whose selected
 * look it toggles and three clickable containers around them. A click on the rec or me container
 * first marks that tab selected through setSelectTab and then calls the matching listener method.
 * The create container only calls the listener and leaves the selection as it was. The listener
 * may be set at any time after construction, because every callback checks it for null first.
 */
package com.tencent.moka.view.home;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.moka.R;

public class HomeBottomTabView extends LinearLayout implements View.OnClickListener {

    private HomeTabItemView recTab;
    private HomeTabItemView meTab;

    private TabClickListener tabClickListener;

    public HomeBottomTabView(Context context) {
        super(context);
        init(context);
    }

    public HomeBottomTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeBottomTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each constructor calls this right after super, so the inflated children and click handlers
     * exist before any caller uses the view. Inflating with attachToRoot true adds the layout's
     * views directly into this LinearLayout, which is why findViewById on this view finds them.
     */
    private void init(Context context) {
        this.setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_home_bottom_tab, this, true);
        recTab = (HomeTabItemView) findViewById(R.id.tab_item_rec);
        meTab = (HomeTabItemView) findViewById(R.id.tab_item_me);
        View recLayout = findViewById(R.id.tab_rec);
        View meLayout = findViewById(R.id.tab_me);
        View createLayout = findViewById(R.id.tab_create);

        recLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);
        createLayout.setOnClickListener(this);
    }

    /**
     * Index 0 selects rec and clears me, and 1 does the reverse. Any other value changes nothing,
     * so setSelectTab(2) leaves both tabs as they were.
     */
    public void setSelectTab(int index) {
        if (index == 0) {
            recTab.setSelect(true);
            meTab.setSelect(false);
        } else if (index == 1) {
            recTab.setSelect(false);
            meTab.setSelect(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by the container's id, so all three containers share this one
        // handler.
        switch (view.getId()) {
            case R.id.tab_rec:
                setSelectTab(0);
                if (tabClickListener != null) {
                    tabClickListener.onRecTabClick();
                }
                break;
            case R.id.tab_me:
                setSelectTab(1);
                if (tabClickListener != null) {
                    tabClickListener.onMeTabClick();
                }
                break;
            case R.id.tab_create:
                if (tabClickListener != null) {
                    tabClickListener.onCreateTabClick();
                }
                break;
        }

    }

    public void setOnTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * For rec and me, the callback runs after the tab has already been shown as selected.
     */
    public interface TabClickListener {
        public void onRecTabClick();
        public void onMeTabClick();
        public void onCreateTabClick();
    }
}
