/*
 * Popup whose title and data key travel in the arguments set by newInstance. onCreate reads the
 * key back so createSubFragment can build a VerifyFailedReasonFragment for it.
 */
package com.tencent.moka.comment.popup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.tencent.moka.action.popup.PopupFragment;
import com.tencent.moka.fragment.VerifyFailedReasonFragment;

public class DataPopupFragment extends PopupFragment{

    private String dataKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance; without them getArguments is null and this line
        // throws.
        dataKey = getArguments().getString("dataKey");
    }

    @NonNull
    @Override
    protected Fragment createSubFragment() {
        return VerifyFailedReasonFragment.newInstance(dataKey);
    }

    public static DataPopupFragment newInstance(String title, String dataKey) {
        DataPopupFragment fragment = new DataPopupFragment();
        Bundle bundle = createArguments(title);
        bundle.putString("dataKey", dataKey);
        fragment.setArguments(bundle);
        return fragment;
    }
}
