/*
 * Feed adapter for a user profile page that remembers the most recently bound UserHeadView. It
 * passes follow and fan counts through that view, and reads the profile itself from the data
 * manager.
 */
package com.tencent.moka.adapter.pager;

import android.content.Context;
import android.view.View;

import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.onaview.local.UserHeadView;
import com.tencent.moka.protocol.jce.LHUserProfile;

public class UserProfilePagerAdapter extends OnaPagerAdapter {

    /**
     * Set on each bind of a UserHeadView; until then, counts read as 0 and writes do nothing.
     */
    private UserHeadView headView;

    public UserProfilePagerAdapter(Context context, long targetUid, int pageType) {
        super(context, targetUid, pageType);
    }

    @Override
    protected void bindOnaView(View itemView, int position, String label) {
        super.bindOnaView(itemView, position, label);
        if (itemView instanceof UserHeadView) {
            headView = (UserHeadView) itemView;
        }
    }

    /**
     * Same lookup as the parent, made public.
     */
    @Override
    public ONAViewTools.ViewItem getOnaItem(int position) {
        return super.getOnaItem(position);
    }

    public LHUserProfile getUserProfile() {
        return dataManager != null ? dataManager.getUserProfile() : null;
    }

    /**
     * True only for a loaded profile with a non-zero userId.
     */
    public boolean hasUser() {
        LHUserProfile userProfile = getUserProfile();
        return userProfile != null && userProfile.userId != 0;
    }

    public long getFollowCount() {
        return headView != null ? headView.getFollow() : 0;
    }

    public long getFansCount() {
        return headView != null ? headView.getFans() : 0;
    }

    public void setFollowCount(long followCount) {
        if (headView != null) {
            headView.setFollowCount(followCount);
        }
    }

    public void setFansCount(long fansCount) {
        if (headView != null) {
            headView.setFansCount(fansCount);
        }
    }

}
