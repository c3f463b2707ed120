// Stand-in for wtlogin (oicq.wlogin_sdk): callbacks of WtloginHelper, delivered on the main thread.
package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginListener {
    public void OnException(ErrMsg errMsg, int cmd, WUserSigInfo userSigInfo) {
    }

    public void onQuickLogin(String userAccount, WtloginHelper.QuickLoginParam param, int ret, ErrMsg errMsg) {
    }

    public void OnGetStWithoutPasswd(String userAccount, long dwAppid, long dwSrcAppid, int ret, long dwMainSigMap,
                                     WUserSigInfo userSigInfo, int errType, ErrMsg errMsg) {
    }
}
