/*
 * Opts subclasses into reporting and page tracking, forwards page show and hide to PageReporter
 * enter and leave, and keeps a list position that starts at -1.
 */
package com.tencent.moka.fragment3;

import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.report.PageReporter;

public class BaseFragment extends CommonFragment {
    protected int position = -1;


    @Override
    public boolean shouldReport() {
        return true;
    }

    @Override
    public boolean shouldTrackPage() {
        return true;
    }

    public void onShow() {}
    
    public void reportPageShow() {
        PageReporter.reportEnter(this);
    }

    public void reportPageHide() {
        PageReporter.reportLeave(this);
    }


}
