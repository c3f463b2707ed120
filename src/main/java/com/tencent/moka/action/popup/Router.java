/*
 * Dispatches an app URL: its parameters decide whether the target is shown as a popup through
 * PopupManager or opened as an activity. Subclasses supply the fragment and the activity, while
 * the final route method keeps that decision shared.
 */
package com.tencent.moka.action.popup;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.moka.action.ActionManager;

import java.util.Map;

public abstract class Router
{
    public final void route(Context context, String url)
    {
        Map<String, String> param = ActionManager.getParamsFromUrl(url);
        // URLs whose parameters cannot be read are ignored.
        if (param != null)
        {
            // pageType must be exactly "1"; a missing or different value opens the activity.
            if (TextUtils.equals(param.get("pageType"), "1"))
            {
                showPopup(context, param);
            }
            else
            {
                openActivity(context, url);
            }
        }
    }

    /**
     * By default, builds the fragment from the same parameter map and shows it on the context's
     * activity, or on the top activity.
     */
    protected void showPopup(Context context, Map<String, String> param)
    {
        PopupFragment fragment = createFragment(param);
        PopupManager.show(context, fragment);
    }

    protected abstract PopupFragment createFragment(Map<String, String> param);

    protected abstract void openActivity(Context context, String url);
}
