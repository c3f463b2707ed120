/*
 * Handles user actions on a single feed video: sharing, a bottom menu with save, delete or report,
 * deletion with confirmation, and a verify-failed popup. showFeedMenu builds menu labels that
 * depend on whether the video is the viewer's own. buildMenuListener then maps the picked index
 * back to the action for that same case, so the label order and the switch indexes must stay in
 * step. Ownership is decided through FeedNavigator.isCurrentUserId. Methods that show dialogs cast
 * the Context to Activity, so they need an Activity context.
 */
package com.tencent.moka.helper;

import android.app.Activity;
import android.content.Context;

import com.tencent.moka.R;
import com.tencent.moka.action.LocalSaveManager;
import com.tencent.moka.action.popup.PopupManager;
import com.tencent.moka.comment.popup.DataPopupFragment;
import com.tencent.moka.comment.model.FeedCommandModel;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.protocol.jce.ShareItem;
import com.tencent.moka.share.ShareManager;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

/**
 * 单条视频帮助类.
 */
public class FeedActionHelper {
    /**
     * The viewer's own feed is shared directly, while another user's feed goes through
     * shareWithDialog, which also gets the feed id. Both calls pass the scene data built from the
     * feed id.
     */
    public static void shareFeed(Context context, ShareItem shareItem, String feedId, int feedType, ArrayList<AKeyValue> reportParams, long userId) {
        String sceneData = AppUtils.getFormattedString(R.string.share_scene_data_key, feedId);
        if (FeedNavigator.isCurrentUserId(userId)) {
            ShareManager.getInstance().share(context, shareItem, 101, sceneData, feedType, reportParams, true);
        } else {
            ShareManager.getInstance().shareWithDialog(context, shareItem, 101, sceneData, feedType, reportParams, true, feedId);
        }
    }

    /**
     * Own videos list save at index 0 and delete at index 1, with delete preselected; other videos
     * list only report at index 0, preselected.
     */
    public static void showFeedMenu(Context context, boolean isOwnVideo, String title, String videoId, int mediaType) {
        ArrayList<String> arrayId = new ArrayList<String>();
        int defaultSelected;
        if (isOwnVideo) {
            arrayId.add(AppUtils.getStringSafe(R.string.save_to_local));
            arrayId.add(AppUtils.getStringSafe(R.string.delete));
            defaultSelected = 1;
        } else {
            arrayId.add(AppUtils.getStringSafe(R.string.feed_report));
            defaultSelected = 0;
        }
        DialogHelper.showBottomList((Activity)context, arrayId, defaultSelected, buildMenuListener(context, isOwnVideo, title, videoId, mediaType));
    }

    /**
     * Captures the same arguments as showFeedMenu, so indexes 0 and 1 mean the same items the menu
     * listed.
     */
    private static DialogHelper.ItemSelectListener buildMenuListener(final Context context, final boolean isOwnVideo, final String title, final String videoId, final int mediaType) {
        return new DialogHelper.ItemSelectListener() {
            @Override
            public void onItemSelected(int index, String tag) {
                switch (index) {
                    case 0: {
                        // 0: Save or report
                        if (isOwnVideo) {
                            LocalSaveManager.getInstance().startSave(mediaType, title);
                        } else {
                            FeedCommandModel.getInstance().reportFeedWithTips(videoId, 0, "", "");
                        }
                        break;
                    }

                    // Index 1 exists only in the own-video menu, and the isOwnVideo check keeps it
                    // from acting otherwise.
                    case 1: {
                        // 1: Delete
                        if (isOwnVideo) {
                            confirmDeleteFeed(context, videoId);
                        }
                    }
                }
            }
        };
    }

    /**
     * Deletion runs only when the user confirms; cancelling does nothing.
     */
    private static void confirmDeleteFeed(final Context context, final String feedId) {

        DialogHelper.showCommonDialogByRes((Activity)context, R.string.feed_delete_confirm_dialog_title,
                R.string.feed_delete_confirm_dialog_message, R.string.feed_delete_confirm_dialog_confirm,
                R.string.feed_delete_confirm_dialog_cancel,
                new DialogHelper.DialogClickAdapter() {
                    @Override
                    public void onPositive() {
                        FeedCommandModel.getInstance().deleteFeed(feedId, "");
                    }
                });
    }

    /**
     * False when any link from item to creator is null, so a partly filled item never counts as
     * the viewer's own.
     */
    public static boolean isOwnFeed(ONALHFeedItem feedInfo) {
        return feedInfo != null && feedInfo.feed != null && feedInfo.feed.creator != null
                && FeedNavigator.isCurrentUserId(feedInfo.feed.creator.userId);
    }

    public static void showVerifyFailed(Context context, String failMsg) {
        PopupManager.show(context,
                DataPopupFragment.newInstance(AppUtils.getStringSafe(R.string.video_verify_failed), failMsg));
    }
}
