/*
 * Answers a batch feed request with an error code, an error message and a map from string key to
 * LHFeedDetail. Tags 0 and 1 are required on read. The map under tag 2 is optional and is written
 * only when non-null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class LHGetMsgBatchResponse extends JceStruct {
    static Map<String, LHFeedDetail> cache_feedInfos = new HashMap();
    public int errCode = 0;
    public Map<String, LHFeedDetail> feedInfos = null;
    public String errMsg = "";

    static {
        // The one sample entry gives the reader the key type (String) and the value type
        // (LHFeedDetail) for decoding tag 2.
        cache_feedInfos.put("", new LHFeedDetail());
    }

    public LHGetMsgBatchResponse() {
    }

    /**
     * Parameter order follows tags 0 to 2.
     */
    public LHGetMsgBatchResponse(int errCode, String errMsg, Map<String, LHFeedDetail> feedInfos) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.feedInfos = feedInfos;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.errCode, 0);
        _os.write(this.errMsg, 1);
        if (this.feedInfos != null) {
            _os.write(this.feedInfos, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.errCode = _is.read(this.errCode, 0, true);
        this.errMsg = _is.readString(1, true);
        this.feedInfos = (Map) _is.read(cache_feedInfos, 2, false);
    }
}
