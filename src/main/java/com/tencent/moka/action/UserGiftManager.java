/*
 * Caches the current user's gift count and refreshes it from a GiftExtraInfoModel request for
 * "giveGift". Requests go out on refresh, when the app comes to the foreground, and after a
 * successful automatic login. Each result replaces the count only when it is valid, and is then
 * passed with its type to the GiftCountListener instances. The count is -1 until the first valid
 * result and again after logout, and callers spend it through consumeGift. Construction wires the
 * model and the foreground and login hubs, and it happens once, on the first getInstance.
 */
package com.tencent.moka.action;

import com.tencent.moka.base.AppForegroundMonitor;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.model.GiftExtraInfoModel;
import com.tencent.moka.protocol.jce.MKGetUserExtraInfoResponse;
import com.tencent.moka.protocol.jce.MKUserExtraInfo;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.utils.CallbackList;

public class UserGiftManager implements AppForegroundMonitor.ForegroundListener, LoginManager.LoginStateListener,
        DataLoader.LoadListener<MKGetUserExtraInfoResponse> {
    /**
     * -1 means unknown. Reads and updates go through synchronized methods or blocks, and volatile
     * makes the unlocked reset in onLogoutFinish visible to other threads.
     */
    private volatile long giftCount;
    private GiftExtraInfoModel model;
    private CallbackList<GiftCountListener> listeners;

    private UserGiftManager() {
        giftCount = -1;
        model = new GiftExtraInfoModel();
        model.addListener(this);
        listeners = new CallbackList<>();
        AppForegroundMonitor.addListener(this);
        LoginManager.getInstance().addListener(this);
    }

    public void requestGift(){
        model.fetchExtraInfo("giveGift");
    }

    public synchronized long getGiftCount(){
        return giftCount;
    }

    /**
     * Takes one gift if any remain. It returns false for both 0 and the unknown value -1 and
     * leaves the count unchanged.
     */
    public synchronized boolean consumeGift() {
        if (giftCount <= 0) {
            return false;
        } else {
            giftCount--;
            return true;
        }
    }

    /**
     * Applies a signed change and clamps at 0: from 5, a delta of -8 gives 0; from the unknown -1,
     * a delta of 3 gives 2.
     */
    public synchronized void addGiftCount(long delta){
        giftCount = Math.max(0, giftCount+delta);
    }

    public void addListener(GiftCountListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GiftCountListener listener) {
        listeners.remove(listener);
    }

    public void refresh(){
        requestGift();
    }
    /* 自动管理类实例单例 */

    private static class InstanceHolder {
        private static final UserGiftManager instance = new UserGiftManager();
    }

    public static UserGiftManager getInstance(){
        return InstanceHolder.instance;
    }

    /* 自动管理监听 */

    @Override
    public void onForeground() {
        requestGift();
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onResult(DataLoader loader, final int type, final boolean isSuccess, MKGetUserExtraInfoResponse response) {
        updateGiftCount(type, response);
        notifyGiftCount(type);
    }

    @Override
    public void onLoginFinish(boolean isAuto, int loginType, int errCode, String msg) {
        // Only successful automatic logins trigger a request here.
        if (isAuto && errCode == 0){
            requestGift();
        }
    }

    @Override
    public void onLogoutFinish(boolean isLogin, int loginType, int state) {
        giftCount = -1;
    }

    @Override
    public void onLoginCancel(boolean isAuto, int loginType) {

    }

    private void updateGiftCount(int type, MKGetUserExtraInfoResponse response) {
        // Only a type-0 result with errCode 0 and a "giveGift" entry replaces the count. Any other
        // result keeps the previous value.
        if (type == 0 && response != null && response.errCode == 0 && response.infos != null) {
            MKUserExtraInfo giftInfo = response.infos.get("giveGift");
            if (giftInfo != null) {
                synchronized (this) {
                    giftCount = giftInfo.count;
                }
            }
        }
    }

    /**
     * Listeners are told after every result, with the type passed along so they can tell failed
     * loads from updates.
     */
    private void notifyGiftCount(final int type) {
        listeners.notifyAll(new CallbackList.Notifier<GiftCountListener>() {
            @Override
            public void onNotify(GiftCountListener listener) {
                listener.onGiftCountChanged(type);
            }
        });
    }

    public interface GiftCountListener{
        void onGiftCountChanged(int errType);
    }
}
