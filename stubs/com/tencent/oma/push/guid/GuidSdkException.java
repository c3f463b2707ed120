// Stand-in for the OMA GUID SDK: a failure of the GUID service.
package com.tencent.oma.push.guid;

public class GuidSdkException extends Exception {
    public GuidSdkException(String message) {
        super(message);
    }
}
