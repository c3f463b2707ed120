/*
 * Opens a feed detail page from an action URL. It reads dataKey from the URL, finishes with an
 * error toast when the key is empty or missing, and otherwise shows a titled layout hosting one
 * FeedDetailFragment for that key.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.feeddetail.FeedDetailFragment;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.view.BaseTitleBar;

import java.util.HashMap;

/**
 * 点播详情页
 */
public class FeedDetailActivity extends CommonActivity {
    /**
     * Filled by hasValidDataKey and later passed to the detail fragment.
     */
    private String dataKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not end onCreate, so return before initLayout() when the key is
        // invalid.
        if (!hasValidDataKey(getIntent())){
            ToastUtils.show(R.string.parameter_error);
            finish();
            return;
        }
        initLayout();
    }

    //从actionUrl中解析出dataKey
    private boolean hasValidDataKey(Intent intent){
        // Returns false for a null intent, a URL that yields no parameters, or an empty dataKey.
        boolean hasValidKey = false;
        if (intent != null){
            HashMap<String, String> paramsFromUrl = ActionManager.getParamsFromUrl(intent.getStringExtra("actionUrl"));
            if (paramsFromUrl != null){
                dataKey = paramsFromUrl.get("dataKey");
                hasValidKey = !TextUtils.isEmpty(dataKey);
            }
        }
        return hasValidKey;
    }

    private void initLayout() {
        // The title bar and fragment container both live in this layout, so the content view must
        // be set before either is used.
        setContentView(R.layout.activity_titlebar_fragment);
        initTitleBar();
        addDetailFragment();
    }

    private void initTitleBar() {
        BaseTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setTitle(R.string.feed_detail);
        titleBar.setListener(new BaseTitleBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    private void addDetailFragment(){
        // The tag lookup prevents a second fragment from being added when the activity is
        // recreated and the old one is restored.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FeedDetailFragmentTag");
        if (fragment == null){
            fragment = FeedDetailFragment.newInstance(dataKey,false);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_fragment_container, fragment,"FeedDetailFragmentTag").commit();
        }
    }

    @Override
    public boolean isSlideBackEnabled() {
        // Slide-back is turned off for this page.
        return false;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }


}
