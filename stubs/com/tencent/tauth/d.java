// Stand-in for QQ connect (com.tencent.tauth) under the short names the login side uses: an error code (a) and message (b).
package com.tencent.tauth;

public class d {
    public int a;
    public String b;

    public d(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
