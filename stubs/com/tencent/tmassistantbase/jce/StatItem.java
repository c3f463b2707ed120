// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had: the records of one report type.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

public final class StatItem extends JceStruct {
    static ArrayList<String> cache_records = new ArrayList<>();

    static {
        cache_records.add("");
    }

    public int type = 0;
    public ArrayList<String> records = null;

    public StatItem() {
    }

    public StatItem(int type, ArrayList<String> records) {
        this.type = type;
        this.records = records;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        if (this.records != null) {
            _os.write(this.records, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.type = _is.read(this.type, 0, false);
        this.records = (ArrayList<String>) _is.read(cache_records, 1, false);
    }
}
