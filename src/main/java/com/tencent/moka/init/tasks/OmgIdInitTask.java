/*
 * Startup task that registers the device with the OmgId SDK and stores the ID it hands back.
 * initOmgId is public and static, so callers can run it without a task instance. It builds the
 * manager from the app's stat mid, GUID and login IDs, sets a global error listener that reports
 * failures as an event, and then fetches the ID through a callback.
 */
package com.tencent.moka.init.tasks;

import android.text.TextUtils;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.GuidManager;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.init.InitTask;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.DeviceInfo;
import com.tencent.odk.StatConfig;
import com.tencent.omgid.OmgIdCallback;
import com.tencent.omgid.OmgIdManager;
import com.tencent.omgid.exception.IllegalParamException;
import com.tencent.omgid.exception.OmgIdErrorListener;

public class OmgIdInitTask extends InitTask {
    public OmgIdInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        initOmgId();
    }

    public static void initOmgId() {
        final MokaApplication mokaApplication = MokaApplication.getInstance();
        // Passes a fixed numeric ID as a string, plus the stat mid, GUID, QQ uin and WeChat open
        // ID as LoginManager holds them at this moment.
        OmgIdManager omgIdManager = OmgIdManager
                .getInstance(mokaApplication, String.valueOf(1134692315),
                        StatConfig.getMid(mokaApplication),
                        GuidManager.getInstance().getGuid(),
                        LoginManager.getInstance().getQQUin(),
                        LoginManager.getInstance().getWXOpenId());

        //设置OmgId错误处理器
        OmgIdManager.setErrorListener(new OmgIdErrorListener() {
            @Override public void onError(IllegalParamException e) {
                // The error code is sent as text, for example code 5 becomes "5", together with
                // the exception message.
                EventReporter.trackEventWithParams("boss_omgid_error", "err_code", e.getErrorCode() + "",
                        "err_msg", e.getMessage());
            }
        });

        //通过回调获取OmgId
        omgIdManager.fetchOmgId(new OmgIdCallback() {
            @Override
            public void onResult(int code, String message, String sessionId) {
                // Only code 0 updates DeviceInfo; on any other code, or when the ID or session
                // value is empty, the previously stored value is kept.
                if (code == 0) {
                    if (!TextUtils.isEmpty(message)) {
                        DeviceInfo.setOmgId(message);
                    }
                    if (!TextUtils.isEmpty(sessionId)) {
                        DeviceInfo.setSessionTag(sessionId);
                    }
                }
            }
        });
    }
}
