/*
 * Screen for debug functions: it reuses the single-fragment activity with the debug title and
 * hosts a fresh DebugFragment each time one is created.
 */
package com.tencent.moka.activity;

import android.content.Intent;

import com.tencent.moka.R;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.fragment.setting.DebugFragment;

public class DebugActivity extends SingleFragmentActivity
{
    @Override
    protected int getTitleRes()
    {
        return R.string.debug_function;
    }

    @Override
    protected CommonFragment createFragment(Intent extras)
    {
        return new DebugFragment();
    }
}
