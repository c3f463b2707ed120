/*
 * Fetches the NAC server list. requestServerList cancels any pending request and sends a fresh
 * NACRequest through ProtocolManager with this as the listener. onResult acts only for the latest
 * id. On success it rebuilds the list from entries with a non-empty ip, then tells the listener
 * the error code.
 */
package com.tencent.qqlive.route;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.route.jce.NACRequest;
import com.tencent.qqlive.route.jce.NACResponse;
import com.tencent.qqlive.route.jce.ServerInfo;

import java.util.ArrayList;

public class ServerListModel implements ProtocolListener {
	
	private ArrayList<ServerInfo> serverList = new ArrayList<ServerInfo>();
	/**
	 * -1 means no request has been sent, so there is nothing to cancel.
	 */
	private int requestId = -1;
	private ServerListListener listener;
	
	public ArrayList<ServerInfo> getServerList() {
		return serverList;
	}
	
	public void requestServerList() {
		if (requestId != -1) {
			ProtocolManager.getInstance().cancelRequest(requestId);
		}
		requestId = ProtocolManager.nextRequestId();
		final NACRequest req = new NACRequest();
		ProtocolManager.getInstance().sendRequest(requestId, req
				, ServerListModel.this);
	}
	
	public void setListener(ServerListListener listener) {
		this.listener = listener;
	}
	
	interface ServerListListener {
		void onFinish(int errorCode);
	}

    @Override
    public void onResult(int cmdId, int errCode, JceStruct jceRequest, JceStruct jceResponse) {
        // Results for an older, superseded id are dropped without notifying the listener.
        if (cmdId == requestId) {
            if (errCode == 0) {
                if (null != jceResponse) {
                    NACResponse resp = (NACResponse) jceResponse;
                    ArrayList<ServerInfo> svlist = resp.serverList;
                    // A nonzero error, null response or null list keeps the previous servers, but
                    // the listener is still called with errCode.
                    if (null != svlist) {
                        // Cleared and refilled in place, so the object from getServerList reflects
                        // the new contents.
                        serverList.clear();
                        int size = svlist.size();
                        for (int i = 0; i < size; i++) {
                            ServerInfo server = svlist.get(i);
                            if (server != null && !TextUtils.isEmpty(server.ip)) {
                                serverList.add(server);
                            }
                        }
                    }
                }
            }
            if (listener != null) {
                listener.onFinish(errCode);
            }
            RouteLog.log("NACServerInfoModel", "onProtocolRequestFinish errorCode:" + errCode);
        }
    }
}
