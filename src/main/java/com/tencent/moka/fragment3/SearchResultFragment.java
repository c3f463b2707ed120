/*
 * Channel list that shows search results through a QueryPagerView adapter. setSearchParams can
 * store a search before the view exists, and createAdapter runs that search once the adapter is
 * built. Later calls to search go straight to the adapter. Every loaded result is reported as a
 * search event with the query, its source and whether a real result came back, while page
 * reporting and page tracking are turned off.
 */
package com.tencent.moka.fragment3;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.adapter.QueryPagerView;
import com.tencent.moka.protocol.jce.TempletLine;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.view.layout.MaterialRootLayout;
import com.tencent.qqlive.data.DataPage;

public class SearchResultFragment extends ChannelListFragment {
    /**
     * The pending search from setSearchParams. It is read only in createAdapter.
     */
    private String keyword;
    private int keywordSource;
    /**
     * The last keyword passed to search, used in the reported event.
     */
    private String query;

    public void setSearchParams(String keyword, int keywordSource) {
        this.keyword = keyword;
        this.keywordSource = keywordSource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.setChildTag(SearchResultFragment.class.getSimpleName());
        MaterialRootLayout.addReachTopListener(this.listView, 1, 1, "SearchResultFragment");
        return rootView;
    }

    @Override
    protected void createAdapter() {
        // Replaces the parent's adapter creation instead of calling super.
        this.adapter = new QueryPagerView(getContext());
        // A null or empty keyword skips the initial search.
        if (!TextUtils.isEmpty(this.keyword)) {
            search(this.keyword, this.keywordSource);
        }
    }

    public void refresh() {
        this.adapter.clear();
    }

    public void search(String keyword, int keywordSource) {
        ((QueryPagerView) this.adapter).setKeyword(keyword, keywordSource);
        this.query = keyword;
        this.keywordSource = keywordSource;
    }

    public void scrollToTop() {
        this.listView.scrollToPosition(0);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Guards against being made visible before the view, and so listView, has been created.
        if (this.listView != null) {
            MaterialRootLayout.checkReachTop(this.listView, 1, 1, "SearchResultFragment");
        }
    }

    @Override
    public boolean shouldReport() {
        return false;
    }

    @Override
    public boolean shouldTrackPage() {
        return false;
    }

    @Override
    public String getPageId() {
        return "MaterialSearchResult";
    }

    @Override
    public void onResult(int pageType, boolean isSuccess, boolean isFinish, boolean isEmpty, Object data) {
        super.onResult(pageType, isSuccess, isFinish, isEmpty, data);
        boolean resultExist;
        // resultExist is true only when the page has a first item whose inner item is non-null and
        // whose itemType is not 16. Null data, an empty page, or a first item of type 16 all give
        // false.
        if (data != null && ((DataPage) data).getItems() != null && ((DataPage) data).getItems().size() > 0
                && ((TempletLine) ((DataPage) data).getItems().get(0)).item != null
                && ((TempletLine) ((DataPage) data).getItems().get(0)).item.itemType != 16) {
            resultExist = true;
        } else {
            resultExist = false;
        }
        // Sent on every onResult call, including failures and later pages, with keywordSource
        // turned into a string.
        EventReporter.trackEventWithParams("search_btn_click", "query", this.query, "keyWord_source", String.valueOf(this.keywordSource), "resultExist", String.valueOf(resultExist));
    }
}
