/*
 * Checks that mobile QQ is installed at a version not below a fixed minimum, and starts
 * QQShareEntryActivity with a share request aimed at a QQ chat or at Qzone. The send methods turn
 * ShareData into a Bundle holding the title, summary, link and image. They then hand the Bundle,
 * an action string and the ShareData itself to that activity as intent extras.
 */
package com.tencent.moka.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.share.ui.QQShareEntryActivity;
import com.tencent.moka.utils.MokaLog;

import java.util.ArrayList;

public class QQShareManager {

    private static volatile QQShareManager instance;

    private QQShareManager() {
    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating a manager.
     */
    public static QQShareManager getInstance() {
        if (instance == null) {
            synchronized (QQShareManager.class) {
                if (instance == null) {
                    instance = new QQShareManager();
                }
            }
        }
        return instance;
    }

    public boolean isQQShareAvailable() {
        // 1: 未安装, 3: 版本过低
        final int mobileQQShowUp = queryQQState("com.tencent.mobileqq", String.valueOf(41));
        // Only state 2, installed and recent enough, makes sharing available.
        return mobileQQShowUp != 1 && mobileQQShowUp != 3;
    }

    /**
     * 分享视频到QQ中
     */
    void shareToQQ(final Activity activity, final ShareData shareData) {
        sendToQQ(activity, shareData);
    }

    /**
     * 分享视频到QQ空间
     */
    void shareToQZone(final Activity activity, final ShareData shareData) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sendToQZone(activity, shareData);
    }

    /**
     * 发送信息给QQ好友
     */
    private void sendToQQ(Activity context, final ShareData shareData) {
        Bundle params = new Bundle();
        params.putString("targetUrl", shareData.getShareUrl());
        String title = shareData.getTitle();
        // A blank title or subtitle becomes a single space, so the bundle never holds an empty or
        // null title or summary. The title is then cut to its first 60 characters, so a
        // 75-character title keeps characters 0 to 59; the summary is not cut.
        if (TextUtils.isEmpty(title)) {
            title = " ";
        }
        title = title.length() > 60 ? title.substring(0, 60) : title;
        params.putString("title", title);
        params.putString("imageUrl", shareData.getImageUrl());
        String description = shareData.getSubtitle();
        if (TextUtils.isEmpty(description)) {
            description = " ";
        }
        params.putString("summary", description);
        Intent intent = new Intent(context, QQShareEntryActivity.class);
        intent.putExtra("key_params", params);
        intent.putExtra("key_action", "share_qq");
        intent.putExtra("key_sharedata", shareData);
        context.startActivity(intent);
    }

    /**
     * 发送信息给QQ空间
     */
    private void sendToQZone(Activity context, final ShareData shareData) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        String title = shareData.getTitle();
        String subTitle = shareData.getSubtitle();
        final String singleTitle = shareData.getSingleTitle();
        // A non-empty single title wins. Otherwise a non-empty subtitle is appended after a space,
        // so title "Movie" with subtitle "Ep 3" becomes "Movie Ep 3". The 60-character cut below
        // checks for null because no blank fallback applies on this path.
        if (!TextUtils.isEmpty(singleTitle)) {
            title = shareData.getSingleTitle();
        } else if(!TextUtils.isEmpty(subTitle)) {
            title += " " + subTitle;
        }
        title = title != null && title.length() > 60 ? title.substring(0, 60) : title;
        params.putString("title", title);
        params.putString("summary", "");

        params.putString("targetUrl", shareData.getShareUrl());
        // The image goes out as a one-element list under the imageUrl key, not as the plain string
        // used for a QQ chat.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(shareData.getImageUrl());
        params.putStringArrayList("imageUrl", imageUrls);
        Intent intent = new Intent(context, QQShareEntryActivity.class);
        intent.putExtra("key_params", params);
        intent.putExtra("key_action", "share_qzone");
        intent.putExtra("key_sharedata", shareData);
        context.startActivity(intent);
    }

    /**
     * 1: 未安装, 2: 已安装, 3: 已安装但版本过低
     */
    private int queryQQState(String context, String features) {
        // The state starts at 1 and stays there when the lookup throws NameNotFoundException. A
        // found package becomes 2, or 3 when its versionName compares lower. The context parameter
        // is used as the package name.
        int result = 1;
        PackageInfo packageInfo;
        try {
            packageInfo = MokaApplication.getInstance().getPackageManager().getPackageInfo(context, 0);
            if (packageInfo != null) {
                result = 2;
                if (isVersionLower(packageInfo.versionName, features)) {
                    result = 3;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            MokaLog.debug("QQShareManager", "mobile qq is not installed");
        }
        return result;
    }

    private boolean isVersionLower(String installedVersion, String matchVersion) {
        boolean lower = true;
        String s;
        StringBuilder stringBuilder = new StringBuilder();
        // installedMajor keeps the leading digits before the first non-digit, for example 10 for
        // 10.2.1. Each major digit beyond the first prefixes a 0 to matchVersion, so 41 becomes
        // 041 when compared with 10.2.1. installedVersion must be non-null.
        String installedMajor = installedVersion.replaceFirst("[^0-9].*$", "");
        installedVersion = installedVersion.replaceAll("[^0-9]", "");
        matchVersion = matchVersion.replaceAll("[^0-9]", "");
        for (int index = 1; index < installedMajor.length(); index++) {
            matchVersion = "0" + matchVersion;
        }
        installedVersion = installedVersion.replace(".", "");
        matchVersion = matchVersion.replace(".", "");
        // The shorter digit string is right-padded with zeros to the longer length, then both are
        // compared as numbers. For 3.9.1 against 41, this compares 391 with 410, so the installed
        // version is lower. For 10.2.1, it compares 1021 with 0410 (410), so the installed version
        // is not lower.
        if (installedVersion.length() > matchVersion.length()) {
            int more = installedVersion.length() - matchVersion.length();
            stringBuilder.append(matchVersion);
            if (more != 0) {
                for (int index = 0; index < more; index++) {
                    stringBuilder.append("0");
                }
                if (Long.valueOf(installedVersion) < Long.valueOf(stringBuilder.toString())) {
                    lower = true;
                } else {
                    lower = false;
                }
            }
        } else if (installedVersion.length() == matchVersion.length()) {
            if (Long.valueOf(matchVersion) > Long.valueOf(installedVersion)) {
                lower = true;
            } else {
                lower = false;
            }
        } else {
            int more = matchVersion.length() - installedVersion.length();
            s = installedVersion;
            stringBuilder = new StringBuilder(s);
            if (more != 0) {
                for (int index = 0; index < more; index++) {
                    stringBuilder.append("0");
                }
                if (Long.valueOf(matchVersion) > Long.valueOf(stringBuilder.toString())) {
                    lower = true;
                } else {
                    lower = false;
                }
            }
        }
        return lower;
    }

}
