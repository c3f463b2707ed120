/*
 * A tag detail screen opened through an action URL. onCreate parses the "actionUrl" extra. Only
 * when its path is "TagDetail" and it carries a non-empty dataKey does the activity inflate its
 * layout and host a TagDetailFragment built from dataKey, reportCaseID and selectVid. Otherwise it
 * shows a parameter-error toast and finishes. The fragment uses the activity as its title bar
 * listener, and its user-visible hint follows popup pause and resume.
 */
package com.tencent.moka.tag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.tag.view.TagDetailTitleBar;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 标签详情页
 */

public class TagDetailActivity extends CommonActivity implements TagDetailTitleBar.TitleClickListener {
    private String dataKey;
    private String selectVid;
    private String reportCaseId;
    private TagDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the parameters are read, so it also runs when this screen goes on to finish
        // for bad input.
        ActivityStack.finishDuplicates(TagDetailActivity.class, 5);
        if (readIntentParams()) {
            setContentView(R.layout.activity_tag_detail);
            initFragment();
        } else {
            ToastUtils.show(AppUtils.getStringSafe(R.string.parameter_error));
            finish();
        }
    }

    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    @Override
    public ArrayList<AKeyValue> getExtraReportParams() {
        ArrayList<AKeyValue> paramList = new ArrayList<>(1);
        // Sent as tag_id; the value is null when the URL had no reportCaseID.
        paramList.add(new AKeyValue("tag_id", reportCaseId));
        return paramList;
    }

    private boolean readIntentParams() {
        boolean valid = false;
        if (getIntent() != null) {
            String url = getIntent().getStringExtra("actionUrl");
            String host = ActionManager.getPathFromUrl(url);
            // The host variable holds the URL's path, which must equal "TagDetail" exactly.
            if (! TextUtils.isEmpty(host) && host.equals("TagDetail")) {
                HashMap<String, String> params = ActionManager.getParamsFromUrl(url);
                if (params != null) {
                    dataKey = params.get("dataKey");
                    reportCaseId = params.get("reportCaseID");
                    selectVid = params.get("selectVid");
                }
            }
            // Validity rests only on dataKey; reportCaseId and selectVid may stay null.
            valid = !TextUtils.isEmpty(dataKey);
        }
        return valid;
    }

    private void initFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("dataKey", dataKey);
        bundle.putString("reportCaseID", reportCaseId);
        bundle.putString("selectVid", selectVid);
        String className = TagDetailFragment.class.getName();
        // The bundle becomes the fragment's arguments, under the same keys the URL used.
        detailFragment = (TagDetailFragment) (Fragment.instantiate(this, className, bundle));
        detailFragment.setTitleBarListener(this);
        // Marked visible at once, since the fragment fills the screen on creation.
        detailFragment.setUserVisibleHint(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.tag_detail_fragment, detailFragment);
        transaction.commit();

    }

    @Override
    public void onPopupPaused() {
        super.onPopupPaused();
        // Null when onCreate finished early for bad parameters.
        if (detailFragment != null) {
            detailFragment.setUserVisibleHint(false);
        }
    }

    @Override
    public void onPopupResumed() {
        super.onPopupResumed();
        if (detailFragment != null) {
            detailFragment.setUserVisibleHint(true);
        }
    }
}
