// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had: the answer to the self-update check: ret (0 = checked), the update method (0 = none through the store), and where the store app's package is served and its size.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckSelfUpdateResponse extends JceStruct {
    public int ret = 0;
    public int updateMethod = 0;
    public String yybApkUrl = "";
    public long yybApkSize = 0;

    public CheckSelfUpdateResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
        _os.write(this.updateMethod, 1);
        if (this.yybApkUrl != null) {
            _os.write(this.yybApkUrl, 2);
        }
        _os.write(this.yybApkSize, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.ret = _is.read(this.ret, 0, false);
        this.updateMethod = _is.read(this.updateMethod, 1, false);
        this.yybApkUrl = _is.readString(2, false);
        this.yybApkSize = _is.read(this.yybApkSize, 3, false);
    }
}
