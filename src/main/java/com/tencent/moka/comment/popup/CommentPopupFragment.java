/*
 * Popup that hosts a DailyTaskFragment with no title, a top background and a wrap-content height.
 * It registers itself as that fragment's refresh listener and closes its dialog when a refresh
 * comes in. The value given to slideContentUp is passed on as the user source, but only if it is
 * set before createSubFragment runs.
 */
package com.tencent.moka.comment.popup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.action.popup.PopupFragment;
import com.tencent.moka.fragment.DailyTaskFragment;
import com.tencent.moka.utils.AppUIUtils;

public class CommentPopupFragment extends PopupFragment implements DailyTaskFragment.RefreshListener {

    /**
     * Kept only in a field, not in the arguments, so it is 0 until slideContentUp sets it.
     */
    private int sourceType;

    @NonNull
    @Override
    protected Fragment createSubFragment() {
        DailyTaskFragment commentFragment = DailyTaskFragment.newInstance();
        commentFragment.setListener(this);
        commentFragment.setUserFrom(sourceType);
        return commentFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done after super.onViewCreated. The sub-container gets a minimum height of 484 dp
        // converted to pixels, and both it and the root view size to their content.
        contentView.findViewById(R.id.popup_fragment_title).setVisibility(View.GONE);
        contentView.findViewById(R.id.popup_fragment_sub_fragment_container).setBackgroundResource(R.drawable.popup_top_bg);
        contentView.findViewById(R.id.popup_fragment_sub_fragment_container).setMinimumHeight(AppUIUtils.dpToPx(484.0F));
        contentView.findViewById(R.id.popup_fragment_sub_fragment_container).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }


    @Override
    public void onRefresh() {
        // getDialog can be null, in which case there is nothing to dismiss.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void slideContentUp(int sourceType) {
        this.sourceType = sourceType;
    }
}
