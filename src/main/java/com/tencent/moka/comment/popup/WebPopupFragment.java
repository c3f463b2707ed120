/*
 * Popup that shows an H5PopupFragment for a web URL, with the title hidden and a top background.
 * It has no factory method, so the caller must put web_url and fragment_height into the arguments
 * before it is created.
 */
package com.tencent.moka.comment.popup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.action.popup.PopupFragment;
import com.tencent.moka.fragment.H5PopupFragment;

public class WebPopupFragment extends PopupFragment{
    private String webUrl;
    private int fragmentHeight;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webUrl = getArguments().getString("web_url");
        // getInt returns 0 when the key is absent, and 0 means the layout height is left
        // unchanged.
        fragmentHeight = getArguments().getInt("fragment_height");
    }


    @NonNull
    @Override
    protected Fragment createSubFragment() {
        return H5PopupFragment.newInstance(webUrl);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView.findViewById(R.id.popup_fragment_title).setVisibility(View.GONE);
        contentView.findViewById(R.id.popup_fragment_sub_fragment_container).setBackgroundResource(R.drawable.popup_top_bg);
        // Example: a fragment_height of 800 sets the root view to 800 pixels, while 0 keeps
        // whatever height the base layout gave it.
        if (fragmentHeight != 0) {
            contentView.getLayoutParams().height = fragmentHeight;
        }
    }
}
