// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had: one config: its type and its JCE bytes.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ConfigItem extends JceStruct {
    static byte[] cache_configuration = new byte[]{0};

    public int type = 0;
    public byte[] configuration = null;

    public ConfigItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        if (this.configuration != null) {
            _os.write(this.configuration, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.type = _is.read(this.type, 0, false);
        this.configuration = (byte[]) _is.read(cache_configuration, 1, false);
    }
}
