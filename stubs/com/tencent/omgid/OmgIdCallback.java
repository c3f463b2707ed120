// Stand-in for the OMG device-id SDK: the result of a fetch (code 0 = success).
package com.tencent.omgid;

public interface OmgIdCallback {
    void onResult(int code, String omgId, String sessionId);
}
