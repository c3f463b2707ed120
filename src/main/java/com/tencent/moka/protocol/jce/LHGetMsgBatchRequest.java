/*
 * Requests several feeds at once by sending a list of feed id strings under tag 0, which readFrom
 * treats as required and writeTo writes without a null check.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LHGetMsgBatchRequest extends JceStruct {
    static ArrayList<String> cache_feedIds = new ArrayList();
    public ArrayList<String> feedIds = null;

    static {
        // The one sample element tells the reader that list entries decode as strings.
        cache_feedIds.add("");
    }

    public LHGetMsgBatchRequest() {
    }

    public LHGetMsgBatchRequest(ArrayList<String> feedIds) {
        this.feedIds = feedIds;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.feedIds, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.feedIds = (ArrayList) _is.read(cache_feedIds, 0, true);
    }
}
