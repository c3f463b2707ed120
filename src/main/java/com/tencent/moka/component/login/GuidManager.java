/*
 * Keeps one process-wide GUID, fetched from the GUIDProvider content provider and falling back to
 * the Android ID when the provider yields nothing. Both getters share the cached guid field and
 * lock on the instance. Each getter queries the provider again while the cache is blank or still
 * equals the Android ID. An observer on the same URI refreshes the crash reporter's user id when
 * the provider signals a change.
 */
package com.tencent.moka.component.login;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Bundle;

import com.tencent.moka.base.CrashHelper;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.DeviceInfo;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.services.guid.GUIDProvider;

public class GuidManager {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile GuidManager instance;

    private String guid = "";
    private ContentResolver contentResolver;

    public static GuidManager getInstance() {
        if (null == instance) {
            synchronized (GuidManager.class) {
                if (null == instance) {
                    instance = new GuidManager();
                }
            }
        }
        return instance;
    }

    private GuidManager() {
        contentResolver = MokaApplication.getInstance().getContentResolver();
        // guidObserver is set by a field initializer, so it is already assigned when the
        // constructor body registers it.
        contentResolver.registerContentObserver(GUIDProvider.getGuidUri(), false, guidObserver);
    }

    public String getGuid() {
        synchronized (this) {
            String androidId = DeviceInfo.getAndroidId();
            //可能出现getGuid 返回AndroidId的情况
            if (AppUtils.isBlank(guid) || guid.equals(androidId)) {
                try {
                    Bundle info = contentResolver.call(GUIDProvider.getGuidUri(), "getGuid", null, null);
                    if (info != null) {
                        guid = info.getString("guid");
                    }
                    if (AppUtils.isBlank(guid)) {
                        guid = androidId;
                    }
                } catch (Exception e) {
                    MokaLog.logException("GUIDManager", e);
                }
                MokaLog.logFormat("GUIDManager", "getGUID:", guid);
            }
            return guid;
        }
    }

    public String getCacheGuid() {
        synchronized (this) {
            String androidId = DeviceInfo.getAndroidId();
            //可能出现getGuid 返回AndroidId的情况
            if (AppUtils.isBlank(guid) || guid.equals(androidId)) {
                try {
                    Bundle info = contentResolver.call(GUIDProvider.getGuidUri(), "getCacheGuid", null, null);
                    if (info != null) {
                        guid = info.getString("guid");
                    }
                    if (AppUtils.isBlank(guid)) {
                        guid = androidId;
                    }
                } catch (Exception e) {
                    MokaLog.logException("GUIDManager", e);
                }
                MokaLog.logFormat("GUIDManager", "getCacheGUID:", guid);
            }
            return guid;
        }
    }

    /**
     * Built with no Handler; it only logs and updates the crash user id and does not touch the
     * cached guid.
     */
    private ContentObserver guidObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            MokaLog.logFormat("GUIDManager", "mGuidObserver.onChange, selfChange = ", selfChange);
            CrashHelper.setCrashUserId(MokaApplication.getInstance());
        }
    };
}
