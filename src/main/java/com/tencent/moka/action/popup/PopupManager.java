/*
 * Shows popups and works out each popup's host. show uses the given activity or, failing that, the
 * top activity from ActivityStack, then sets a host and shows the fragment under one fixed tag.
 * createHost walks the activity's fragments backwards from the new popup. The nearest earlier
 * PopupFragment becomes a type 1 host; if there is none, the activity becomes a type 0 host.
 */
package com.tencent.moka.action.popup;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.tencent.moka.base.ActivityStack;

import java.util.List;

/**
 * 弹窗管理器。负责显示 {@link PopupFragment} 并确定其宿主，
 * 宿主的 {@link PopupListener} 接收弹窗动画与显示状态的通知。
 */
public class PopupManager
{
    public static void show(Context context, PopupFragment fragment)
    {
        // The top activity is the fallback when context is not a FragmentActivity, such as an
        // application context.
        FragmentActivity activity = ActivityStack.getTopActivity();
        if (context instanceof FragmentActivity)
        {
            activity = (FragmentActivity) context;
        }

        // With no activity at all, nothing is shown.
        if (activity != null)
        {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragment.setHost(createHost(activity, fragment));
            // Every popup uses the same tag, so stacked popups are told apart by their order in
            // the fragment list.
            fragment.show(fragmentManager, "popup_fragment_tag");
        }
    }

    /**
     * 创建弹窗宿主。从当前宿主的Fragment列表中，检索有无PopupFragment，若有，则该Fragment作为外层宿主；
     * 否则以Activity作为外层宿主。
     *
     * @param activity 活动
     * @param fragment 新建的Fragment
     * @return 弹窗接收的宿主
     */
    public static PopupHost createHost(FragmentActivity activity, Fragment fragment)
    {
        // 1. 检索上一个PopupFragment，如果有就认为这是上一个Fragment宿主，没有的话找到底部Activity为宿主
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // From onAttach the fragment is already in the list; from show it is not yet, and -1 makes
        // the search start at the end.
        int startIndex = fragments.indexOf(fragment);
        if (startIndex == -1)
        {
            startIndex = fragments.size();
        }
        // Example: with fragments [A, P1, X] and the new popup not yet added, the search starts at
        // 3 and checks 2, 1, 0, making P1 at index 1 the host.
        for (startIndex = startIndex - 1; startIndex >= 0; startIndex--)
        {
            final Fragment candidate = fragments.get(startIndex);
            if (candidate instanceof PopupFragment)
            {
                // 最后一个PopupFragment是宿主
                return new PopupHost(new PopupHost.WindowProvider()
                {
                    @Override
                    public Window getWindow()
                    {
                        // The dialog is looked up at call time, so the window resolves to null
                        // until the host popup has a dialog.
                        Dialog dialog = ((PopupFragment) candidate).getDialog();
                        return dialog == null ? null : dialog.getWindow();
                    }
                }, 1, (PopupListener) candidate);
            }
        }

        // 2. 以Activity作为宿主
        final PopupListener listener = activity instanceof PopupListener ? (PopupListener) activity : null;
        // An activity that is not a PopupListener gets a host with a null listener, which callers
        // check before use.
        return new PopupHost(new PopupHost.WindowProvider()
        {
            @Override
            public Window getWindow()
            {
                return activity.getWindow();
            }
        }, 0, listener);
    }
}
