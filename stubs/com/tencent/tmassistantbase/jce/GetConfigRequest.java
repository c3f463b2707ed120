// Stand-in for the app-store SDK's base protocol (com.tencent.tmassistantbase), which can't be had: asks for the config types in typeList.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

public final class GetConfigRequest extends JceStruct {
    static ArrayList<Integer> cache_typeList = new ArrayList<>();

    static {
        cache_typeList.add(0);
    }

    public ArrayList<Integer> typeList = null;

    public GetConfigRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.typeList != null) {
            _os.write(this.typeList, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.typeList = (ArrayList<Integer>) _is.read(cache_typeList, 0, false);
    }
}
