/*
 * Screen that shows the about page: it reuses the single-fragment activity with the about title
 * and a new AboutFragment.
 */
package com.tencent.moka.activity;

import android.content.Intent;

import com.tencent.moka.R;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.fragment.setting.AboutFragment;

public class AboutActivity extends SingleFragmentActivity
{
    @Override
    protected int getTitleRes()
    {
        return R.string.about;
    }

    @Override
    protected CommonFragment createFragment(Intent extras)
    {
        return AboutFragment.newInstance();
    }
}
