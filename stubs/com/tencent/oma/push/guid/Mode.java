// Stand-in for the OMA GUID SDK: the running mode.
package com.tencent.oma.push.guid;

public enum Mode {
    NORMAL
}
