// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had: the self-update SDK's check, whether the store offers a newer version of the app installed (its package and version code).
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckSelfUpdateRequest extends JceStruct {
    public String packageName = "";
    public int versionCode = 0;

    public CheckSelfUpdateRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.packageName != null) {
            _os.write(this.packageName, 0);
        }
        _os.write(this.versionCode, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.packageName = _is.readString(0, false);
        this.versionCode = _is.read(this.versionCode, 1, false);
    }
}
