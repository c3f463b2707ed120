/*
 * A bound service whose lifecycle drives the LoginServiceImpl singleton. onCreate fetches it and
 * starts it, and onDestroy calls onDestroy2 on it. Each bind or rebind calls
 * refreshLoginIfFailed3. Clients get the registration binder, and their register and unregister
 * calls are forwarded to the same instance.
 */
package com.tencent.qqlive.modules.login.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import com.tencent.qqlive.modules.login.LoginLog;

public class LoginService extends Service {

	/**
	 * The stub's methods read loginManager when they are called, and onCreate has already set it,
	 * since Android creates a service before delivering onBind.
	 */
	private ILoginServiceAidl.AidlStub binder = new ILoginServiceAidl.AidlStub() {

        @Override
        public void registerCallback(ILoginServiceCallback callback) throws RemoteException {
            loginManager.registerCallback2(callback);
        }

        @Override
        public void unregisterCallback(ILoginServiceCallback callback) throws RemoteException {
            loginManager.unregisterCallback2(callback);
        }
    };

    private LoginServiceImpl loginManager;

    public LoginService()
	{
        LoginLog.info("LoginService", "LoginService()");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
        LoginLog.logFormatted("LoginService", "onBind(intent=%s)", intent);
        // onBind runs only for the first bind with a given intent, and later clients reuse the
        // binder returned here.
        loginManager.refreshLoginIfFailed3();

        return binder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
        LoginLog.logFormatted("LoginService", "onUnbind(intent=%s)", intent);
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound, so the refresh runs on those binds too.
        return true;
    }

	@Override
	public void onRebind(Intent intent)
	{
        LoginLog.logFormatted("LoginService", "onRebind(intent=%s)", intent);

        loginManager.refreshLoginIfFailed3();
	}

	@Override
	public void onCreate()
	{
	    LoginLog.logFormatted("LoginService", "onCreate()");
	    super.onCreate();

	    // Must be set here, because onBind, onRebind and the stub's methods all use loginManager.
	    loginManager = LoginServiceImpl.getInstance(getApplicationContext());
	    loginManager.onStart();
	}

	@Override
	public void onDestroy()
	{
        super.onDestroy();

        loginManager.onDestroy2();

        LoginLog.logFormatted("LoginService", "onDestroy()");
	}
}
