// Stand-in for the OMA GUID SDK: receives the GUID ("0" while none is registered).
package com.tencent.oma.push.guid;

public interface GuidListener {
    void onGuid(String guid);
}
