/*
 * Popup titled with the feed detail string that hosts a FeedDetailFloatFragment for one data key.
 * newInstance puts the key into the arguments and onCreate copies it into a field, which
 * createSubFragment then reads.
 */
package com.tencent.moka.comment.popup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.tencent.moka.R;
import com.tencent.moka.action.popup.PopupFragment;
import com.tencent.moka.feeddetail.FeedDetailFloatFragment;
import com.tencent.moka.utils.AppUtils;

public class FeedDetailFragment extends PopupFragment {

    private String dataKey;

    public static FeedDetailFragment newInstance(String dataKey) {
        FeedDetailFragment frg = new FeedDetailFragment();
        Bundle bundle = createArguments(AppUtils.getStringSafe(R.string.feed_detail));
        bundle.putString("dataKey", dataKey);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null if the arguments lack a dataKey entry, and that null is then passed on to the
        // sub fragment.
        this.dataKey = getArguments().getString("dataKey");
    }

    @NonNull
    @Override
    protected Fragment createSubFragment() {
        return FeedDetailFloatFragment.newInstance2(dataKey, true);
    }
}
