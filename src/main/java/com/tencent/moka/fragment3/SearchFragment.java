/*
 * Search page that switches one screen among three panes. A keyword list with history shows for
 * empty input, a smart-suggestion list shows while the focused box has text, and a container hosts
 * a child SearchResultFragment. Text changes pick the pane and fetch suggestions through one
 * lazily made SearchSmartModel, which answers in onResult. Keyboard submit, keyword taps and the
 * searchQuery argument all go through search, which fills the box, records history and shows
 * results. History is an ordered set saved to preferences, and page enter and leave are reported
 * here under this page's id or the result page's id.
 */
package com.tencent.moka.fragment3;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.adapter.KeywordAdapter;
import com.tencent.moka.adapter.KeywordAdapter2;
import com.tencent.moka.adapter.SearchPageAdapter;
import com.tencent.moka.gesture.PlayHistory;
import com.tencent.moka.gesture.TouchEventDispatcher;
import com.tencent.moka.model.SearchSmartModel;
import com.tencent.moka.protocol.jce.SearchSmartResponse;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.report.PageReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.MaterialMoveListenPullToRefreshRecyclerView;
import com.tencent.moka.view.layout.MaterialRootLayout;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class SearchFragment extends BaseFragment implements View.OnClickListener, KeywordAdapter.KeywordItem.OnKeywordClickListener, TouchEventDispatcher.TouchListener, DataLoader.LoadListener {

    final String TAG = SearchFragment.class.getSimpleName();
    private View searchLayout;
    private EditText searchEditText;
    private MaterialMoveListenPullToRefreshRecyclerView tagPullView;//标签列表
    private ONARecyclerView keywordRecycler;

    private MaterialMoveListenPullToRefreshRecyclerView smartPullView;//智能搜索
    private ONARecyclerView smartRecycler;
    private KeywordAdapter2 smartAdapter;
    /**
     * The last suggestion list received; it is null until the first response and is passed as-is
     * to the adapter.
     */
    private ArrayList<String> smartItems;

    private SearchPageAdapter keywordAdapter;
    private LinearLayout resultContainer;
    /**
     * True while the result container is the pane on show. It decides which page id the visibility
     * reports use and whether a pane change must call switchStatistics.
     */
    private boolean showingResult;
    private SearchSmartModel smartRequest;
    private LinearLayout.LayoutParams editParams;
    private ImageView clearButton;

    private SearchResultFragment resultFragment;



    /**
     * Insertion-ordered, so the first element is the oldest, which addHistory drops once the set
     * grows past 30.
     */
    private LinkedHashSet<String> searchHistory = new LinkedHashSet<>();

    /**
     * Reused on every touch so onMoveEvent does not allocate a Rect per event.
     */
    private Rect tempRect = new Rect();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.layout_search_page_view, container, false);

        bindViews(rootView);

        bindListeners();

        initSmartList();

        // This runs last because search touches every pane and both adapters, which must already
        // be bound.
        searchFromArguments();

        return rootView;
    }

    private void bindViews(View rootView) {

        searchLayout = rootView.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);

        searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
        searchEditText.setOnClickListener(this);
        clearButton = (ImageView) rootView.findViewById(R.id.input_box_del);
        clearButton.setOnClickListener(this);

        initTagView(rootView);
        initSmartView(rootView);

        MaterialRootLayout.addReachTopListener(keywordRecycler, 0, 1, "mKeyWordRecyclerView");
        MaterialRootLayout.addReachTopListener(smartRecycler, 0, 1, "mSmartRecyclerView");

        // Registers for global touch events so that a press outside the search bar hides the
        // keyboard (see onMoveEvent).
        TouchEventDispatcher.addListener(this);
    }

    private void initTagView(View rootView) {

        tagPullView = (MaterialMoveListenPullToRefreshRecyclerView) rootView.findViewById(R.id.tag_pull_view);
        tagPullView.setHeaderMode(18);
        tagPullView.setFooterMode(35);
        keywordRecycler = (ONARecyclerView) tagPullView.getRefreshableView();
        keywordRecycler.setLinearLayoutManager(new LinearLayoutManager(getContext()));

        resultContainer = (LinearLayout) rootView.findViewById(R.id.search_result);

        keywordAdapter = new SearchPageAdapter();
        // Clearing history empties the in-memory set and deletes the saved preference key.
        keywordAdapter.setClearHistoryListener(new SearchPageAdapter.OnClearHistoryListener() {
            @Override
            public void onClearHistory() {
                searchHistory.clear();
                AppUtils.getDefaultPrefs().editor().removeKey("search_history_pref").apply();
            }
        });
        keywordRecycler.setAdapter(keywordAdapter);
        tagPullView.setTabIndex(1);
        keywordAdapter.setItemClickListener(this);
    }

    private void initSmartView(View rootView) {

        smartPullView = (MaterialMoveListenPullToRefreshRecyclerView) rootView.findViewById(R.id.smart_recycler_view);
        smartPullView.setTabIndex(1);
        smartPullView.setHeaderMode(18);
        smartPullView.setFooterMode(35);

        smartRecycler = (ONARecyclerView) smartPullView.getRefreshableView();
        smartRecycler.setMinimumHeight(AppUIUtils.getScreenHeight() - AppUIUtils.dpToPx(64));

    }


    private void initSmartList() {

        smartAdapter = new KeywordAdapter2();
        // smartItems is null here until a suggestion response has arrived.
        smartAdapter.setKeywords(smartItems);
        smartAdapter.setListener(this);
        smartRecycler.setAdapter(smartAdapter);
        smartRecycler.setLinearLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void bindListeners() {
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editParams = (LinearLayout.LayoutParams) searchEditText.getLayoutParams();
                editParams.weight = 1;
                // Empty text always returns to the keyword pane, even after results were shown,
                // and if results were visible it reports leaving the result page.
                if (TextUtils.isEmpty(s)) {
                    tagPullView.setVisibility(View.VISIBLE);
                    smartPullView.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    resultContainer.setVisibility(View.GONE);
                    if (showingResult) {
                        switchStatistics(false);
                    }
                    showingResult = false;
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // Non-empty text switches to suggestions only while the box has focus. search
                    // clears focus in hideKeyboard before its setText, so filling in a keyword
                    // neither reopens nor fetches suggestions.
                    if (searchEditText.isFocused()) {
                        // Keeps the cursor right after the inserted text; for example, typing 2
                        // characters at index 3 puts it at 5.
                        searchEditText.setSelection(start + count);

                        smartPullView.setVisibility(View.VISIBLE);
                        smartRecycler.setVisibility(View.VISIBLE);

                        tagPullView.setVisibility(View.GONE);
                        resultContainer.setVisibility(View.GONE);
                        if (showingResult) {
                            switchStatistics(false);
                        }
                        showingResult = false;
                        // Suggestions are scrolled to the top before tips are requested for the
                        // full current text.
                        smartRecycler.scrollToPosition(0);
                        requestSmartTips(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter as well as the search action. In both cases
                // focus and the keyboard go away, and a non-empty box is searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_NULL) {
                    searchEditText.clearFocus();

                    if (getContext() != null) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }

                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        search(v.getText().toString(), 0);
                    }
                }

                // Returning true for every action consumes the editor action even when no search
                // runs.
                return true;
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state used to tell a tap from a drag between DOWN and UP.
            float x, y;
            boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Any MOVE event, however small, counts as a drag and suppresses the
                        // keyboard.
                        if (!moved) {
                            showKeyboard();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moved = true;
                        break;
                }
                // Returning false lets the EditText still handle the touch itself, such as cursor
                // placement and focus.
                return false;
            }
        });

    }


    private void showKeyboard() {
        if (searchEditText != null) {
            // A not-playing state is reported to PlayHistory before the box takes focus.
            PlayHistory.notifyPlayingState(false);
            searchEditText.requestFocus();
            if (getContext() != null) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, 0);
            }
        }
        // The entry-click event is tracked even when the edit text is not bound.
        EventReporter.trackEventWithParams("search_entry_click");
    }



    @Override
    public void onKeywordClick(String keyWord, int reportType) {
        MokaLog.info(TAG, "onKeyWordClick keyWord=" + keyWord + " type=" + reportType);
        search(keyWord, reportType);
    }


    /**
     * Order matters: hideKeyboard clears focus before setText, so the text watcher takes its
     * non-focused branch and leaves the panes alone; then both list panes are hidden and results
     * are shown. keywordAdapter.addHistory updates the visible list, while the addHistory called
     * in showResult saves the set.
     */
    private void search(String keyWord, int reportType) {
        hideKeyboard();
        searchEditText.setText(keyWord);
        keywordAdapter.addHistory(keyWord);
        tagPullView.setVisibility(View.GONE);
        keywordRecycler.scrollToPosition(0);
        smartPullView.setVisibility(View.GONE);
        showResult(keyWord, reportType);
    }


    private void hideKeyboard() {
        if (searchEditText != null) {
            searchEditText.clearFocus();
            if (getContext() != null) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * One model is created on first use and reused, with this fragment registered once as its
     * listener; each text change issues a new fetch.
     */
    private void requestSmartTips(String key) {

        if (smartRequest == null) {
            smartRequest = new SearchSmartModel();
            smartRequest.addListener(this);
        }
        smartRequest.fetchSmartSearch(key);
    }


    @Override
    public void onResult(DataLoader loader, int requestReturn, boolean useMock, Object data) {

        // Only a SearchSmartModel answering with a SearchSmartResponse updates the suggestions;
        // any other loader or data is ignored.
        if (loader instanceof SearchSmartModel && data instanceof SearchSmartResponse) {
            smartItems = ((SearchSmartResponse) data).itemList;
            smartAdapter.setKeywords(smartItems);
            smartAdapter.notifyDataSetChanged();
        }
    }

    private void showResult(String keyWord, int reportType) {
        // The old value is captured before the flag flips, so page statistics switch only on the
        // first move into results and not on repeated searches.
        boolean wasShowingResult = showingResult;
        tagPullView.setVisibility(View.GONE);
        smartPullView.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        showingResult = true;
        // The child fragment is created and attached once and reused by later searches.
        if (resultFragment == null) {
            resultFragment = new SearchResultFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.search_result, resultFragment);
            transaction.commit();
        }
        // A loaded child is refreshed, searched and scrolled to the top now. A new child has not
        // built its view yet because commit runs asynchronously, so setSearchParams stores the
        // query for it instead.
        if (resultFragment.isLoaded()) {
            resultFragment.refresh();
            resultFragment.search(keyWord, reportType);
            resultFragment.scrollToTop();
        } else {
            resultFragment.setSearchParams(keyWord, reportType);
        }

        addHistory(keyWord);

        // fragmentVisible is inherited. Switching statistics only while visible keeps these
        // enter/leave reports paired with the ones in onFragmentVisible and onFragmentInvisible.
        if (fragmentVisible && !wasShowingResult) {
            switchStatistics(true);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
                showKeyboard();
                break;
            case R.id.input_box_del:
                // Clearing the text fires the watcher's empty branch, which restores the keyword
                // pane.
                searchEditText.setText("");
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Saved history is loaded on every start and each entry is added to the adapter, except
        // empty entries and those stored as the text "null".
        searchHistory.addAll(AppUtils.getDefaultPrefs().getStringSet("search_history_pref", new LinkedHashSet<String>()));

        for (String item : searchHistory) {
            if (!TextUtils.isEmpty(item) && !item.equals("null")) {
                keywordAdapter.addHistory(item);

            }
        }
    }


    /**
     * Removing and then re-adding moves a repeated keyword to the newest end. Past 30 entries the
     * first, oldest one is dropped; for example, a 31st new keyword removes the earliest. The set
     * is then saved under search_history_pref.
     */
    private void addHistory(String historyItem) {
        if (searchHistory.contains(historyItem)) {
            searchHistory.remove(historyItem);
        }
        searchHistory.add(historyItem);
        if (searchHistory.size() > 30) {
            Iterator<String> iterator = searchHistory.iterator();
            if (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
        toggleNullHistory();
        AppUtils.getDefaultPrefs().editor().putStrings("search_history_pref", searchHistory).apply();
    }

    private void toggleNullHistory() {

        if (searchHistory.contains(null)) {
            searchHistory.remove(null);
        } else {
            searchHistory.add(null);
        }
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        // Only one reach-top check runs: the keyword list when its own visibility is VISIBLE,
        // otherwise the suggestion list.
        if (keywordRecycler != null && keywordRecycler.getVisibility() == View.VISIBLE) {
            MaterialRootLayout.checkReachTop(keywordRecycler, 0, 1, "mKeyWordRecyclerView");
        } else if (smartRecycler != null && smartRecycler.getVisibility() == View.VISIBLE) {
            MaterialRootLayout.checkReachTop(smartRecycler, 0, 1, "mSmartRecyclerView");
        }

        // While results show, the result page's id is reported, otherwise this page's id, matching
        // what switchStatistics last entered.
        if (showingResult && resultFragment != null) {
            PageReporter.reportEnter(resultFragment.getPageId(), null);
        } else {
            PageReporter.reportEnter(getPageId(), null);
        }
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        if (showingResult && resultFragment != null) {
            PageReporter.reportLeave(resultFragment.getPageId(), null);
        } else {
            PageReporter.reportLeave(getPageId(), null);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A non-empty searchQuery argument runs a search at once with report type 0.
     */
    private void searchFromArguments() {

        if (getArguments() != null) {
            String query = getArguments().getString("searchQuery");
            if (!TextUtils.isEmpty(query)) {
                search(query, 0);
            }
        }
    }

    @Override
    public void onScroll2(MotionEvent evt, float distX) {
    }

    @Override
    public void onMoveEvent(MotionEvent evt) {
        // The bar's screen bounds are refreshed on each event, and a press starting outside them
        // hides the keyboard; raw coordinates are used because the rect is global.
        searchLayout.getGlobalVisibleRect(tempRect);
        if (evt.getAction() == MotionEvent.ACTION_DOWN && !isInsideRect(evt, tempRect)) {
            hideKeyboard();
        }
    }

    private boolean isInsideRect(MotionEvent evt, Rect tempRect) {
        // The edges are exclusive, so a press exactly on the border counts as outside and hides
        // the keyboard.
        return evt.getRawX() > tempRect.left && evt.getRawX() < tempRect.right && evt.getRawY() > tempRect.top && evt.getRawY() < tempRect.bottom;
    }

    @Override
    public void onDownEvent(MotionEvent evt) {

    }

    @Override
    public void onPause2() {

    }

    @Override
    public void onResume2() {
        // The keyboard is hidden whenever the dispatcher signals a resume.
        hideKeyboard();
    }

    // Page enter/leave for the search and result views is reported by this fragment itself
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
        return "MaterialSearch";
    }

    /**
     * Moves the reported page between search and results: true leaves this page and enters the
     * result page, and false does the reverse. Nothing is reported before the result fragment
     * exists.
     */
    private void switchStatistics(boolean toResult) {
        if (resultFragment != null) {
            if (toResult) {
                PageReporter.reportLeave(getPageId(), null);
                PageReporter.reportEnter(resultFragment.getPageId(), null);
            } else {
                PageReporter.reportLeave(resultFragment.getPageId(), null);
                PageReporter.reportEnter(getPageId(), null);
            }
        }
    }
}
