/*
 * Shows why a submitted work failed review. newInstance stores a data key in the arguments,
 * onCreate reads it, and onCreateView sets up the views and asks a ResultInfoModel to load the
 * reason for that key. onResult shows the returned description, or a default text when it is
 * missing, and shows a network-error tip on failure. Tapping the tip reloads.
 */
package com.tencent.moka.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.model.ResultInfoModel;
import com.tencent.moka.protocol.jce.MKResultInfoResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.utils.StringUtils;

/**
 * 作品审核失败原因
 */
public class VerifyFailedReasonFragment extends CommonFragment implements
        DataLoader.LoadListener<MKResultInfoResponse> {

    private TextView reasonView;
    private CommonTipsView tipsView;
    private ResultInfoModel loader;
    private String dataKey;

    /**
     * Builds the fragment with the key stored under "dataKey", which onCreate expects to find.
     */
    public static VerifyFailedReasonFragment newInstance(String dataKey) {
        VerifyFailedReasonFragment fragment = new VerifyFailedReasonFragment();
        Bundle bd = new Bundle();
        bd.putString("dataKey", dataKey);
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, as newInstance sets them.
        dataKey = getArguments().getString("dataKey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_failed_reason, container, false);
        initViews(view);
        initLoader();
        return view;
    }

    @Override
    public void onResult(DataLoader dataLoader, int errCode, boolean isLastPage, MKResultInfoResponse result) {
        // Loading stops on any result. A null result or an empty desc still counts as a success
        // and shows the default reason text.
        tipsView.setLoading(false);
        if (errCode == 0) {
            tipsView.setLoading(false);
            reasonView.setVisibility(View.VISIBLE);
            if (result != null && !StringUtils.isEmpty(result.desc)) {
                reasonView.setText(result.desc);
            } else {
                reasonView.setText(AppUtils.getStringSafe(R.string.video_verify_failed_reason));
            }
        } else {
            reasonView.setVisibility(View.GONE);
            tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error), R.drawable.image_red_tips);
        }
    }

    private void initViews(View rootView) {
        reasonView = (TextView) rootView.findViewById(R.id.text_reason);
        // A scrolling movement method lets long reason text scroll inside the TextView.
        reasonView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tipsView = (CommonTipsView) rootView.findViewById(R.id.common_tips_view_reason);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the reason and shows loading, then asks the existing loader for the
                // same key again.
                reasonView.setVisibility(View.GONE);
                tipsView.setLoading(true);
                loader.loadResultInfo(dataKey);
            }
        });
        tipsView.setLoading(true);
    }

    private void initLoader() {
        if (loader == null) {
            loader = new ResultInfoModel();
        }
        // The fragment registers as the listener before the load starts, so the result reaches
        // onResult.
        loader.addListener(this);
        loader.loadResultInfo(dataKey);
    }
}
