package com.tencent.qqlive.route;

public final class ErrorCodes {
    // errors raised by the connection itself (malformed url, connect, timeout, socket, io, unknown)
    public static boolean isNetworkError(int errCode) {
        return errCode == -820 || errCode == -821 ||
                errCode == -822 || errCode == -824 ||
                errCode == -823 || errCode == -825 ||
                errCode == -826 || errCode == -827;
    }

    // empty or text response, or an HTTP status in 300..599
    public static boolean isFatalError(int errCode) {
        return errCode == -840 ||
                errCode == -803 || (errCode >= 300 && errCode < 600);
    }
}
