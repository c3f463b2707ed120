/*
 * Lazily created singleton that asks for badge info and reports whether it changed.
 * requestBadgeInfo builds one BadgeInfoTask on first use, registers itself as that task's listener
 * and sends the locally stored version. onResult stores the remote version, compares it with the
 * local one and passes the outcome to the single registered listener. setListener must be called
 * before a response arrives, because onResult calls the listener without a null check.
 */
package com.tencent.moka.action;

import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.model.BadgeInfoTask;
import com.tencent.moka.protocol.jce.MKGetBadgeInfoResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.data.DataLoader;

public class BadgeManager implements DataLoader.LoadListener {

    private static BadgeManager instance;
    private OnBadgeUpdateListener listener;
    private BadgeInfoTask badgeRequest;
    private int badgeType = 0;
    private boolean loading = false;

    private BadgeManager() {
    }

    public void requestBadgeInfo() {
        if(badgeRequest == null) {
            badgeRequest = new BadgeInfoTask();
            badgeRequest.addListener(this);
        }
        // Versions are kept per user: the key starts with the current vuser id, so another account
        // reads a different value, and an empty string is used when nothing was stored.
        String local_version = AppUtils.getString(LoginManager.getInstance().getVuserId() + "badge_info_version_local", "");
        badgeRequest.setType(badgeType);
        badgeRequest.requestBadgeInfo(local_version);
    }

    public synchronized static BadgeManager getInstance() {
        if (instance == null)
            instance = new BadgeManager();
        return instance;
    }

    @Override
    public void onResult(DataLoader loader, int ret, boolean isRefresh, Object rootObj) {
        if (rootObj instanceof MKGetBadgeInfoResponse) {
            MKGetBadgeInfoResponse badgeResponse = (MKGetBadgeInfoResponse) rootObj;
            String local_version = AppUtils.getString(LoginManager.getInstance().getVuserId() + "badge_info_version_local", "");
            String remote_version = badgeResponse.version;
            AppUtils.putString(LoginManager.getInstance().getVuserId() + "badge_info_version_remote", remote_version);
            // Any difference counts as news, including an empty local version against a non-empty
            // remote one; the local version is never written here.
            boolean hasNews = !local_version.equals(remote_version);
            listener.onBadgeUpdate(hasNews, badgeType, badgeResponse.badgeCount);
            // Only type 0 with news raises the loading flag; clearing it is left to callers of
            // setLoading.
            if (hasNews && badgeType == 0) {
                setLoading(true);
            }
        }
    }

    public void setListener(OnBadgeUpdateListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public interface OnBadgeUpdateListener {
        public void onBadgeUpdate(boolean hasNews, int type, int count);
    }
}
