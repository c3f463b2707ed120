/*
 * Lets the user give an edited composition a title, topic tags and a cover, then posts it.
 * onCreate reads preset tags and the analytics source from the intent's action URL, builds the
 * views, and loads the composition. The first clip of the first video track supplies the cover
 * frame through a frame cache. It then fills the analytics map with vid, material and audio
 * details. Publishing checks the 80-character title limit, shows PostFragment and hands it the
 * cover path, title and tags. PostFragment's callbacks report the outcome and then finish the
 * page, remove the fragment, or offer to save the exported file. Tags are edited in TagActivity,
 * started for a result, and redrawn from the list it returns.
 */
package com.tencent.moka.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.PlayDurationTracker;
import com.tencent.moka.adapter.KeywordAdapter;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.base.FrameCaptureManager;
import com.tencent.moka.base.FrameCaptureManager.ClipFrameCache;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.dialog.CommonDialog;
import com.tencent.moka.editor.preview.PostFragment;
import com.tencent.moka.editor.preview.PreviewFragment;
import com.tencent.moka.mediaplayer.composition.MediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.compositor.VideoComposition;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHTagInfo;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.BitmapUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.ExpandFlexBoxLayoutManager;
import com.tencent.moka.utils.FileUtil;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.VideoFileUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.common.TextLimitWatcher;
import com.tencent.qqlive.imagelib.cache.ImageLoader;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListener;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 发布/保存页面
 */
