/*
 * Pairs a string key with an ActionBarInfo value at JCE tags 0 and 1. writeTo writes both
 * unconditionally, and readFrom requires both.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class KVActionBarItem extends JceStruct {
    /**
     * Static template telling the reader to decode tag 1 as an ActionBarInfo. It is shared by
     * every instance.
     */
    static ActionBarInfo cache_itemValue = new ActionBarInfo();
    public String itemKey = "";
    public ActionBarInfo itemValue = null;

    public KVActionBarItem() {
    }

    public KVActionBarItem(String itemKey, ActionBarInfo itemValue) {
        this.itemKey = itemKey;
        this.itemValue = itemValue;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.itemKey, 0);
        out.write(this.itemValue, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.itemKey = in.readString(0, true);
        this.itemValue = (ActionBarInfo) in.read(cache_itemValue, 1, true);
    }
}
