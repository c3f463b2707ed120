/*
 * Shows the unfollow confirmation bottom list and reports follow button clicks as tracked events.
 * The dialog's first entry is the formatted confirm text, styled with a color span and a bold
 * span, and the second entry is the OK label.
 */
package com.tencent.moka.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.tencent.moka.R;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;

import java.util.ArrayList;

public class FollowHelper {
    public static void showCancelFollowDialog(Context context, String nickName, DialogHelper.SimpleCallback dismissCallback, DialogHelper.ItemSelectListener listener){
        // The color span covers the whole text, while bold runs from index 6 to two characters
        // before the end; for a 12-character text that is indices 6 to 9. The text must be at
        // least 8 characters long for that range.
        SpannableString deleteSpannable = new SpannableString(AppUtils.getFormattedString(R.string.confirm_cancel_follow, nickName));
        deleteSpannable.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.c2)), 0, deleteSpannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //字体颜色
        deleteSpannable.setSpan(new StyleSpan(Typeface.BOLD), 6, deleteSpannable.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //BOLD
        ArrayList<DialogHelper.DialogListItem> items = new ArrayList<DialogHelper.DialogListItem>();
        items.add(new DialogHelper.DialogListItem(1, deleteSpannable));
        items.add(new DialogHelper.DialogListItem(AppUtils.getStringSafe(R.string.ok)));

        // Needs an Activity context because of the cast.
        DialogHelper.showBottomListWithItems((Activity)context, items, 1, dismissCallback, listener);
    }

    public static void reportFollowClick(String reportKey, final int followAction, final int followType, final long userId, final String nickName){
        // Every numeric argument is converted to a string before reporting.
        EventReporter.trackEventWithParams("follow_btn_click", "reportKey", reportKey, "follow_result", String.valueOf(followAction),
                "follow_type", String.valueOf(followType), "userID", String.valueOf(userId), "nickName", nickName);
    }
}