public class EditorPostActivity extends CommonActivity
    implements View.OnClickListener, FrameCaptureManager.FrameCallback, PostFragment.PostListener,
    PreviewFragment.OnCloseListener {


    /**
     * Read from the intent and may be null. When it is null no cover is loaded and no clip counts
     * are reported.
     */
    private MediaComposition mediaComposition;
    /**
     * The first clip of the first video track. It is the cover source and the key for the frame
     * cache lookup in getCoverCache.
     */
    private IMediaTrackClip mediaTrackClip;
    /**
     * Its width and height define the aspect ratio the cover frame is cropped to, and PostFragment
     * receives it too.
     */
    private VideoComposition videoComposition;
    private ImageView coverView;
    private PostFragment publishFragment;
    private EditText titleEdit;
    private PreviewFragment selectCoverFragment;
    /**
     * Cropped cover JPEG written by refreshCover. This page owns it and deletes it in onDestroy.
     */
    private File tempCoverFile;
    /**
     * Either the cache's frame path (uncropped) or the cropped temp file's path. It stays null
     * until a cover frame has loaded, and it is what startPosting receives.
     */
    private String coverPath;
    private TextView titleLimitText;
    /**
     * Used to set the cover bitmap on the main thread from the image loader callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecyclerView tagsRecyclerView;
    private ExpandFlexBoxLayoutManager flexLayoutManager;
    private KeywordAdapter tagAdapter;
    /**
     * Selected tags. Seeded from the intent's newtags parameter, replaced as a whole by
     * TagActivity's result, and passed to both the selector and the post.
     */
    private ArrayList<LHTagInfo> tagInfos = new ArrayList<>();
    /**
     * Display strings ("#" plus tag text), rebuilt from tagInfos on every tag refresh.
     */
    private LinkedList<String> tagTexts = new LinkedList<>();
    private View emptyTagTip;

    /**
     * Both values come from the intent; they are forwarded to TagActivity and written into the
     * analytics map.
     */
    private ArrayList<String> vids;
    private String bgmVid;

    //其他页面唤起本页面时，携带的埋点信息
    private Map<String, String> analyticsParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content view is set, so this must stay
        // ahead of initViews, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Tags are parsed before the views exist. loadMediaComposition later renders them through
        // updateTagsUI2, which needs the views, so this order must be kept.
        parseIntentTags();

        // UI创建
        initViews();

        // 初始化状态及数据
        loadMediaComposition();
        // Runs last because it reads vids, bgmVid and mediaComposition, all of which
        // loadMediaComposition sets.
        fillAnalyticsParams();
    }

    /**
     * 解析外部传进来的标签信息及埋点上报信息
     */
    private void parseIntentTags() {
        Intent intent = getIntent();
        if (intent != null) {
            // 保存埋点上报信息
            String actionURL = intent.getStringExtra("actionUrl");
            // Stored even when the extra is absent, in which case the value is null.
            analyticsParams.put("actionURLOfEditer", actionURL);

            HashMap<String, String> actionUrlParams = ActionManager.getParamsFromUrl(actionURL);
            if (actionUrlParams != null) {
                String from = actionUrlParams.get("from");
                if (!TextUtils.isEmpty(from)) {
                    // The call_type value is the literal word "from"; the actual source goes under
                    // the separate "from" key.
                    analyticsParams.put("call_type", "from");
                    analyticsParams.put("from", from);
                }

                // 解析携带的话题信息，格式：newtags=tagId|标题;tagId|标题;
                String newTags = actionUrlParams.get("newtags");
                if (!TextUtils.isEmpty(newTags)) {
                    // A limit of 0 drops trailing empty strings. So "12|Cats;34|Dogs;" yields
                    // exactly two entries.
                    String[] tags = newTags.split(";", 0);
                    if (tags.length > 0) {
                        for (String tag : tags) {
                            int index = tag.indexOf('|');
                            // Only the first '|' splits an entry. "12|a|b" gives id "12" and title
                            // "a|b". An entry with no '|' or starting with '|' (empty id) is
                            // skipped, and "12|" is dropped by the title length check below.
                            if (index > 0) {
                                String tabid = tag.substring(0, index);
                                String title = tag.substring(index + 1, tag.length());
                                if (title.length() > 0) {
                                    LHTagInfo tagInfo = new LHTagInfo();
                                    tagInfo.tagId = tabid;
                                    tagInfo.text = title;
                                    tagInfos.add(tagInfo);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void initViews() {
        disableSlideOut();
        setContentView(R.layout.editor_post_activity);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.publish).setOnClickListener(this);
        findViewById(R.id.cover_layout).setOnClickListener(this);
        titleEdit = findViewById(R.id.title_edit);
        String defaultTitle = AppUtils.getStringSafe(R.string.empty_hint);
        SpannableString spannableString = new SpannableString(defaultTitle);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleEdit.setHint(spannableString);
        titleLimitText = findViewById(R.id.title_text_limit);
        // The 80 here matches the limit enforced by isTitleWithinLimit and shown in the publish
        // toast.
        new TextLimitWatcher(titleEdit, titleLimitText, 80, 60);
        coverView = findViewById(R.id.cover_view);
        emptyTagTip = findViewById(R.id.empty_tag_tip);

        initTagsLayout();
        emptyTagTip.setOnClickListener(this);
        // The exposure event is reported on every creation of the page, not once per session.
        EventReporter.trackEventWithParams("send_feed_btn_exposure");
    }

    private void initTagsLayout() {
        tagsRecyclerView = (RecyclerView) findViewById(R.id.tags_flex_layout);
        flexLayoutManager = new ExpandFlexBoxLayoutManager();
        flexLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexLayoutManager.setAlignItems(2);
        flexLayoutManager.setFlexDirection(0);
        flexLayoutManager.setAutoMeasureEnabled(true);
        tagsRecyclerView.setLayoutManager(flexLayoutManager);
        // The list gets the tap-versus-scroll listener so that taps on blank space open the tag
        // selector.
        tagsRecyclerView.setOnTouchListener(tagsTouchListener);
    }

    private void loadMediaComposition() {
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked casts: the extras must hold these exact types or a ClassCastException is
            // thrown.
            mediaComposition = (MediaComposition) intent.getSerializableExtra("Intent_MediaComposition");
            vids = (ArrayList<String>) intent.getSerializableExtra("Intent_MediaComposition_Vids");
            bgmVid = intent.getStringExtra("Intent_Bgm_Vid");
        }

        if (mediaComposition != null) {
            videoComposition = new VideoComposition(mediaComposition);
            // 提取封面为第一个视频轨的第一个片段
            List<IMediaTrack> videoTracks = mediaComposition.getVideoTracks();
            // The composition must have at least one video track holding at least one clip,
            // because get(0) on an empty list throws.
            mediaTrackClip = videoTracks.get(0).getClips().get(0);
        }

        // Passing true means that if the frame is not cached yet, this activity registers as a
        // listener and onReady retries.
        refreshCover(true);
        // Shows the tags parsed from the intent, or the empty-tag tip when there are none.
        updateTagsUI2();
    }

    /**
     * 填充埋点上报的视频、素材和音频信息
     */
    private void fillAnalyticsParams() {
        //视频信息
        int videoCount = 0;
        if (StringUtils.isNotEmpty(vids)) {
            StringBuilder sb = new StringBuilder();
            // Joins vids with commas and counts them. For example, ["a","b"] gives "a,b" and
            // videoCount 2.
            for (String vid : vids) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(vid);
                videoCount++;
            }
            analyticsParams.put("vids", sb.toString());
        }

        //相片和视频数
        if (mediaComposition != null) {
            List<IMediaTrackClip> clips = mediaComposition.getVideoTracks().get(0).getClips();
            analyticsParams.put("material_count", String.valueOf(clips.size()));
            // Every clip not counted as a vid is treated as a photo. With 5 clips and 3 vids,
            // material_count is "5" and album_count is "2".
            analyticsParams.put("album_count", String.valueOf(clips.size() - videoCount));
        }

        //音频
        if (bgmVid != null) {
            analyticsParams.put("audio_vids", bgmVid);
        }
    }

    /**
     * 刷新封面图，封面取自第一个片段起始处的帧
     *
     * @param useListenerIfMissing 是否使用监听器，来延迟获取帧
     */
    private void refreshCover(boolean useListenerIfMissing) {
        ClipFrameCache cache = getCoverCache();
        if (cache != null) {
            long start = mediaTrackClip.getSourceStart();
            // A clip starting at 0 is searched at 150 ms instead; any other start is used as is.
            if (start == 0) {
                start = 150; // Use 150ms instead of 0ms
            }
            // A result of -1 means no frame near that time has been generated yet.
            long frameTimeMs = cache.findNearestFrame(start, 0);
            if (frameTimeMs == -1) {
                // 需要等待底层生成
                if (useListenerIfMissing) {
                    // Registered only on the first attempt. onReady removes the listener and
                    // retries with false, so registration cannot repeat.
                    cache.addListener(EditorPostActivity.this);
                }
                // coverPath stays null until the frame arrives; a publish before then passes a
                // null cover.
                return;
            }
            final String path = cache.getFramePath(frameTimeMs);
            ImageLoader.getInstance().loadBitmap("file://" + path, new LoadListener() {
                @Override
                public void onSuccess(ImageResult result) {
                    Bitmap bitmap = result.getBitmap();

                    // 如果确实存在裁切才进行，否则不进行处理
                    if ((float) bitmap.getWidth() / bitmap.getHeight()
                        != (float) videoComposition.getWidth() / videoComposition.getHeight()) {
                        File tempFile = null;
                        OutputStream stream = null;
                        Bitmap dstBitmap = null;
                        try {
                            tempFile = File.createTempFile("moka", ".jpg");
                            stream = new BufferedOutputStream(new FileOutputStream(tempFile), 8 * 1024);

                            // Cut bitmap center here.
                            dstBitmap = BitmapUtils.cropCenter(bitmap, videoComposition.getWidth(), videoComposition.getHeight());
                            dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.close();
                            // Nulling the stream after close keeps the finally block from closing
                            // it a second time.
                            stream = null;

                            tempCoverFile = tempFile;
                            coverPath = tempCoverFile.getAbsolutePath();
                            // 裁切后的文件作为封面保留，页面销毁时删除
                            tempFile = null;
                            bitmap = dstBitmap;
                        } catch (Exception e) {
                            // On failure the bitmap and coverPath stay unchanged. The finally
                            // block then deletes the partial temp file.
                            Logger.errorWithStack(TAG, e);
                        } finally {
                            // Clean stream/file
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Exception e) {
                                }
                            }
                            if (tempFile != null) {
                                tempFile.delete();
                            }
                        }
                    } else {
                        // The cache's own frame file becomes the cover. tempCoverFile is
                        // untouched, so onDestroy does not delete this file.
                        coverPath = path; // 因为没有进行裁切，所以直接使用封面的结果
                    }
                    final Bitmap finalBitmap = bitmap;
                    // The ImageView is only touched on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            coverView.setImageBitmap(finalBitmap);
                        }
                    });
                }

                // Load failures and cancels are ignored: the cover view stays empty and coverPath
                // keeps its previous value.
                @Override
                public void onFailure(String failReason) {
                }

                @Override
                public void onCancel(String url) {
                }
            });
        }
    }

    private ClipFrameCache getCoverCache() {
        // Returns null when there is no clip. That disables both refreshCover and onReady.
        return mediaTrackClip == null ? null : FrameCaptureManager.getInstance(MokaApplication.getInstance()).getClipCache(mediaTrackClip);
    }

    private void updateTagsUI2() {
        // An empty tag list hides the list and shows the tip, which opens the selector when
        // tapped.
        if (AppUtils.isEmpty(tagInfos)) {
            tagsRecyclerView.setVisibility(View.GONE);
            emptyTagTip.setVisibility(View.VISIBLE);
        } else {
            tagsRecyclerView.setVisibility(View.VISIBLE);
            emptyTagTip.setVisibility(View.GONE);

            // Clearing before rebuilding ensures that tags removed in the selector disappear from
            // the list.
            tagTexts.clear();
            for (LHTagInfo tag : tagInfos) {
                tagTexts.add("#" + tag.text);
            }
            MokaLog.debug(TAG, "updateTagsUI() tags=" + tagInfos);

            // The adapter is created once. Later refreshes only replace its items.
            if (tagAdapter == null) {
                tagAdapter = new KeywordAdapter();
                // Masking with 0xFFFFFF drops the alpha byte. For example, 0xFF336699 becomes
                // "#336699".
                String colorHex = String.format("#%06X", 0xFFFFFF & ColorUtils.getColorRes(R.color.c5));
                tagAdapter.setBackgroundColor(colorHex);
                tagAdapter.setItemClickListener(new KeywordAdapter.KeywordItem.OnKeywordClickListener() {
                    @Override
                    public void onKeywordClick(String title, int position) {
                        //将标签的点击交给列表处理
                        tagsRecyclerView.performClick();
                    }
                });
                //IMPORTANT：设置TouchListener以处理列表滑动和点击的问题
                tagAdapter.setTouchListener(tagsTouchListener);
                tagsRecyclerView.setAdapter(tagAdapter);
            }
            tagAdapter.setPlainItems(tagTexts);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.publish:
                reportPublishClick();
                // The click is reported before the length check, so refused attempts are counted
                // too.
                if (isTitleWithinLimit()) {
                    showPublishFragment();
                } else {
                    ToastUtils.show(AppUtils.getFormattedString(R.string.publish_title_exceed_limit, new Object[]{80}));
                }
                break;
            case R.id.cover_layout:
                showCoverFragment();
                break;
            case R.id.empty_tag_tip:
            case R.id.tags_flex_layout:
                openTagSelector();
                break;
        }
    }

    private boolean isTitleWithinLimit() {
        // 80 characters pass and 81 are refused.
        return titleEdit.getText().length() <= 80;
    }

    private void openTagSelector() {
        Intent intent = new Intent(this, TagActivity.class);
        intent.putExtra("Intent_MediaComposition_Vids", vids);
        intent.putExtra("Intent_Bgm_Vid", bgmVid);
        // The current selection is passed so the selector can start from it. Request code 101 is
        // matched in onActivityResult.
        intent.putExtra("constant_tag_selected", tagInfos);
        startActivityForResult(intent, 101);
        EventReporter.trackEventWithParams("tag_entry_click");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 replaces the tags. Any other result, including RESULT_OK (-1), leaves
        // the current selection unchanged.
        if (requestCode == 101 && resultCode == 1) {
            tagInfos = (ArrayList<LHTagInfo>) data.getSerializableExtra("constant_tag_info_list");
            updateTagsUI2();
        }
    }

    private void showCoverFragment() {
        // Created once and reused, so the fragment keeps its state between openings.
        if (selectCoverFragment == null) {
            selectCoverFragment = new PreviewFragment(mediaComposition);
            selectCoverFragment.setListener(this);
        }

        hideKeyboard();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (selectCoverFragment.isAdded()) {
            ft.show(selectCoverFragment);
        } else {
            ft.add(R.id.root_view, selectCoverFragment).commitAllowingStateLoss();
        }
        // Runs the add at once, so isAdded is already true when onBackPressed checks it.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * 获取标题内容
     */
    private String getTitleText() {
        // Returns null only when the edit field or its text is missing.
        return titleEdit != null && titleEdit.getText() != null ? titleEdit.getText().toString() : null;
    }

    /**
     * 获取标签信息
     */
    private ArrayList<LHTagInfo> getTagInfos() {
        return tagInfos;
    }

    /**
     * (初始化进入本页面到点击发布后才会被调用)上报发布视频埋点点击事件
     */
    private void reportPublishClick() {
        // Copies the map so per-event keys do not leak into analyticsParams.
        HashMap params = new HashMap<>(analyticsParams);
        params.put("user_duration", PlayDurationTracker.getInstance().getDurationSeconds());
        EventReporter.trackEvent("send_feed_btn_click", params);
    }

    /**
     * (初始化进入当前页面到发完后才会被调用)发布结果回调
     */
    private void reportPublishFeedback(int successCode, String feedId) {
        // Result codes used by the callbacks below: 1 means published, 2 means error, 3 means
        // cancelled. Only success carries a feed id.
        HashMap params = new HashMap<>(analyticsParams);
        params.put("send_result", String.valueOf(successCode));
        params.put("feedid", feedId);
        params.put("user_duration", PlayDurationTracker.getInstance().getDurationSeconds());
        EventReporter.trackEvent("send_feed_btn_feedback", params);
    }

    private void showPublishFragment() {
        // Created once with the composition and its video wrapper; later publishes reuse the same
        // instance.
        if (publishFragment == null) {
            publishFragment = new PostFragment(mediaComposition, videoComposition);
            publishFragment.setListener(this);
        }

        hideKeyboard();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (publishFragment.isAdded()) {
            ft.show(publishFragment);
        } else {
            ft.add(R.id.root_view, publishFragment).commitAllowingStateLoss();
        }
        // The pending add must run first so the fragment is attached before startPosting is called
        // on it.
        getSupportFragmentManager().executePendingTransactions();

        // coverPath may still be null if the cover frame has not loaded yet.
        publishFragment.startPosting(coverPath, getTitleText(), getTagInfos());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0); //强制隐藏键盘
        // Clearing focus keeps the field from reopening the keyboard while a fragment covers the
        // page.
        titleEdit.clearFocus();
    }

    private void showKeyboard() {
        titleEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called after requestFocus so the keyboard opens for the title field.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideCoverFragment() {
        selectCoverFragment.close();
    }

    /**
     * Called on cancel and on error. Removing the fragment makes the back key work again and
     * allows a new publish.
     */
    public void removePublishFragment() {
        if (publishFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(publishFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the cover picker first, does nothing while the publish fragment is attached,
        // and otherwise follows the default behaviour.
        if (selectCoverFragment != null && selectCoverFragment.isAdded()) {
            hideCoverFragment();
        } else if (publishFragment != null && publishFragment.isAdded()) {
            // 发布过程中不响应返回键
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the cropped copy is deleted. An uncropped cover points into the frame cache and is
        // left alone.
        if (tempCoverFile != null) {
            tempCoverFile.delete();
        }
    }

    @Override
    public void onCancelled(int exportResult) {
        reportPublishFeedback(3, "");
        removePublishFragment();
    }

    @Override
    public void onPublished(LHFeedDetail feedInfo) {
        reportPublishFeedback(1, feedInfo.feedId);
        // The caller receives RESULT_OK only on a successful publish.
        setResult(RESULT_OK);
        // 发布成功，关闭页面
        finish();
    }

    @Override
    public void onError(int errorType, int errorCode) {
        reportPublishFeedback(2, "");
        // The fragment is removed before the dialog is shown, so the dialog appears over the edit
        // page.
        removePublishFragment();

        showSendErrorDialog(errorType, errorCode);
    }

    private void showSendErrorDialog(int errorType, int errorCode) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // 保存视频到本地
                        if (publishFragment != null) {
                            File file = publishFragment.getExportedFile();
                            if (file != null && file.length() > 0) {
                                String path = VideoFileUtils.getVideoDir();
                                if (!TextUtils.isEmpty(path)) {
                                    FileUtil.copyFile(file, new File(path, file.getName()));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Error type 1 (export failure) offers only Cancel. Other types also offer Save local for
        // the exported file.
        if (errorType == 1) {
            // 导出失败，弹窗
            String exportFailTip = String.format(getString(R.string.export_fail), errorCode);
            new CommonDialog.CommonDialogBuilder(EditorPostActivity.this)
                    .setMessage(exportFailTip)
                    .setButtonResource(DialogInterface.BUTTON_NEGATIVE, R.string.cancel,
                        onClickListener)
                    .setCancelableOnTouchOutside(true)
                    .setWidth(R.style.t34)
                    .setHeight(1)
                    .showDialog();
        } else {
            String networkFailTip = String
                .format(getString(R.string.check_network), errorCode);
            new CommonDialog.CommonDialogBuilder(EditorPostActivity.this)
                    .setMessage(networkFailTip)
                    .setButtonResource(DialogInterface.BUTTON_NEGATIVE, R.string.cancel,
                        onClickListener)
                    .setButtonResource(DialogInterface.BUTTON_POSITIVE, R.string.save_local,
                        onClickListener)
                    .setCancelableOnTouchOutside(false)
                    .setWidth(R.style.t34)
                    .setHeight(1)
                    .showDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard opens automatically only when neither the cover nor the publish fragment is
        // visible. The 200 ms delay defers it after resume.
        if(titleEdit != null
            && (selectCoverFragment == null  || !selectCoverFragment.isVisible())
            && (publishFragment == null || !publishFragment.isVisible())) {
            titleEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 200);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //不能保存Fragment状态
        outState.putParcelable("android:support:fragments", null);
    }

    /**
     * Left empty: cover readiness is handled in onReady.
     */
    @Override
    public void onFrameSaved(long frameTimeMs, String path) {

    }

    @Override
    public void onClose() {
        // When the cover picker closes, focus and the keyboard return to the title field.
        showKeyboard();
    }

    /*******************************************************
     * 标签列表下方的空白处点（含未选择任何标签时），可以跳转到标签二级页面
     */
    private View.OnTouchListener tagsTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // 根据事件坐标位置方式，判断是弹窗，还是忽略处理
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:   //ACTION_DOWN = 0,
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:     //ACTION_UP = 1,
                    // Zero means "not yet read". Both thresholds are fetched lazily on the first
                    // up event and then cached.
                    if (ttTouchSlop == 0) {
                        ttTouchSlop = ViewConfiguration.get(EditorPostActivity.this).getScaledTouchSlop();
                    }
                    if (ttTapTimeOut == 0) {
                        ttTapTimeOut = ViewConfiguration.getTapTimeout() + ViewConfiguration.getPressedStateDuration();
                    }

                    // 如果本次事件是点击事件，而不是滑动事件，则打开标签搜索页
                    if (event.getEventTime() - event.getDownTime() < ttTapTimeOut
                        && Math.abs(event.getX() - touchDownX) < ttTouchSlop
                        && Math.abs(event.getY() - touchDownY) < ttTouchSlop) {
                        openTagSelector();
                    }
                    break;

            }
            return false;
        }

        // The last down position is kept in the anonymous listener, so it is shared by the list
        // and all chips.
        private float touchDownX, touchDownY;
        private float ttTouchSlop;
        private long ttTapTimeOut;
    };

    @Override
    public void onReady() {
        ClipFrameCache cache = getCoverCache();
        if (cache != null) {
            // The listener is removed first, so readiness triggers only one refresh.
            cache.removeListener(this);
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    // Passing false keeps the retry from registering the listener again if the
                    // frame is still missing.
                    refreshCover(false);
                }
            });
        }
    }
}
