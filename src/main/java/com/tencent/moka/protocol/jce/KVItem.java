/*
 * Holds a key, a single value, an id and a list of values as JCE tags 0 to 3. The key and value
 * are always written and are required on read. The id and the value list are optional and are
 * skipped on write when null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class KVItem extends JceStruct {
    /**
     * Prototype list with one empty-string element, which tells the reader that tag 3 holds
     * strings. It is static and shared by all instances.
     */
    static ArrayList<String> cache_itemValues = new ArrayList();
    public String itemId = "";
    public String itemKey = "";
    public String itemValue = "";
    public ArrayList<String> itemValues = null;

    static {
        cache_itemValues.add("");
    }

    public KVItem() {
    }

    public KVItem(String itemKey, String itemValue, String itemId, ArrayList<String> itemValues) {
        this.itemKey = itemKey;
        this.itemValue = itemValue;
        this.itemId = itemId;
        this.itemValues = itemValues;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.itemKey, 0);
        out.write(this.itemValue, 1);
        if (this.itemId != null) {
            out.write(this.itemId, 2);
        }
        if (this.itemValues != null) {
            out.write(this.itemValues, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.itemKey = in.readString(0, true);
        this.itemValue = in.readString(1, true);
        this.itemId = in.readString(2, false);
        this.itemValues = (ArrayList) in.read((Object) cache_itemValues, 3, false);
    }
}
