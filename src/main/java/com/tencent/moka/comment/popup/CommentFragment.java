/*
 * Popup titled with the comment string that hosts a VideoDetailFloatFragment for a data key and a
 * vid. newInstance stores both values in the arguments bundle, and onCreate copies them into
 * fields. createSubFragment reads those fields, so it only gets real values after onCreate has
 * run.
 */
package com.tencent.moka.comment.popup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.tencent.moka.R;
import com.tencent.moka.action.popup.PopupFragment;
import com.tencent.moka.feeddetail.VideoDetailFloatFragment;
import com.tencent.moka.utils.AppUtils;

public class CommentFragment extends PopupFragment {

    private String dataKey;
    private String vid;

    public static CommentFragment newInstance(String dataKey, String vid) {
        CommentFragment frg = new CommentFragment();
        Bundle bundle = createArguments(AppUtils.getStringSafe(R.string.comment));
        bundle.putString("dataKey", dataKey);
        bundle.putString("vid", vid);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails with a NullPointerException if the fragment was built without newInstance, since
        // getArguments is then null.
        this.dataKey = getArguments().getString("dataKey");
        this.vid = getArguments().getString("vid");
    }

    @NonNull
    @Override
    protected Fragment createSubFragment() {
        return VideoDetailFloatFragment.newInstance3(dataKey, vid, false, true, false);
    }
}
