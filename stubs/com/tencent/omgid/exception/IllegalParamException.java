// Stand-in for the OMG device-id SDK: a refused parameter, with its error code.
package com.tencent.omgid.exception;

public class IllegalParamException extends Exception {
    private final int errorCode;

    public IllegalParamException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
