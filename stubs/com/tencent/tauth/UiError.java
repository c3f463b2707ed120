// Stand-in for QQ connect (com.tencent.tauth): an error code (a) and message (b).
package com.tencent.tauth;

public class UiError {
    public int a;
    public String b;

    public UiError(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
