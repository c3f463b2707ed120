/*
 * Supplies the settings title and a new SettingFragment to the single-fragment host, whose
 * onCreate builds the title bar and inserts the fragment.
 */
package com.tencent.moka.activity;

import android.content.Intent;

import com.tencent.moka.R;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.fragment.setting.SettingFragment;

public class SettingActivity extends SingleFragmentActivity {
    @Override
    protected int getTitleRes() {
        return R.string.setting_title;
    }

    @Override
    protected CommonFragment createFragment(Intent intent) {
        return SettingFragment.newInstance();
    }
}
