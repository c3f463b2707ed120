// Stand-in for the app-store download SDK's manager (com.tencent.tmdownloader), which can't be had:
// hands out one TMAssistantDownloadClient per client name.
package com.tencent.tmdownloader;

import android.content.Context;

import com.tencent.tmassistantbase.common.download.TMAssistantDownloadClient;
import com.tencent.tmassistantbase.util.ContextHolder;

import java.util.HashMap;
import java.util.Map;

public class TMAssistantDownloadManager {
    private static TMAssistantDownloadManager instance;
    private final Context context;
    private final Map<String, TMAssistantDownloadClient> clients = new HashMap<>();

    private TMAssistantDownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized TMAssistantDownloadManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new TMAssistantDownloadManager(app);
            ContextHolder.getInstance().setContext(app);
        }
        return instance;
    }

    public synchronized TMAssistantDownloadClient getDownloadSDKClient(String clientKey) {
        TMAssistantDownloadClient client = clients.get(clientKey);
        if (client == null) {
            client = new TMAssistantDownloadClient(context, clientKey);
            clients.put(clientKey, client);
        }
        return client;
    }

    public synchronized void releaseDownloadSDKClient(String clientKey) {
        clients.remove(clientKey);
    }
}
