// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had: the report items sent.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

public final class StatReportRequest extends JceStruct {
    static ArrayList<StatItem> cache_data = new ArrayList<>();

    static {
        cache_data.add(new StatItem());
    }

    public ArrayList<StatItem> data = null;

    public StatReportRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.data != null) {
            _os.write(this.data, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.data = (ArrayList<StatItem>) _is.read(cache_data, 0, false);
    }
}
