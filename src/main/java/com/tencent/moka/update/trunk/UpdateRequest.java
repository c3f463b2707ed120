/*
 * Builds the AppUpdateRequest that describes this device, the app build, the channel, the user and
 * the last server timestamp, then loads it through CancellableLoader. getRequestId is where the
 * prepared request is sent through ProtocolManager, and TrunkUpdateStrategy handles the response
 * in its onResult.
 */
package com.tencent.moka.update.trunk;

import com.tencent.moka.component.login.GuidManager;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.config.ChannelConfig;
import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.AppUpdateRequest;
import com.tencent.moka.protocol.jce.AppUpdateResponse;
import com.tencent.moka.update.UpdatePrefs;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ServerSwitchManager;
import com.tencent.qqlive.route.ProtocolManager;

/**
 * 用于请求更新的类
 */

public class UpdateRequest extends CancellableLoader<AppUpdateResponse> {
    private AppUpdateRequest request;

    @Override
    protected int getRequestId() {
        // Reads the request field, so sendUpdateRequest must have filled it first, or a null
        // request is passed on.
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    public void sendUpdateRequest(boolean isAuto) {
        request = new AppUpdateRequest();
        // An automatic check is sent as type 1 and a manual one as type 2.
        request.iType = isAuto ? 1 : 2;
        request.iOs = 2;
        request.strOsVersion = android.os.Build.VERSION.SDK;
        request.strDeviceType = android.os.Build.MODEL;
        request.strDeviceId = AppUtils.getAndroidId();
        request.iPlatform = 3;
        request.iAppPlatform = 37;
        request.strAppVersionName = AppUtils.getShortVersion();
        request.iAppVerionBuild = AppUtils.getVersionCode();

        request.strMarketId = String.valueOf(ChannelConfig.getInstance().getChannel());
        request.strQq = LoginManager.getInstance().getQQUin();
        request.strCpu = android.os.Build.CPU_ABI;
        request.strGuid = GuidManager.getInstance().getGuid();

        // Sends back the timestamp saved from an earlier response, or 0 if none has been saved.
        request.lUnixTime = UpdatePrefs.getUpdateUnixTime();
        // Only the debug server type marks the request as internal and adds a fixed origin
        // address.
        if (ServerSwitchManager.getInstance().getServerType() == ServerSwitchManager.SERVER_TYPE_PRO_DEBUG) {
            request.iInnerReq = 1;
            request.strOriIp = "203.0.113.32";
        }

        // Starts loading only after every field of the request has been filled.
        loadCacheAsync();
    }
}
