/*
 * Pairs an int itemType under number 0 with a raw byte[] data payload under number 1. readFrom
 * passes the shared one-byte array cache_data into the read of data, and writeTo skips data when
 * null, its default, so a default item emits only itemType.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TempletItem extends JceStruct {
    static byte[] cache_data = new byte[]{(byte) 0};
    static int cache_itemType = 0;
    public byte[] data;
    public int itemType;

    public TempletItem() {
        this.itemType = 0;
        this.data = null;
    }

    public final void readFrom(JceInputStream inputStream) {
        this.itemType = inputStream.a(this.itemType, 0, true);
        this.data = (byte[]) inputStream.a(cache_data, 1, false);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.itemType, 0);
        if (this.data != null) {
            outputStream.a(this.data, 1);
        }
    }

    public TempletItem(int itemType, byte[] data) {
        this.itemType = 0;
        this.data = null;
        this.itemType = itemType;
        this.data = data;
    }
}
