/*
 * Full-screen tag picker that collects tags as chips in a horizontal strip and returns them to the
 * caller. Tags come from the intent, stored history, the suggestion adapter, search results for
 * the typed text and keyword clicks; each goes through addTag, which moves an existing chip to the
 * end or creates a new one. The chip views are what finish returns: syncSelectedTags maps each
 * chip's text back to an LHTagInfo through allTags. Chips are always inserted before the strip's
 * last child, and every loop over chips stops before that child. Used tags persist as encoded
 * strings in default preferences.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.adapter.KeywordAdapter;
import com.tencent.moka.adapter.SmartTagAdapter;
import com.tencent.moka.adapter.TagSearchAdapter;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.protocol.jce.LHTagInfo;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.RoundRectTextView;
import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class TagActivity extends CommonActivity implements View.OnClickListener,
        KeywordAdapter.KeywordItem.OnKeywordClickListener, SmartTagAdapter.OnTagClickListener,
        TagSearchAdapter.TagSearchListener {

    final String tagLogTag = TagActivity.class.getSimpleName();
    /**
     * Checked against selectedTags.size() in addTagView, so a tag beyond this count is refused
     * with a toast showing this number.
     */
    final int maxTagCount = 10;

    private EditText searchEditText;
    private LinearLayout searchLayout;
    private PullToRefreshRecyclerView tagPullView;
    private PullToRefreshRecyclerView smartPullView;
    private ONARecyclerView tagRecyclerView;
    private ONARecyclerView smartRecyclerView;
    private SmartTagAdapter searchResultAdapter;
    private TagSearchAdapter tagAdapter;

    private HorizontalScrollView hScrollView;
    private LinearLayout hScrollContent;
    /**
     * Text, without the leading '#', of the chip last highlighted; removeSelectedTag deletes the
     * chip with this text, and it is cleared after a backspace delete.
     */
    private String selectedTagText;

    /**
     * finish returns the selected tags only when this is 1; any other value is set as the bare
     * result code.
     */
    int resultCode;
    LinkedList<LHTagInfo> selectedTags = new LinkedList<>();
    /**
     * Pool used to map chip text back to tag objects; the first match by text wins, and entries
     * may repeat because several sources append to it.
     */
    ArrayList<LHTagInfo> allTags = new ArrayList<>();

    /**
     * Mirrors whether the edit box is empty; an IME Done on an empty box confirms and closes.
     */
    boolean isInputEmpty = true;
    /**
     * Measured once in initSearchEdit: the hint text width alone, and that width plus the box's
     * horizontal padding.
     */
    int hintTextWidth;
    int hintWidth;
    /**
     * Computed in the constructor; after a removal the strip is set back to wrap content only when
     * its content is narrower than this.
     */
    int halfScreenWidth;

    private ImageView deleteButton;
    private TextView doneButton;
    private ImageView cancelButton;
    /**
     * Insertion order makes the first element the oldest, which addToHistory drops when the size
     * passes 30.
     */
    private LinkedHashSet<String> historySet = new LinkedHashSet<>();

    /**
     * Joins the seven encoded fields; the text field is URL-encoded, so a space inside tag text
     * becomes '+' and cannot split it.
     */
    final String tagSeparator = " ";
    String inputHint = "输入标签";

    public TagActivity() {
        super();
        halfScreenWidth = AppUIUtils.getScreenWidth() / 2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Order matters: loadHistory feeds tagAdapter, so the adapter comes first, and
        // loadConstantTags runs last because addTag clears the edit box, whose watcher touches
        // smartPullView and searchResultAdapter created in initSmartView.
        initTopViews();
        initTagAdapter();
        loadHistory();
        initSearchEdit();
        initSmartView();
        loadConstantTags();
    }

    private void initTopViews() {
        // Window features must be requested before setContentView, so this precedes the layout
        // inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initAndroidFlags();
        setContentView(R.layout.layout_search_tag_view);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        tagPullView = (PullToRefreshRecyclerView) findViewById(R.id.tag_pull_view);
        tagPullView.setHeaderMode(18);
        tagPullView.setFooterMode(35);
        tagRecyclerView = tagPullView.getRefreshableView();
        hScrollView = (HorizontalScrollView) findViewById(R.id.tag_hscroll_view);
        hScrollContent = (LinearLayout) findViewById(R.id.tag_hscroll_content);
        deleteButton = (ImageView) findViewById(R.id.input_box_del);
        deleteButton.setOnClickListener(this);
        doneButton = (TextView) findViewById(R.id.input_box_done);
        doneButton.setOnClickListener(this);
        cancelButton = (ImageView) findViewById(R.id.input_box_cancel);
        cancelButton.setOnClickListener(this);
    }

    private void initTagAdapter() {
        tagAdapter = new TagSearchAdapter();
        tagAdapter.setListener(this);
        tagAdapter.setItemClickListener(this);
        tagAdapter.setKeyword("#");
        tagRecyclerView.setAdapter(tagAdapter);

        //传入的视频id列表
        ArrayList<String> vidList = (ArrayList<String>) getIntent().getSerializableExtra("Intent_MediaComposition_Vids");
        //传入的bgmId
        String bgmId = getIntent().getStringExtra("Intent_Bgm_Vid");

        // A missing extra becomes an empty list so bgmId can still be appended and setTags never
        // receives null.
        if (vidList == null) {
            vidList = new ArrayList<>();
        }

        //把bgmId添加到vidList里面
        if (vidList != null && !android.text.TextUtils.isEmpty(bgmId)) {
            vidList.add(bgmId);
        }

        tagAdapter.setTags(vidList);
        tagAdapter.loadTags();

        tagRecyclerView.setLinearLayoutManager(new LinearLayoutManager(this));
    }

    private void initSearchEdit() {
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on an empty box confirms and closes with result 1; with text present it
                // only sets resultCode to 0 and the screen stays open. Returning false leaves the
                // default editor action handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isInputEmpty) {
                        resultCode = 1;
                        finish();
                    } else {
                        resultCode = 0;
                    }
                }
                return false;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace on an empty box works in two presses: the first highlights the last
                // chip at index childCount - 2, since the last child is not a chip, and the next
                // removes it. Example: chips #a and #b give childCount 3, so index 1, '#b',
                // becomes selectedTagText 'b'; a second backspace deletes it.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && TextUtils.isEmpty(searchEditText.getText())) {
                    if (!TextUtils.isEmpty(selectedTagText)) {
                        removeSelectedTag();
                        selectedTagText = null;
                    } else {
                        if (hScrollContent.getChildCount() > 1) {
                            TextView textView = (TextView) hScrollContent.getChildAt(hScrollContent
                                    .getChildCount() - 2);
                            String text = textView.getText().toString().replaceFirst("#", "");
                            selectTagView(text);
                        }
                    }
                }

                return false;
            }
        });

        // hintWidth is zero only before the first measurement, so the hint is measured once per
        // activity instance.
        if (hintWidth == 0) {
            hintTextWidth = (int) searchEditText.getPaint().measureText(inputHint);
            hintWidth = hintTextWidth + searchEditText.getPaddingLeft() + searchEditText.getPaddingRight();
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing swaps the suggestion list for the search-result list; clearing the box
                // swaps back.
                if (!TextUtils.isEmpty(s)) {
                    isInputEmpty = false;
                    deleteButton.setVisibility(View.VISIBLE);
                    smartPullView.setVisibility(View.VISIBLE);
                    smartRecyclerView.setVisibility(View.VISIBLE);
                    tagPullView.setVisibility(View.GONE);
                } else {
                    isInputEmpty = true;
                    deleteButton.setVisibility(View.INVISIBLE);
                    smartPullView.setVisibility(View.GONE);
                    tagPullView.setVisibility(View.VISIBLE);
                }

                // 输入框宽度
                float measureText = searchEditText.getPaint().measureText(s.toString());
                // Keeps the box at least as wide as the hint so it does not shrink while short
                // text is typed; once the text outgrows the hint, the box wraps its content.
                if (measureText < hintTextWidth) {
                    searchEditText.getLayoutParams().width = hintWidth;
                } else {
                    searchEditText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                searchEditText.requestLayout();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                };
                // Posted so the scroll runs after the layout requested above, letting the strip
                // reach its new right edge.
                searchEditText.post(r);

                // Every change, including clearing the box, starts a new search with the full
                // current text.
                searchResultAdapter.setKeyword(s.toString());
                searchResultAdapter.loadTags(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 加载常量标签
    private void loadConstantTags() {
        // Incoming tags are put into allTags before addTag so findTagInfo can resolve them; from =
        // -1 keeps these additions out of the add-click report.
        ArrayList<LHTagInfo> constantTags = (ArrayList<LHTagInfo>) getIntent().getSerializableExtra("constant_tag_selected");
        if (constantTags != null) {
            allTags.addAll(constantTags);
            for (LHTagInfo constantTag : constantTags) {
                addTag("#" + constantTag.text, -1);
            }
        }
    }

    // 删除用户选择的标签
    private void removeSelectedTag() {
        if (TextUtils.isEmpty(selectedTagText)) {
            return;
        }
        TextView textView;
        String text;
        // Only chip positions are scanned, and only the first chip whose text minus '#' equals
        // selectedTagText is removed, together with its entry in selectedTags.
        for (int i = 0; i < hScrollContent.getChildCount() - 1; i++) {
            if (hScrollContent.getChildAt(i) instanceof TextView) {
                textView = (TextView) hScrollContent.getChildAt(i);
                text = textView.getText().toString().replaceFirst("#", "");
                if (text.equals(selectedTagText)) {
                    // 删除指定的View
                    hScrollContent.removeViewAt(i);
                    removeFromSelected();
                    // Posted so widths are read after the removal has been laid out; when only the
                    // last, non-chip child remains, the placeholder hint comes back.
                    hScrollContent.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hScrollContent.getWidth() < halfScreenWidth) {
                                hScrollView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                hScrollContent.requestLayout();
                            }
                            // 没有项目
                            if (hScrollContent.getChildCount() <= 1) {
                                searchEditText.setHint(R.string.tag_hint);
                            }
                        }
                    });
                    return;
                }
            }
        }
    }

    private void removeFromSelected() {
        Iterator<LHTagInfo> iterator = selectedTags.iterator();
        while (iterator.hasNext()) {
            LHTagInfo tag = iterator.next();
            // Removes the first entry whose text equals selectedTagText. A null entry, which
            // addTag stores when findTagInfo finds nothing, matches only when the selected text
            // also has no tag info.
            if (tag == null ? findTagInfo(selectedTagText) == null : tag.text.equals(selectedTagText)) {
                iterator.remove();
                break;
            }
        }
    }

    private void initSmartView() {
        smartPullView = (PullToRefreshRecyclerView) findViewById(R.id.smart_recycler_view);
        smartPullView.setHeaderMode(18);
        smartPullView.setFooterMode(35);
        smartRecyclerView = smartPullView.getRefreshableView();
        smartRecyclerView.setLinearLayoutManager(new LinearLayoutManager(this));
        searchResultAdapter = new SmartTagAdapter();
        searchResultAdapter.setListener(this);
        smartRecyclerView.setAdapter(searchResultAdapter);
    }

    /**
     * 加载历史数据
     */
    private void loadHistory() {
        // The stored strings are added into historySet rather than keeping the set returned by the
        // preferences.
        historySet.addAll(AppUtils.getDefaultPrefs().getStringSet("tag_history_pref", new LinkedHashSet<String>()));

        LHTagInfo tag;
        for (String tagStr : historySet) {
            // Blank entries and the text 'null' are skipped, and strings that decodeTag rejects
            // yield null; the rest enter allTags once per id and text pair and go into the
            // adapter's history list.
            if (TextUtils.isEmpty(tagStr) || tagStr.equals("null")) {
                continue;
            }

            tag = decodeTag(tagStr);
            if (tag != null) {
                addTagIfAbsent(allTags, tag);
                tagAdapter.addHistory(tag.text);
            }
        }
    }

    private void addTagIfAbsent(ArrayList<LHTagInfo> tags, LHTagInfo tag) {
        boolean found = false;
        for (LHTagInfo tagItem : tags) {
            found = isSameTag(tagItem, tag);
            if (found) {
                break;
            }
        }

        if (!found) {
            tags.add(tag);
        }
    }

    private boolean isSameTag(LHTagInfo tag1, LHTagInfo tag2) {
        // Both id and text must match, so the same text with a different id counts as a new tag.
        return tag1.tagId.equals(tag2.tagId) && tag1.text.equals(tag2.text);
    }

    // 根据标签对象得到编码后的字符串
    private String encodeTag(LHTagInfo tag) {
        // Fields in order: id, type, URL-encoded text, attr, info, catid, statusCode. Example: id
        // '7', type 1, text 'a b', attr 'x', info 'y', catid '2', status 0 gives '7 1 a+b x y 2
        // 0'.
        StringBuilder sb = new StringBuilder();
        sb.append(tag.tagId)
                .append(tagSeparator)
                .append(tag.type)
                .append(tagSeparator)
                .append(URLEncoder.encode(tag.text))
                .append(tagSeparator)
                .append(tag.attr)
                .append(tagSeparator)
                .append(tag.info)
                .append(tagSeparator)
                .append(tag.catid)
                .append(tagSeparator)
                .append(tag.statusCode);
        return sb.toString();
    }

    // 将标签编码字符串转换为标签对象
    private LHTagInfo decodeTag(String tagStr) {
        if (tagStr == null) {
            return null;
        }

        LHTagInfo tag = new LHTagInfo();
        // split takes a regex, and a single space matches literally; anything other than exactly
        // seven fields returns null. type and statusCode go through Integer.valueOf, which throws
        // NumberFormatException on non-numeric text.
        String[] items = tagStr.split(tagSeparator);
        if (items.length != 7) {
            return null;
        }
        tag.tagId = items[0];
        tag.type = Integer.valueOf(items[1]);
        tag.text = URLDecoder.decode(items[2]);
        tag.attr = items[3];
        tag.info = items[4];
        tag.catid = items[5];
        tag.statusCode = Integer.valueOf(items[6]);

        return tag;
    }

    private void addToHistory(String text) {
        // Looked up through allTags; when the text has no tag there, tagStr is null, and null is
        // what gets moved and stored.
        String tagStr = encodeTagByText(text);
        // Removing before adding moves an existing entry to the end, marking it as most recent.
        if (historySet.contains(tagStr)) {
            historySet.remove(tagStr);
        }
        historySet.add(tagStr);
        // Caps the history: with 30 strings stored, a new one makes 31, and the oldest, first in
        // iteration order, is dropped.
        if (historySet.size() > 30) {
             /* Get first item */
            Iterator<String> iterator = historySet.iterator();
            if (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
        toggleNullHistory();
        // The whole set is written back under the same key that loadHistory reads and
        // onClearHistory removes.
        AppUtils.getDefaultPrefs().editor().putSet("tag_history_pref", historySet).apply();
    }

    private String encodeTagByText(String text) {
        for (LHTagInfo tag : allTags) {
            if (tag.text.equals(text)) {
                return encodeTag(tag);
            }
        }
        return null;
    }

    // 集合中有null则移除，否则加入null
    private void toggleNullHistory() {
        if (historySet.contains(null)) {
            historySet.remove(null);
        } else {
            historySet.add(null);
        }
    }

    /**
     * 将已存在的标签移到末尾，如果不存在，则添加新的标签
     */
    private void addTag(String text, int from) {
        // The leading '#' is stripped so text from chips, keywords and searches compares equal. A
        // chip already on screen is only moved to the end: no history update, no report and no new
        // selectedTags entry.
        text = text.replaceFirst("#", "");
        boolean isExisting = selectExistingTag(text);
        if (!isExisting) {
            boolean succeed = addTagView(text);
            if (succeed) {
                addToHistory(text);
                // findTagInfo may return null here; finish rebuilds the list from the chips in any
                // case.
                selectedTags.add(findTagInfo(text));
                // from identifies the input source for the report; -1 marks tags passed in by the
                // caller and skips reporting.
                if (from != -1) {
                    EventReporter.trackEventWithParams("tag_add_click", "input_type", String.valueOf(from));
                }
            }
        }
    }

    private boolean selectExistingTag(String text) {
        boolean isExisting = false;
        // Moves a matching chip to just before the last child. Example: chips a, b, c plus the
        // last child, with b matching: removing index 1 leaves 3 children, so re-adding at 2 gives
        // a, c, b, then the last child.
        for (int i = 0; i < hScrollContent.getChildCount() - 1; i++) {
            if (hScrollContent.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) hScrollContent.getChildAt(i);
                String tmp = textView.getText().toString().replaceFirst("#", "");
                if (tmp.equals(text)) {
                    isExisting = true;
                    View tagView = hScrollContent.getChildAt(i);
                    hScrollContent.removeViewAt(i);
                    hScrollContent.addView(tagView, hScrollContent.getChildCount() - 1);
                    break;
                }
            }
        }
        return isExisting;
    }

    private boolean addTagView(final String text) {
        boolean result = false;
        // Runs even when the limit is reached, so the typed text is cleared in both cases; setText
        // fires the text watcher, which swaps back to the suggestion list.
        searchEditText.setHint("");
        searchEditText.setText("");
        // 判断数量是否超过上限
        if (selectedTags.size() < maxTagCount) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, AppUIUtils.getDimensionPixelSizeRes(R.dimen.h64));
            int p = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w8);
            lp.bottomMargin = p;
            lp.rightMargin = p;
            lp.topMargin = p;
            lp.leftMargin = p;
            lp.gravity = Gravity.CENTER;
            String tag = text;
            if (!text.startsWith("#")) {
                tag = "#" + tag;
            }
            final RoundRectTextView tagView = createTagView(tag);
            // Added invisible and revealed in a posted runnable, after layout, with a scale-fade
            // animation and a scroll to the strip's right end.
            tagView.setVisibility(View.INVISIBLE);

            int addIndex = hScrollContent.getChildCount() - 1;
            hScrollContent.addView(tagView, addIndex, lp);

            MokaLog.debug(tagLogTag, "mTagHScrollContentView.addVie index=" + addIndex);
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    Animation scale_fade = AnimationUtils.loadAnimation(TagActivity.this, R.anim.scale_fade_in);
                    tagView.startAnimation(scale_fade);
                    tagView.setVisibility(View.VISIBLE);
                    hScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
            // The box was just cleared above, so the flag is reset to match.
            isInputEmpty = true;
            result = true;
        } else {
            ToastUtils.showToast(String.format(getString(R.string.reach_max_tags_count), maxTagCount));
        }
        return result;
    }

    private RoundRectTextView createTagView(final String tag) {
        RoundRectTextView textView = new RoundRectTextView(this);
        int round = AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04);
        textView.setRadius(round);
        textView.setTextColor(ColorUtils.getColorRes(R.color.c4));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(tag);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(ColorUtils.getColorRes(R.color.c5));

        int w24 = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w24);
        textView.setPadding(w24, 0, w24, 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                String text = textView.getText().toString();
                selectTagView(text);
            }
        });
        return textView;
    }

    // 当前选中的标签设置背景
    private void selectTagView(String str) {
        // Only highlights: the matching chip gets the selected background and translucent white
        // text, and all others get the plain background and white text. Deletion waits for the
        // next backspace on an empty box, which reads selectedTagText.
        str = str.replaceFirst("#", "");
        selectedTagText = str;
        TextView textView;
        String text;
        for (int i = 0; i < hScrollContent.getChildCount() - 1; i++) {
            if (hScrollContent.getChildAt(i) instanceof TextView) {
                textView = (TextView) hScrollContent.getChildAt(i);
                text = textView.getText().toString().replaceFirst("#", "");
                if (text.equals(str)) {
                    hScrollContent.getChildAt(i).setBackgroundResource(R.drawable.tag_bg_selected);
                    ((TextView) hScrollContent.getChildAt(i)).setTextColor(ColorUtils.parseColor("#CCFFFFFF"));
                } else {
                    hScrollContent.getChildAt(i).setBackgroundColor(ColorUtils
                            .getColorRes(R.color.c5));
                    ((TextView) hScrollContent.getChildAt(i)).setTextColor(ColorUtils
                            .parseColor("#FFFFFF"));
                }
            }
        }
    }

    @Override
    public void onKeywordClick(String keyword, int from) {
        addTag(keyword, from);
    }

    @Override
    public void onClick(View v) {
        // Done returns the tags with result 1, and cancel closes with 0; both go through finish,
        // which sets the result.
        switch (v.getId()) {
            case R.id.input_box_del:
                searchEditText.setText("");
                deleteButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.input_box_done:
                resultCode = 1;
                finish();
                break;
            case R.id.input_box_cancel:
                resultCode = 0;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // Rebuilt from the chips first so the returned list matches what is on screen, in chip
        // order.
        syncSelectedTags();
        if (resultCode == 1) {
            // The LinkedList goes in as a Serializable extra.
            data.putExtra("constant_tag_info_list", selectedTags);
            setResult(resultCode, data);
        } else {
            setResult(resultCode);
        }
        super.finish();
    }

    public void syncSelectedTags() {
        // Chips whose text has no entry in allTags are left out of the result.
        selectedTags.clear();
        TextView textView;
        for (int i = 0; i < hScrollContent.getChildCount() - 1; i++) {
            if (hScrollContent.getChildAt(i) instanceof TextView) {
                textView = (TextView) hScrollContent.getChildAt(i);
                String text = textView.getText().toString().replaceFirst("#", "");
                if (findTagInfo(text) != null) {
                    selectedTags.add(findTagInfo(text));
                }
            }
        }
    }

    private LHTagInfo findTagInfo(String text) {
        LHTagInfo t = null;
        for (LHTagInfo tag : allTags) {
            if (tag.text.equals(text)) {
                t = tag;
                break;
            }
        }
        return t;
    }

    @Override
    public void onRankItemsLoaded(ArrayList<LHTagInfo> tags) {
        // Ranked results are appended without a duplicate check; findTagInfo then uses the first
        // match by text.
        allTags.addAll(tags);
    }

    @Override
    public void onClearHistory() {
        historySet.clear();
        // Clears both the in-memory set and the stored key, so a later addToHistory starts a fresh
        // history.
        AppUtils.getDefaultPrefs().editor().removeKey("tag_history_pref").apply();
    }

    @Override
    public void onTagClicked(LHTagInfo tag) {
        // Added to allTags before addTag so the new chip can be resolved to this object; source 3
        // is reported. The box is then cleared and the suggestion list shown again.
        allTags.add(tag);
        addTag(tag.text, 3);
        searchEditText.setText("");
        this.tagPullView.setVisibility(View.VISIBLE);
        this.smartPullView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back counts as confirming: resultCode 1 is set before the default back handling, so if
        // that ends in finish, the selected tags are returned.
        resultCode = 1;
        super.onBackPressed();
    }
}
