/*
 * Shows one user's profile in a fragment, for the user id carried in the "actionUrl" intent extra.
 * onCreate parses the id first and finishes with a toast if it is missing or invalid, so the
 * layout and fragment exist only for a valid id. The profile fragment is created once in
 * showUserFragment and kept in profileFragment. Key presses and popup pause or resume events are
 * then passed on to that fragment.
 */
package com.tencent.moka.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.fragment.FragmentFactory;
import com.tencent.moka.fragment2.GuestFragment;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.toast.ToastUtils;

import java.util.HashMap;

public class GuestActivity extends CommonActivity {
    private long userId;
    private GuestFragment profileFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // finishDuplicates runs before the arguments are checked, so it runs even when this page
        // then finishes because of a bad argument.
        ActivityStack.finishDuplicates(GuestActivity.class, 3);
        if (!parseUserId()) {
            ToastUtils.show(AppUtils.getStringSafe(R.string.parameter_error));
            finish();
            return;
        }
        setContentView(R.layout.activity_guest);
        showUserFragment();
    }

    @Override
    public boolean isSlideBackEnabled() {
        return false;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }


    /**
     * Accepts only an actionUrl whose path is exactly "HomeUserProfile" and whose "userId"
     * parameter is a long. For example, userId=123 yields 123 and returns true. "abc" is caught
     * and reset to 0, and any other path, missing parameters or an empty value leave userId at 0,
     * so the method returns false.
     */
    private boolean parseUserId() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        String actionUrl = intent.getStringExtra("actionUrl");
        String targetPath = ActionManager.getPathFromUrl(actionUrl);
        if (!TextUtils.isEmpty(targetPath) && targetPath.equals("HomeUserProfile")) {
            HashMap<String, String> params = ActionManager.getParamsFromUrl(actionUrl);
            if (params != null) {
                String argument = params.get("userId");
                if (!TextUtils.isEmpty(argument)) {
                    try {
                        userId = Long.parseLong(argument);
                    } catch (NumberFormatException e) {
                        userId = 0;
                    }
                }
            }
        }

        return userId != 0;
    }

    private void showUserFragment() {
        Bundle arguments = new Bundle();
        arguments.putLong("userId", userId);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The user id goes to the fragment only through the arguments bundle under "userId". The
        // fragment is marked visible before the replace is committed into the container.
        profileFragment = FragmentFactory.createSubChannelFragment(arguments);
        profileFragment.setUserVisibleHint(true);
        fragmentTransaction.replace(R.id.fragment_guest_container, profileFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The fragment sees every key press first, and the press still reaches the default
        // activity handling afterwards.
        profileFragment.onKeyEvent(keyCode, keyEvent);
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onPopupPaused() {
        super.onPopupPaused();
        // While a popup covers the page the fragment's visible hint is false, and it is set back
        // to true when the popup resumes.
        if (profileFragment != null) {
            profileFragment.setUserVisibleHint(false);
        }
    }

    @Override
    public void onPopupResumed() {
        super.onPopupResumed();
        if (profileFragment != null) {
            profileFragment.setUserVisibleHint(true);
        }
    }
}
