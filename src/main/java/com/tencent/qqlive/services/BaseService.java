package com.tencent.qqlive.services;

import android.app.Service;

/**
 * Base of the app's own services (DownloadService): a plain started and bound Service.
 */
public abstract class BaseService extends Service {
}
