/*
 * Configures the route layer and builds the request head attached to outgoing requests. init sets
 * up RouteManager and registers a RouteBridge handler whose callbacks supply request heads, a
 * session id taken from the QQ uin, and response error mapping through CodecSupportChecker. Each
 * head carries the GUID from GuidManager, a QUA block of device and app details, the current login
 * tokens and the auto flag passed in by the caller.
 */
package com.tencent.moka.component.route;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.GuidManager;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.config.ChannelConfig;
import com.tencent.moka.protocol.jce.QQVideoJCECmd;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.DeviceInfo;
import com.tencent.qqlive.modules.login.account.QQUserAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;
import com.tencent.qqlive.network.RouteBridge;
import com.tencent.qqlive.route.NetworkStat;
import com.tencent.qqlive.route.ProtocolPackage;
import com.tencent.qqlive.route.RouteManager;
import com.tencent.qqlive.route.jce.BucketConfig;
import com.tencent.qqlive.route.jce.ExtentData;
import com.tencent.qqlive.route.jce.LogReport;
import com.tencent.qqlive.route.jce.LoginToken;
import com.tencent.qqlive.route.jce.QUA;
import com.tencent.qqlive.route.jce.RequestHead;
import com.tencent.qqlive.route.jce.ResponseHead;
import com.tencent.qqlive.utils.NetworkState;

import java.util.ArrayList;

public class RouteConfigurator {

    public static void init() {
        RouteManager.configure("", "", true);

        // The handler's buildRequestHead delegates to the public static method, so heads built by
        // RouteBridge and by direct callers are identical.
        RouteBridge.init(MokaApplication.getInstance(), QQVideoJCECmd.class, new RouteBridge.RouteHandler() {
            @Override
            public RequestHead buildRequestHead(int cmd, int requestId, int autoType) {
                return RouteConfigurator.buildRequestHead(cmd, requestId, autoType);
            }

            @Override
            public long getSessionId() {
                // Stays 0 when the uin is empty or contains non-digit characters; an all-digit uin
                // too large for a long, such as twenty nines, throws NumberFormatException and
                // also leaves 0.
                long uin = 0;
                String qqUin = LoginManager.getInstance().getQQUin();
                if (!TextUtils.isEmpty(qqUin) && TextUtils.isDigitsOnly(qqUin)) {
                    try {
                        uin = Long.parseLong(qqUin);
                    } catch (NumberFormatException e) {
                        //ignore
                    }
                }
                return uin;
            }

            @Override
            public int handleResponse(int requestId, int retCode, Throwable t, NetworkStat networkStat, JceStruct req, ResponseHead responseHead, JceStruct resp) {
                // The mapped code is reported along with the raw retCode and network stats, and is
                // then returned to RouteBridge as the result.
                int errCode = CodecSupportChecker.mapErrorCode(retCode);
                CodecSupportChecker.reportResult(networkStat, requestId, retCode, t, errCode, resp, req);
                return errCode;
            }
        });
    }

    public static RequestHead buildRequestHead(int cmdId, int requestId, int autoType) {
        RequestHead header = new RequestHead();
        header.requestId = requestId;
        header.cmdId = cmdId;
        header.appId = String.valueOf(1200001);
        // While no GUID is cached, getGuid calls the content provider under its lock, so building
        // a head can wait on that call.
        header.guid = GuidManager.getInstance().getGuid();
        header.qua = buildQua();
        header.token = buildLoginTokens();
        header.logReport = buildLogReport(autoType);
        header.oemPlatform = 0;
        return header;
    }

    private static QUA buildQua() {
        QUA qua = new QUA();
        qua.platformVersion = DeviceInfo.DEVICE_MODEL_INFO;
        // Width takes the smaller screen dimension and height the larger one, so the values are
        // the same in portrait and landscape.
        qua.screenWidth = DeviceInfo.getScreenMinPx();
        qua.screenHeight = DeviceInfo.getScreenMaxPx();
        qua.versionCode = AppUtils.getVersionCode();
        // versionName is fixed here, while versionCode is read from AppUtils at run time.
        qua.versionName = "1.2.0.180";
        qua.platform = 3;
        qua.markerId = 1;
        qua.networkMode = getNetworkMode();
        qua.imei = DeviceInfo.getImei();
        qua.imsi = DeviceInfo.getSubscriberId();
        qua.densityDpi = DeviceInfo.getDensityDpi();
        qua.channelId = String.valueOf(ChannelConfig.getInstance().getChannel());
        qua.omgId = DeviceInfo.getOmgId();
        qua.extentData = buildExtentData();
        qua.deviceId = DeviceInfo.getAndroidId();
        qua.deviceModel = DeviceInfo.getModel();
        // 2 marks a tablet and 1 marks anything else.
        qua.deviceType = DeviceInfo.isTablet() ? 2 : 1;
        qua.mac = DeviceInfo.getMacAddress();
        return qua;
    }

