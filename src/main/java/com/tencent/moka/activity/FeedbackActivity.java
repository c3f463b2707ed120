/*
 * Hosts the feedback fragment in the shared single-fragment shell, supplying its title string and
 * a new fragment, and ignores the launching intent.
 */
package com.tencent.moka.activity;

import android.content.Intent;

import com.tencent.moka.R;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.fragment.setting.FeedbackFragment;

public class FeedbackActivity extends SingleFragmentActivity {


    @Override
    protected int getTitleRes() {
        return R.string.feedback;
    }

    @Override
    protected CommonFragment createFragment(Intent intent) {
        return FeedbackFragment.newInstance();
    }

}
