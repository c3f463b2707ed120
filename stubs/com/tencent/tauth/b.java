// Stand-in for QQ connect (com.tencent.tauth) under the short names the login side uses: the result listener
// (a(Object) complete, a(d) error, b() cancel).
package com.tencent.tauth;

public interface b {
    void a(Object response);

    void a(d error);

    void b();
}
