/*
 * Shows a horizontally scrolling, centred strip of rank entries from an ONARankList record.
 * initView wires a PosterExposureRecyclerView to a horizontal LinearLayoutManager and one
 * RankListAdapter that lives as long as the view. setData hands the record's rankList to that
 * adapter and triggers a full refresh. The record also gives the exposure report id, while the
 * view itself reports no key/value pairs.
 */
package com.tencent.moka.onaview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.adapter.RankListAdapter;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.ONARankList;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.view.layout.PosterExposureRecyclerView;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

public class RankListView extends LinearLayout implements ConfigurableView {
    private PosterExposureRecyclerView recyclerView;
    /**
     * Created once in initView and reused for every setData call; only the list it holds changes.
     */
    private RankListAdapter rankListAdapter;
    private ONARankList rankList;
    public RankListView(Context context){
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ona_rank_list_view, this);
        recyclerView = (PosterExposureRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays entries out left to right and makes the strip scroll
        // sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        rankListAdapter = new RankListAdapter();
        recyclerView.setAdapter(rankListAdapter);
        // Centres the recycler inside this LinearLayout, for example when the entries do not fill
        // the full width.
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setOnActionListener(ActionListener actionListener) {

    }

    @Override
    public void setData(Object data) {
        // A repeat call with the same record object is ignored, so the adapter is not refreshed
        // needlessly.
        if (data != null && data instanceof ONARankList && data != rankList){
            rankList = (ONARankList) data;
            rankListAdapter.setRankInfos(rankList.rankList);
            // Follows setRankInfos so the recycler redraws from the new list; no per-item change
            // details are given, so every visible row is rebound.
            rankListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getReportId() {
        // The id comes from the hash of the held record, so it is stable until a different record
        // is set.
        return ExposureReporter.hashOf(rankList);
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        // Always null: this view contributes no key/value pairs of its own to exposure reports.
        return null;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

    @Override
    public void onAfterExpose() {

    }

    @Override
    public void onExposed() {

    }

    public void setDebugInfo(DebugInfo debugInfo) {

    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    public void setThemeStyle(UIStyle style) {

    }

    @Override
    public void setConfig(Map<String, String> config) {

    }
}
