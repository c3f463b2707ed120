package com.tencent.ads.view;

/** Stand-in for the closed ad SDK (com.tencent.ads): why no ad came. */
public class ErrorCode {
    private final int code;
    private final String msg;

    public ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
