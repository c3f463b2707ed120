/*
 * Keeps an in-memory map from user id to relation item for the logged-in user and tells registered
 * listeners when it changes. The full list is fetched page by page through one pending list
 * request, started by init, foregrounding, network callbacks, login, or isFromMe whenever it is
 * not yet synced; uploads of a single relation run alongside and merge the server's updated items.
 * Logout cancels the pending fetch and clears all state, and results for requests no longer
 * tracked are dropped without notifying. Map access and request bookkeeping happen under the
 * instance lock, and listeners are notified outside it.
 */
package com.tencent.moka.model;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.base.AppForegroundMonitor;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.protocol.jce.MKRelationItem;
import com.tencent.moka.protocol.jce.MKRelationListRequest;
import com.tencent.moka.protocol.jce.MKRelationListResponse;
import com.tencent.moka.protocol.jce.MKRelationUploadRequest;
import com.tencent.moka.protocol.jce.MKRelationUploadResponse;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;
import com.tencent.qqlive.utils.CallbackList;
import com.tencent.qqlive.utils.NetworkMonitor.NetworkState;
import com.tencent.qqlive.utils.ReceiverRegistry;
import com.tencent.qqlive.utils.StringUtils;

import java.util.ArrayList;

public class RelationManager implements AppForegroundMonitor.ForegroundListener,
        LoginManager.LoginStateListener, ProtocolListener, ReceiverRegistry.Registrable
{
    public interface RelationListener
    {
        void onListChanged(int result);
        
        void onItemChanged(int result, long userId);
    }
    
    // 上传请求记录
    private final LongSparseArray<Object> uploadRequests =
            new LongSparseArray<Object>();
    // 关系链
    private final LongSparseArray<MKRelationItem> relations =
            new LongSparseArray<MKRelationItem>();
    private final CallbackList<RelationListener> listeners =
            new CallbackList<RelationListener>();
    
    /**
     * Guards init so the callbacks are registered once.
     */
    private volatile boolean initialized;
    /**
     * True only after the last page of a list fetch succeeded; cleared on logout.
     */
    private volatile boolean synced;
    /**
     * Id of the list request in flight, or 0 when none; list responses with any other id are
     * ignored.
     */
    private volatile int pendingRequestId;
    
    private RelationManager()
    {
    }
    
    public static RelationManager getInstance()
    {
        return SingletonHolder.instance;
    }
    
    /**
     * Repeated calls do nothing; the first registers callbacks and may start a fetch at once.
     */
    public synchronized void init()
    {
        if (!initialized)
        {
            registerListeners();
            
            initialized = true;
        }
    }
    
    private void registerListeners()
    {
        AppForegroundMonitor.addListener(this);
        ReceiverRegistry.getInstance().addRegistrable(this);
        LoginManager.getInstance().addListener(this);
        
        refreshIfNeeded();
    }
    
    @Override
    public void onForeground()
    {
        refreshIfNeeded();
    }
    
    @Override
    public void onBackground()
    {
    }
    
    /**
     * Both network callbacks retry the fetch, so a sync that failed or never started is attempted
     * again.
     */
    @Override
    public void register(NetworkState networkState)
    {
        refreshIfNeeded();
    }
    
    @Override
    public void unregister(NetworkState networkState)
    {
    }
    
    @Override
    public void registerPair(NetworkState networkState2,
            NetworkState networkState1)
    {
        refreshIfNeeded();
    }
    
    @Override
    public void onLoginFinish(boolean success, int loginType, int result,
            String errMsg)
    {
        if (success && (result == 0))
        {
            synchronized (this)
            {
                // A list request sent before this login is cancelled, and clearing the id lets
                // refreshIfNeeded start a new one; synced is left as it was, so no refetch happens
                // if it is already true.
                if (pendingRequestId > 0)
                {
                    ProtocolManager.getInstance().cancelRequest(pendingRequestId);
                    pendingRequestId = 0;
                }
            }
            
            refreshIfNeeded();
        }
    }
    
    @Override
    public void onLogoutFinish(boolean success, int loginType, int result)
    {
        if (success && (result == 0))
        {
            synchronized (this)
            {
                if (pendingRequestId > 0)
                {
                    ProtocolManager.getInstance().cancelRequest(pendingRequestId);
                    pendingRequestId = 0;
                }
                
                // Clearing uploadRequests means upload results still in flight are later dropped
                // without notifying anyone.
                uploadRequests.clear();
                relations.clear();
                
                synced = false;
            }
        }
    }

    @Override
    public void onLoginCancel(boolean success, int loginType)
    {
    }
    
    private synchronized void fetchRelations(String pageContext)
    {
        // Storing the id here is what lets onResult accept the response and keeps refreshIfNeeded
        // from starting a second fetch.
        pendingRequestId = ProtocolManager.nextRequestId();
        
        MKRelationListRequest request = new MKRelationListRequest();
        request.pageContext = pageContext;
        ProtocolManager.getInstance().sendRequest(
                pendingRequestId, request, this);
    }
    
    private synchronized void refreshIfNeeded()
    {
        // A failed fetch leaves synced false, so the next trigger tries again.
        if (!synced && (pendingRequestId <= 0)
                && LoginManager.getInstance().isLogined())
        {
            fetchRelations(null);
        }
    }
    
    /**
     * 某个用户是否是我添加的
     * 
     * @param userId
     *            用户Id
     */
    public boolean isFromMe(final long userId)
    {
        // Checking may start a fetch; until it completes, unknown users read as not from me.
        refreshIfNeeded();
        
        synchronized (this)
        {
            MKRelationItem item = relations.get(userId);
            return (item != null ? (item.fromMe == 1) : false);
        }
    }
    
    /**
     * 上传关系
     * 
     * @param userId
     * @param fromMe
     */
    public void uploadRelation(long userId, boolean fromMe)
    {
        final MKRelationItem uploadItem = new MKRelationItem();
        uploadItem.userId = userId;
        uploadItem.fromMe = (fromMe ? 1 : 0);
        
        int requestId = ProtocolManager.nextRequestId();
        synchronized (this)
        {
            // The id is recorded as a set entry so onResult can tell a live upload from one
            // cleared by logout.
            uploadRequests.put(requestId, Boolean.TRUE);
        }
        
        MKRelationUploadRequest request = new MKRelationUploadRequest();
        request.uploadList = new ArrayList<MKRelationItem>(1);
        request.uploadList.add(uploadItem);
        ProtocolManager.getInstance().sendRequest(
                requestId, request, this);
    }
    
    @Override
    public void onResult(int requestId, int result,
            JceStruct request, JceStruct response)
    {
        // Uploads and list fetches share this callback and are told apart by request type.
        if (request instanceof MKRelationUploadRequest)
        {
            final MKRelationUploadRequest uploadRequest =
                    (MKRelationUploadRequest) request;
            Object uploadRequest2;
            synchronized (this)
            {
                uploadRequest2 = uploadRequests.get(requestId);
                uploadRequests.remove(requestId);
                
                if (uploadRequest2 != null)
                {
                    if (result == 0)
                    {
                        // A null upload response with transport success keeps result 0 and changes
                        // no entries.
                        MKRelationUploadResponse uploadResponse =
                                (MKRelationUploadResponse) response;
                        if (uploadResponse != null)
                        {
                            result = uploadResponse.errCode;
                            if (result == 0)
                            {
                                if (StringUtils.isNotEmpty(uploadResponse.updateList))
                                {
                                    // Iterating backwards means that when a user id appears twice,
                                    // the earlier entry is put last and wins; e.g. [A fromMe 1, A
                                    // fromMe 0] leaves fromMe 1.
                                    for (int i = uploadResponse.updateList.size() - 1; i >= 0; --i)
                                    {
                                        MKRelationItem item =
                                                uploadResponse.updateList.get(i);
                                        relations.put(item.userId, item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // Listeners hear about a tracked upload even on failure, with the error code and the
            // first uploaded user id.
            if ((uploadRequest2 != null)
                    && StringUtils.isNotEmpty(uploadRequest.uploadList))
            {
                final int itemResult = result;
                listeners.startNotify(new CallbackList.Notifier()
                {
                    @Override
                    public void onNotify(Object listener)
                    {
                        notifyItemChanged((RelationListener) listener);
                    }
                        
                    public void notifyItemChanged(RelationListener listener)
                    {
                        listener.onItemChanged(
                                itemResult,
                                uploadRequest.uploadList.get(0).userId);
                    }
                });
            }
        }
        else if (request instanceof MKRelationListRequest)
        {
            final boolean[] needCallback = { false };
            synchronized (this)
            {
                // Responses to cancelled or superseded list requests fall through here and notify
                // no one.
                if (requestId == pendingRequestId)
                {
                    needCallback[0] = true;
                    
                    pendingRequestId = 0;
                    
                    if (result == 0)
                    {
                        MKRelationListRequest listRequest =
                                (MKRelationListRequest) request;
                        MKRelationListResponse listResponse =
                                (MKRelationListResponse) response;
                        
                        if (listResponse != null)
                        {
                            result = listResponse.errCode;
                            if (result == 0)
                            {
                                if (StringUtils.isNotEmpty(listResponse.updateList))
                                {
                                    // Only the first page, with an empty pageContext, resets the
                                    // map; an empty first page leaves the old entries in place.
                                    if (TextUtils.isEmpty(listRequest.pageContext))
                                    {
                                        relations.clear();
                                    }
                                    
                                    for (int i = listResponse.updateList.size() - 1; i >= 0; --i)
                                    {
                                        MKRelationItem item =
                                                listResponse.updateList.get(i);
                                        relations.put(item.userId, item);
                                    }
                                    
                                    // The next page is requested only if the server returned a
                                    // new, non-empty context, which stops a loop on a repeated
                                    // context; the fetch sets a new pendingRequestId and defers
                                    // the callback to the final page.
                                    if (listResponse.hasNextPage
                                            && StringUtils.isNotEmpty(listResponse.pageContext)
                                            && !TextUtils.equals(listRequest.pageContext, listResponse.pageContext))
                                    {
                                        fetchRelations(listResponse.pageContext);
                                        
                                        needCallback[0] = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            if (needCallback[0])
            {
                // synced is set outside the lock; it is volatile, and it turns true only after the
                // final page succeeds.
                synced = (result == 0);
                
                final int listResult = result;
                listeners.startNotify(new CallbackList.Notifier()
                {
                    @Override
                    public void onNotify(Object listener)
                    {
                        notifyListChanged((RelationListener) listener);
                    }
                        
                    public void notifyListChanged(RelationListener listener)
                    {
                        listener.onListChanged(listResult);
                    }
                });
            }
        }
    }
    
    public void addListener(RelationListener listener)
    {
        listeners.register(listener);
    }
    
    public void removeListener(RelationListener listener)
    {
        listeners.unregister(listener);
    }
    
    /**
     * The instance is created when getInstance first touches this holder class.
     */
    private static class SingletonHolder
    {
        static RelationManager instance = new RelationManager();
    }
    
    /**
     * Empty implementations so a listener can override just the callback it needs.
     */
    public static class RelationListenerAdapter implements RelationListener
    {
        @Override
        public void onListChanged(int result)
        {
        }
        
        @Override
        public void onItemChanged(int result, long userId)
        {
        }
    }
}