    private static ExtentData buildExtentData() {
        ExtentData extData = new ExtentData();
        applyBucketConfig(extData.bucketInfo);
        return extData;
    }

    @SuppressWarnings({"EmptyMethod", "UnusedParameters"})
    private static void applyBucketConfig(BucketConfig bc) {
    }

    private static LogReport buildLogReport(int autoType) {
        LogReport logReport = new LogReport();
        // autoType is passed through unchanged from the caller of buildRequestHead.
        logReport.isAuto = autoType;
        return logReport;
    }

    /**
     * Adds tokens in a fixed order: WeChat, then the vuser session, then the QQ skey and lskey.
     * This gives up to four entries, or an empty list when no login is active. The WeChat token is
     * marked main only when the major login type is 1, and the QQ tokens only when it is 2; the
     * session token is never main.
     */
    private static ArrayList<LoginToken> buildLoginTokens() {
        ArrayList<LoginToken> tokens = new ArrayList<>();

        if (LoginManager.getInstance().isWXLogined()) {
            WXUserAccount wxUserAccount = LoginManager.getInstance().getWXLoginInfo();
            if (wxUserAccount != null) {
                String wxUin = wxUserAccount.getOpenId();
                String wxToken = wxUserAccount.getAccessToken();
                // A WeChat token is added only when both the openId and the access token are
                // non-empty.
                if (!TextUtils.isEmpty(wxUin) && !TextUtils.isEmpty(wxToken)) {
                    LoginToken token = new LoginToken();
                    token.TokenAppID = "YOUR_WX_APP_ID";
                    token.TokenKeyType = ProtocolPackage.TokenKeyType_WX;
                    token.TokenUin = wxUin;
                    // String.getBytes() encodes with the platform default charset; the same holds
                    // for every token value below.
                    token.TokenValue = wxToken.getBytes();
                    token.IsMainLogin = LoginManager.getInstance().getMajorLoginType() == 1;
                    tokens.add(token);
                }
            }
        }

        if (LoginManager.getInstance().isLogined()) {
            LoginToken vuserIdSessionToken = new LoginToken();
            vuserIdSessionToken.TokenAppID = "YOUR_QQ_APP_ID";
            vuserIdSessionToken.TokenKeyType = ProtocolPackage.TokenKeyType_Circle;
            vuserIdSessionToken.TokenUin = LoginManager.getInstance().getVuserId();
            vuserIdSessionToken.TokenValue = LoginManager.getInstance().getVsession().getBytes();
            vuserIdSessionToken.IsMainLogin = false;
            tokens.add(vuserIdSessionToken);
        }

        if (LoginManager.getInstance().isQQLogined()) {
            QQUserAccount qqUserAccount = LoginManager.getInstance().getQQLoginInfo();
            if (null != qqUserAccount) {
                String token = null;
                String uin = qqUserAccount.getUin();
                token = qqUserAccount.getSKey();
                // The skey and lskey are checked separately, so either can be sent without the
                // other; the uin itself is not checked.
                if (!TextUtils.isEmpty(token)) {
                    LoginToken sKeyToken = new LoginToken();
                    sKeyToken.TokenAppID = "YOUR_QQ_APP_ID";
                    sKeyToken.TokenKeyType = ProtocolPackage.TokenKeyType_SKEY;
                    sKeyToken.TokenUin = uin;
                    sKeyToken.TokenValue = token.getBytes();
                    sKeyToken.IsMainLogin = LoginManager.getInstance().getMajorLoginType() == 2;
                    tokens.add(sKeyToken);
                }

                token = qqUserAccount.getLsKey();
                if (!TextUtils.isEmpty(token)) {
                    LoginToken lsKeyToken = new LoginToken();
                    lsKeyToken.TokenAppID = "YOUR_QQ_APP_ID";
                    lsKeyToken.TokenKeyType = ProtocolPackage.TokenKeyType_LSKEY;
                    lsKeyToken.TokenUin = uin;
                    lsKeyToken.TokenValue = token.getBytes();
                    lsKeyToken.IsMainLogin = LoginManager.getInstance().getMajorLoginType() == 2;
                    tokens.add(lsKeyToken);
                }
            }
        }

        return tokens;
    }

    private static int getNetworkMode() {
        // Wi-Fi is tested first, so it yields 3 even if the mobile check would also pass; with
        // neither connection the result is 4.
        if (NetworkState.isWifi()) {
            return 3;
        } else {
            if (NetworkState.isMobile()) {
                return 6;
            } else {
                return 4;
            }
        }
    }
}
