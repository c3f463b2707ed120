// Stand-in for the OMG device-id SDK: told of parameters the SDK refuses.
package com.tencent.omgid.exception;

public interface OmgIdErrorListener {
    void onError(IllegalParamException e);
}
