package com.tencent.qqlive.modules.login;

import com.tencent.qqlive.modules.login.account.BaseAccount;

/**
 * requestLogout takes (majorLoginType, type, account, callback) but requestLoginWithCode takes (type,
 * account, from, callback); keep the order straight when calling.
 */
public interface LoginAction {

    public interface LoginCompletionCallback {
        public void onComplete(int resultCode, BaseAccount account);
    }
    
    public int requestLogout(int majorLoginType, int type, BaseAccount account, LoginCompletionCallback callback);
    
    public int requestLoginWithCode(int type, BaseAccount account, int from, LoginCompletionCallback callback);

    public int requestLoginSimple(int type, BaseAccount account, LoginCompletionCallback callback);

    public void cancelRequest(int type, int requestId);

}
