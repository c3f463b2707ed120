// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had: the configs asked for; ret 0 is success.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

public final class GetConfigResponse extends JceStruct {
    static ArrayList<ConfigItem> cache_settingList = new ArrayList<>();

    static {
        cache_settingList.add(new ConfigItem());
    }

    public int ret = 0;
    public ArrayList<ConfigItem> settingList = null;

    public GetConfigResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
        if (this.settingList != null) {
            _os.write(this.settingList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.ret = _is.read(this.ret, 0, false);
        this.settingList = (ArrayList<ConfigItem>) _is.read(cache_settingList, 1, false);
    }
}
