/*
 * Renders a titled, horizontally scrolling row of posters from an ONAExplorePosterList. The layout
 * is inflated once, then setData hands the poster list and the optional "more" action to a
 * PosterAdapter and wires the title and count labels to open the title bar's URL. Only setData
 * does real work here; the other interface methods are empty or return null, 0 or false.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.adapter.PosterAdapter;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.ONAExplorePosterList;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.view.layout.PosterExposureRecyclerView;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

public class ExplorePosterListView extends ConstraintLayout implements ConfigurableView {
    private TextView titleView;
    private TextView countView;
    private PosterExposureRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PosterAdapter adapter;

    private ONAExplorePosterList data;
    /**
     * Time in milliseconds of the last title click that opened a URL; the title listener compares
     * against it to drop clicks that arrive within one second.
     */
    long lastClickTime = 0;

    public ExplorePosterListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ona_explore_poster_list_view, this);
        titleView = (TextView) findViewById(R.id.title);
        countView = (TextView) findViewById(R.id.count);
        recyclerView = (PosterExposureRecyclerView) findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getContext());
        // The horizontal orientation turns the RecyclerView into a single row that scrolls
        // sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PosterAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onExposed() {

    }

    @Override
    public void onAfterExpose() {

    }

    @Override
    public void setOnActionListener(ActionListener actionListener) {

    }

    public void setThemeStyle(UIStyle theme) {

    }

    public void setDebugInfo(DebugInfo info) {

    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    @Override
    public void setData(Object data) {
        if (data == null || (!(data instanceof ONAExplorePosterList))) {
            return;
        }
        // Rebinding is skipped only for the very same instance, so a repeated call with unchanged
        // data keeps the scroll position; a new object, even with equal contents, rebinds fully
        // and scrolls back to the start.
        if (data == this.data) {
            return;
        }
        this.data = (ONAExplorePosterList) data;

        // Without a titleBar neither label is touched, so the title and count keep the text from
        // the data bound before.
        if (this.data.titleBar != null) {
            titleView.setText(this.data.titleBar.title);

            // Only the first mark label's primeText is shown as the count; a null or empty list
            // leaves the count text unchanged.
            if (this.data.titleBar.markLabelList != null && this.data.titleBar.markLabelList.size() > 0) {
                countView.setText(this.data.titleBar.markLabelList.get(0).primeText);
            }
        }
        if (adapter != null) {
            adapter.setPosters(this.data.posterList);
            if (this.data.moreAction != null && this.data.moreAction.action != null) {
                adapter.setAction(this.data.moreAction.action);
            }
            adapter.notifyDataSetChanged();
        }
        // Both listeners read ExplorePosterListView.this.data when clicked, so they act on the
        // most recently bound data rather than the data present when they were set.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click opens the URL only if more than 1000 ms have passed since the last one
                // that did; for example, clicks at t=0 and t=600 open once, and a click at t=1200
                // opens again. The count label below has no such check.
                if (ExplorePosterListView.this.data.titleBar != null && ExplorePosterListView.this.data.titleBar.action != null
                        && (System.currentTimeMillis() - lastClickTime) > 1000) {
                    ActionManager.openUrl(ExplorePosterListView.this.data.titleBar.action.url, MokaApplication.getInstance());
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // New data resets the row to its first poster instead of keeping the scroll offset of the
        // previous list.
        recyclerView.scrollToPosition(0);
        countView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ExplorePosterListView.this.data.titleBar != null && ExplorePosterListView.this.data.titleBar.action != null) {
                    ActionManager.openUrl(ExplorePosterListView.this.data.titleBar.action.url,MokaApplication.getInstance());
                }
            }
        });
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
        return false;
    }

    @Override
    public void setConfig(Map<String, String> map) {

    }
}
