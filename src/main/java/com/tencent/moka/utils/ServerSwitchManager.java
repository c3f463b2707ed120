/*
 * Keeps the app's choice of backend server in a shared preference and applies it to RouteManager's
 * default server. The singleton reads the stored type when it is constructed and then listens for
 * later writes to that key. This way, a type set here or written elsewhere reaches the router.
 * setServerType applies a type first and stores it only when it changed; the listener then sees an
 * unchanged type and does nothing, so no loop forms.
 */
package com.tencent.moka.utils;

import android.content.SharedPreferences;

import com.tencent.qqlive.oneprefs.OnePrefs;
import com.tencent.qqlive.route.RouteManager;

/**
 * 接口开发服务器切换管理类
 */
public class ServerSwitchManager implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final int SERVER_TYPE_DEFAULT = 0;
	public static final int SERVER_TYPE_RD = 1;
	public static final int SERVER_TYPE_PRO_DEBUG = 2;

	private static ServerSwitchManager instance;

	/**
	 * Marked volatile so that a type set on one thread, including by the preference listener, is
	 * seen by getServerType and isDefaultServer on other threads.
	 */
	private volatile int serverType = SERVER_TYPE_DEFAULT;

	private String defaultHost = "preview.server.example:80";
	// The system property "moka.server.backup" points the test server elsewhere, e.g. at a server on this machine.
	private String backupHost = System.getProperty("moka.server.backup", "203.0.113.26:8080");

	private ServerSwitchManager() {
		OnePrefs defaultPrefs = AppUtils.getDefaultPrefs();
		// When no preferences are available, the type stays SERVER_TYPE_DEFAULT and no listener is
		// registered.
		if(defaultPrefs != null){
			final int type = defaultPrefs.getInt("SharedPreferences_ServerSwitchManager", SERVER_TYPE_DEFAULT);
			switchServer2(type);

			//监听key的变化
			defaultPrefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	public static synchronized ServerSwitchManager getInstance() {
		if (instance == null) {
			instance = new ServerSwitchManager();
		}
		return instance;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isDefaultServer() {
		return serverType == SERVER_TYPE_DEFAULT;
	}

	/**
	 * 切换至调试/正式服务器地址
	 */
	private boolean switchServer2(int serverType) {
		// Returns false for the current type, so repeated writes and preference callbacks do not
		// re-apply the same server.
		if (this.serverType != serverType) {
			if (serverType < 0 || serverType > 2) {
				serverType = SERVER_TYPE_DEFAULT;
			}
			MokaLog.logFormat("ServerSwitchManager"
					, "switchServer(newServerType=%d) oldServerType=%d"
					, new Object[]{serverType, this.serverType});

			this.serverType = serverType;
			// RD routes to defaultHost, PRO_DEBUG routes to backupHost, and the default type
			// passes null to clear the override.
			switch (this.serverType) {
				case SERVER_TYPE_RD:
					RouteManager.setDefaultServer(defaultHost);
					break;
				case SERVER_TYPE_PRO_DEBUG:
					RouteManager.setDefaultServer(backupHost);
					break;
				case SERVER_TYPE_DEFAULT:
				default:
					RouteManager.setDefaultServer((String) null);
					break;
			}
			return true;
		}
		return false;
	}

	public void setServerType(final int type) {
		if (switchServer2(type)) {
			try {
				OnePrefs.PrefsEditor edit = AppUtils.getDefaultPrefs().editor();
				edit.setInt("SharedPreferences_ServerSwitchManager", this.serverType);
				edit.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getServerType() {
		return serverType;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if("SharedPreferences_ServerSwitchManager".equals(key)){
			// Falls back to the current type if the key was removed; switchServer2 then ignores it
			// as unchanged.
			final int type = AppUtils.getDefaultPrefs().getInt("SharedPreferences_ServerSwitchManager", serverType);
			switchServer2(type);
		}
	}
}
