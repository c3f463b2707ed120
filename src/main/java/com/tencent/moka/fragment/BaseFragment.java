/*
 * Empty abstract base that adds nothing to the support Fragment.
 */
package com.tencent.moka.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
