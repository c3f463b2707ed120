/*
 * Holds the logged-in user's profile as the cached GetUserProfileResponse of a CancellableLoader,
 * shared as one lazily created instance. It reloads on every return to the foreground and after a
 * successful user-initiated login. Each load sends a fresh empty GetUserProfileRequest with this
 * object as listener. The synchronized accessors read the cached response; getCurrentUserProfile
 * also drops a profile whose userId doesn't match LoginManager's current id, so the nick and head
 * helpers then fall back to empty strings.
 */
package com.tencent.moka.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.base.AppForegroundMonitor;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.GetUserProfileRequest;
import com.tencent.moka.protocol.jce.GetUserProfileResponse;
import com.tencent.moka.protocol.jce.LHUserProfile;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.route.ProtocolManager;

/**
 * 全局用户资料model,一般来说全局只需要一个这样的对象就足够了
 */
public class GlobalUserProfileModel extends CancellableLoader<GetUserProfileResponse> implements AppForegroundMonitor.ForegroundListener, LoginManager.LoginStateListener {

    /**
     * 得到当前登录用户的资料（必须同步加锁，否则会导致竞态条件）
     */
    public synchronized LHUserProfile getCurrentUserProfile() {
        LHUserProfile userProfile = null;
        GetUserProfileResponse rsp = getCachedData();
        if (rsp != null && rsp.userProfile != null) {
            userProfile = cachedData.userProfile;
            // userId is compared as text; e.g. userId 123 matches only when getVuserId() returns
            // "123", and a null id never matches.
            boolean valid = TextUtils.equals(String.valueOf(userProfile.userId), LoginManager.getInstance().getVuserId());
            if (!valid) { // 如果cache中的用户与当前登录用户id不相符，则该缓存被认为是无效的
                userProfile = null;
            }
        }
        return userProfile;
    }

    /**
     * 获取用户资料中的发布限制时间
     * @return 上传操作限制时间，没有资料时返回-1
     */
    public synchronized long getPublishLimitTime() {
        // No user-id check is done here, unlike getCurrentUserProfile.
        long publishLimitTime = -1;
        GetUserProfileResponse rsp = getCachedData();
        if (rsp != null && rsp.userProfile != null) {
            publishLimitTime = rsp.userProfile.publishLimitTime;
        }
        return publishLimitTime;
    }

    /**
     * 返回用户资料里面的userGroup
     */
    public synchronized long getUserGroup() {
        // 0 is returned when no response or no profile is cached.
        long ret = 0;
        GetUserProfileResponse rsp = getCachedData();
        if (rsp != null && rsp.userProfile != null) {
            ret = rsp.userProfile.userGroup;
        }
        return ret;
    }

    @NonNull
    public UserInfo getUserInfo() {
        // Goes through getCurrentUserProfile, so a cached profile of another account yields empty
        // nick and head.
        LHUserProfile profile = getCurrentUserProfile();

        UserInfo info = new UserInfo();
        info.nick = resolveNick(profile);
        info.head = resolveHead(profile);

        return info;
    }

    @NonNull
    public String getNick() {
        LHUserProfile profile = getCurrentUserProfile();
        return resolveNick(profile);
    }

    private String resolveNick(LHUserProfile profile) {
        String nick = profile == null ? null : profile.nick;
        // A null profile and a null nick both end up as the default "", which backs the @NonNull
        // return of getNick and getUserInfo.
        return AppUtils.getStringOrDefault(nick, "");
    }

    private String resolveHead(LHUserProfile profile) {
        String head = profile == null ? null : profile.head;
        return AppUtils.getStringOrDefault(head, "");
    }

    @Override
    protected int getRequestId() {
        int requestId = ProtocolManager.nextRequestId();
        // A new request with no fields set is sent on each load.
        return ProtocolManager.getInstance().sendRequest(requestId, new GetUserProfileRequest(), this);
    }

    private static class SingletonHolder {
        private static final GlobalUserProfileModel instance = new GlobalUserProfileModel();

        static {
            // Runs once, during the class initialization triggered by the first getInstance call,
            // so both registrations happen a single time and only after the instance exists.
            AppForegroundMonitor.addListener(instance);
            LoginManager.getInstance().addListener(instance);
        }
    }

    public static GlobalUserProfileModel getInstance() {
        return SingletonHolder.instance;
    }

    private GlobalUserProfileModel() {
        // 为了防止外部创建多个对象发生单例失效
    }

    public static class UserInfo {
        public String nick;
        public String head;
    }

    @Override
    public void onForeground() {
        // 每次进入前台都要重新加载个人资料
        loadCacheAsync();
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onLoginCancel(boolean isByUser, int from) {
    }

    @Override
    public void onLoginFinish(boolean isByUser, int from, int resultCode, String message) {
        // 成功登录后拉取用户资料
        if (isByUser && resultCode == 0) {
            // Only logins with isByUser true and result code 0 trigger a reload.
            loadCacheAsync();
        }
    }

    @Override
    public void onLogoutFinish(boolean isByUser, int from, int notifyState) {
    }

    @Override
    public void onResult(int requestId, int errorCode, JceStruct request, JceStruct response) {
        // The parent's handling runs first; the rest only builds a log line.
        super.onResult(requestId, errorCode, request, response);

        StringBuilder sb = new StringBuilder();
        sb.append("onProtocolRequestFinish: errorCode = ").append(errorCode);
        if (response instanceof GetUserProfileResponse) {
            appendProfileInfo(sb, (GetUserProfileResponse) response);
        } else {
            sb.append(", response is invalid");
        }
        MokaLog.info("GlobalUserProfileModel", sb.toString());
    }

    private void appendProfileInfo(StringBuilder sb, GetUserProfileResponse rsp) {
        sb.append(", response.errCode = ").append(rsp.errCode);
        sb.append(", response.errMsg = ").append(rsp.errMsg);
        // Without a profile the log line ends after errCode and errMsg.
        if (rsp.userProfile == null) {
            return;
        }
        sb.append(", response.userId = ").append(rsp.userProfile.userId);
        sb.append(", response.head = ").append(rsp.userProfile.head);
        sb.append(", response.nick = ").append(rsp.userProfile.nick);
        sb.append(", response.publishLimitTime = ").append(rsp.userProfile.publishLimitTime);
    }
}
