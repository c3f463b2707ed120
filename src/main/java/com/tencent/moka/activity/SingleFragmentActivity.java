/*
 * Base host for screens made of a title bar and one fragment. onCreate inflates a shared layout,
 * then sets the title from the subclass's getTitleRes and installs the subclass's fragment in the
 * layout's container. Title setup has to follow setContentView because it looks up the title bar
 * in that layout. Back on the title bar finishes the activity, and subclasses only need to supply
 * the title resource and the fragment.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.tencent.moka.R;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.BaseTitleBar;

public abstract class SingleFragmentActivity extends CommonActivity {
    protected CommonFragment fragment;

    @StringRes
    protected abstract int getTitleRes();
    protected abstract CommonFragment createFragment(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        initTitleBar();
        initFragment();
    }

    /**
     * 根据子类指定的标题资源ID，初始化标题栏
     */
    protected void initTitleBar() {
        BaseTitleBar titleBar = (BaseTitleBar) findViewById(R.id.activity_single_fragment_title_bar);
        titleBar.setTitle(AppUtils.getStringSafe(getTitleRes()));
        titleBar.setListener(new BaseTitleBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    /**
     * 根据子类提供的Fragment，加入activity中
     */
    protected void initFragment() {
        // After recreation the fragment manager has already restored a fragment into the
        // container, so that one is reused instead of adding a second copy on top of it.
        fragment = (CommonFragment) getSupportFragmentManager().findFragmentById(
                R.id.activity_single_fragment_container);
        if (fragment != null) {
            return;
        }
        fragment = createFragment(getIntent());
        getSupportFragmentManager().beginTransaction().add(R.id.activity_single_fragment_container,
                fragment).commit();
    }
}
