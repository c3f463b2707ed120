/*
 * Requests template lines for a data key and turns them into view items kept in a list that
 * getLines hands out. onResult checks the transport result, the response's own errCode and an
 * empty data list in turn, refills the list only when all pass, and then passes the possibly
 * replaced error code to the inherited handling.
 */
package com.tencent.moka.model;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.onaview.ONAViewTools.ViewItem;
import com.tencent.moka.protocol.jce.GetNewLineRequest;
import com.tencent.moka.protocol.jce.GetNewLineResponse;
import com.tencent.moka.protocol.jce.TempletLine;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class NewLineTask extends CancellableLoader<GetNewLineResponse>
{
    private String dataKey;

    private ArrayList<ViewItem> lines = new ArrayList<ViewItem>();
    
    public void setDataKey(String dataKey)
    {
        this.dataKey = dataKey;
    }

    @Override
    protected int getRequestId()
    {
        // 创建请求
        GetNewLineRequest request = new GetNewLineRequest();
        request.dataKey = dataKey;
        
        int requestId = ProtocolManager.nextRequestId();
        return ProtocolManager.getInstance().sendRequest(requestId, request, this);
    }
    
    @Override
    public void onResult(int reqId, int errCode, JceStruct request, JceStruct response)
    {
        // do/while(false) acts as a breakable block: each break skips the rebuild but still
        // reaches super.onResult.
        do
        {
            if(errCode != 0) break;
            
            if(response != null)
            {
                GetNewLineResponse lineResponse = (GetNewLineResponse) response;
                if(lineResponse.errCode != 0)
                {
                    errCode = lineResponse.errCode;
                    break;
                }
                if(AppUtils.isEmpty(lineResponse.data))
                {
                    // An empty data list is reported as -1 and the previous lines are kept.
                    errCode = -1;
                    break;
                }
                
                lines.clear();
                for(TempletLine line : lineResponse.data)
                {
                    ViewItem item = ONAViewTools.buildViewItem(line);
                    // Lines that buildViewItem cannot convert are dropped, so the list can be
                    // shorter than data.
                    if(item != null)
                    {
                        lines.add(item);
                    }
                }
            }
        } while(false);
        super.onResult(reqId, errCode, request, response);
    }

    /**
     * Returns the same list instance that onResult clears and refills, not a copy.
     */
    public synchronized ArrayList<ViewItem> getLines()
    {
        return lines;
    }
}
